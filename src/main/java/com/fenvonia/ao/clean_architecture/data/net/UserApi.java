/*
 * Retrofit declarations for user account endpoints: profile, password and PIN changes, account
 * activity, storage and usage figures, email signature settings and logout. Every call is a
 * form-encoded POST that carries AuthToken and UserName. Each answer is either parsed into a model
 * or returned as a raw ResponseBody.
 */
package com.fenvonia.ao.clean_architecture.data.net;

import com.fenvonia.ao.clean_architecture.data.user.entity.ApiAccountActivity;
import com.fenvonia.ao.clean_architecture.data.user.entity.ApiEmailSignature;
import com.fenvonia.ao.clean_architecture.data.user.entity.ApiStorageUsage;
import com.fenvonia.ao.clean_architecture.data.user.entity.ApiUserUsage;
import com.fenvonia.ao.io.models.user.UserInfo;

import io.reactivex.Single;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UserApi {

    @FormUrlEncoded
    @POST("getUserInfo.php")
    Single<UserInfo> getUserInfo(@Field("AuthToken") String token, @Field("UserName") String username);

    /**
     * The answer body is returned raw and not parsed, so success is seen only as the Single
     * completing without error.
     */
    @FormUrlEncoded
    @POST("editUserPwd.php")
    Single<ResponseBody> editUserPassword(@Field("AuthToken") String token, @Field("UserName") String username,
                                          @Field("OldPassword") String oldPassword, @Field("NewPassword") String newPassword);

    /**
     * Without an old PIN the PIN is set for the first time.
     */
    @FormUrlEncoded
    @POST("changeUserPinCode.php")
    Single<ResponseBody> changePinCode(@Field("AuthToken") String token, @Field("UserName") String username,
                                       @Field("OldPinCode") String oldPinCode, @Field("NewPinCode") String newPinCode);

    @FormUrlEncoded
    @POST("getUserAccountActivity.php")
    Single<ApiAccountActivity> getAccountActivity(@Field("AuthToken") String token, @Field("UserName") String username);

    /**
     * The response is read as a list, with one ApiStorageUsage per entry.
     */
    @FormUrlEncoded
    @POST("getUserStorageUsage.php")
    Single<List<ApiStorageUsage>> getStorageUsage(@Field("AuthToken") String token, @Field("UserName") String username);

    @FormUrlEncoded
    @POST("getUserUsage.php")
    Single<ApiUserUsage> getUserUsage(@Field("AuthToken") String token, @Field("UserName") String username);

    @FormUrlEncoded
    @POST("getEmailSignature.php")
    Single<ApiEmailSignature> getEmailSignature(@Field("AuthToken") String token, @Field("UserName") String username);

    /**
     * Returns the signature settings in the same model that getEmailSignature uses.
     */
    @FormUrlEncoded
    @POST("setEmailSignatureFlag.php")
    Single<ApiEmailSignature> setEmailSignatureFlag(@Field("AuthToken") String token, @Field("UserName") String username,
                                                    @Field("ApplySignatureFlag") String applySignatureFlag);

    /**
     * Besides the usual credentials, the form names the device through DeviceIdentifier.
     */
    @FormUrlEncoded
    @POST("recordUserLogOut.php")
    Single<ResponseBody> recordUserLogOut(@Field("AuthToken") String token, @Field("UserName") String username,
                                          @Field("DeviceIdentifier") String deviceIdentifier);

    /**
     * LogoutType and LogoutReason are sent exactly as the caller passes them.
     */
    @FormUrlEncoded
    @POST("signOutElsewhere.php")
    Single<ResponseBody> signOutElsewhere(@Field("AuthToken") String token, @Field("UserName") String username,
                                          @Field("LogoutType") String logoutType, @Field("LogoutReason") String logoutReason);
}
