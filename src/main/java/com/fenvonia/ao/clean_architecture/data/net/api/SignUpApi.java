/*
 * Retrofit endpoints for email sign-up, sent without AuthToken: checks for email, user name and
 * promo code, verification of a security code against an email address, then completion with the
 * account details. All are form-encoded POSTs decoding to ApiSignUpResult.
 */
package com.fenvonia.ao.clean_architecture.data.net.api;

import com.fenvonia.ao.clean_architecture.data.sign_up.entities.ApiSignUpResult;

import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Sign-up with email, before any login. The checks answer ResultFlag "Y"/"N".
 */
public interface SignUpApi {

    @FormUrlEncoded
    @POST("isEmailForNewUser.php")
    Single<ApiSignUpResult> isEmailForNewUser(@Field("EmailAddress") String email);

    @FormUrlEncoded
    @POST("isPromoCodeValid.php")
    Single<ApiSignUpResult> isPromoCodeValid(@Field("PromoCode") String promoCode);

    @FormUrlEncoded
    @POST("isUserNameAllowed.php")
    Single<ApiSignUpResult> isUserNameAllowed(@Field("UserName") String username);

    /**
     * Checks SecurityCode against EmailAddress; completeMailUserSignUp later sends a separate
     * AuthCode field.
     */
    @FormUrlEncoded
    @POST("verifyMailSignUpSecurityCode.php")
    Single<ApiSignUpResult> verifyMailSignUpSecurityCode(@Field("EmailAddress") String email, @Field("SecurityCode") String code);

    /**
     * Takes seven form fields, among them Password and AuthCode, and, like the checks, answers
     * ApiSignUpResult.
     */
    @FormUrlEncoded
    @POST("completeMailUserSignUp.php")
    Single<ApiSignUpResult> completeMailUserSignUp(@Field("UserName") String username, @Field("FullName") String fullName,
                                                   @Field("EmailAddress") String email, @Field("MobileNumber") String phone,
                                                   @Field("AuthCode") String authCode, @Field("PromoCode") String promoCode,
                                                   @Field("Password") String password);
}
