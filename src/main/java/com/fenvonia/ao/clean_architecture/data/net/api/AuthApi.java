/*
 * Retrofit endpoints for security codes, PIN verification and reset, and auth token renewal, all
 * form-encoded POSTs returning RxJava Singles. Most take the whole form as a field map built by
 * the caller, so their field names are not fixed here; only initPinReset names its AuthToken and
 * UserName fields. The login-type calls decode to ApiUserLogin, while processUserDataVerifyCodes
 * leaves the body as a raw ResponseBody.
 */
package com.fenvonia.ao.clean_architecture.data.net.api;

import com.fenvonia.ao.clean_architecture.data.auth.entities.ApiPinCodeReset;
import com.fenvonia.ao.clean_architecture.data.auth.entities.ApiUserLogin;

import io.reactivex.Single;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AuthApi {

    @FormUrlEncoded
    @POST("processSentSecurityCode.php")
    Single<ApiUserLogin> processSentSecurityCode(@FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("requestNewSecurityCode.php")
    Single<ApiUserLogin> requestNewSecurityCode(@FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("processUserDataVerifyCodes.php")
    Single<ResponseBody> processUserDataVerifyCodes(@FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("initPinReset.php")
    Single<ApiPinCodeReset> initPinReset(@Field("AuthToken") String token, @Field("UserName") String username);

    @FormUrlEncoded
    @POST("renewAuthToken.php")
    Single<ApiUserLogin> renewAuthToken(@FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("verifyPinCode.php")
    Single<ApiUserLogin> verifyPinCode(@FieldMap Map<String, String> body);
}
