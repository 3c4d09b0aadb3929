/*
 * Retrofit declaration of one form-encoded POST that sends the device's push token with the auth
 * token, user name, device identifier and platform indicator, returning the raw body.
 */
package com.fenvonia.ao.clean_architecture.data.net.api;

import io.reactivex.Single;

import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AOFirebaseApi {

    @FormUrlEncoded
    @POST("storeDevicePushToken.php")
    Single<ResponseBody> storePushToken(@Field("AuthToken") String token, @Field("UserName") String username, @Field("DeviceIdentifier") String deviceIdentifier,
                                        @Field("PushToken") String pushToken, @Field("PlatformInd") String platformInd);
}
