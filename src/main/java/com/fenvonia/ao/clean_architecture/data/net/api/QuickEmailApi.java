/*
 * Retrofit endpoints for quick emails and messages: prepareMessage reserves a message id, then
 * sendQuickEmail or sendMessage posts the content as a multipart body. The two send calls take a
 * RequestBody the caller builds, so their field names are not fixed here.
 */
package com.fenvonia.ao.clean_architecture.data.net.api;

import com.fenvonia.ao.clean_architecture.data.quick_email.entities.ApiPrepareMessage;
import com.fenvonia.ao.clean_architecture.data.quick_email.entities.ApiSendQuickEmail;

import io.reactivex.Single;

import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import okhttp3.RequestBody;
import retrofit2.http.Body;

public interface QuickEmailApi {

    /**
     * Only this send decodes its answer, into ApiSendQuickEmail; sendMessage returns the raw body.
     */
    @POST("sendQuickEmail.php")
    Single<ApiSendQuickEmail> sendQuickEmail(@Body RequestBody body);

    @POST("sendMessage.php")
    Single<ResponseBody> sendMessage(@Body RequestBody body);

    /**
     * Reserves the message id that uploads and the send refer to; MsgId is kept when given.
     */
    @FormUrlEncoded
    @POST("prepareMessage.php")
    Single<ApiPrepareMessage> prepareMessage(@Field("AuthToken") String token, @Field("UserName") String username,
                                             @Field("ConverseType") String converseType, @Field("RelationId") String relationId,
                                             @Field("MsgSubject") String subject, @Field("MsgId") String msgId);
}
