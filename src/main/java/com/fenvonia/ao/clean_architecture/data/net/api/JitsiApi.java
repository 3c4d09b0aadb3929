/*
 * Retrofit endpoints for calls within a relationship: getCallInitInfo fetches the set-up data for
 * a call, and storeCallInfo reports each status change of a call by CallId.
 */
package com.fenvonia.ao.clean_architecture.data.net.api;

import com.fenvonia.ao.clean_architecture.data.jitsi.entities.ApiCallInitInfo;

import io.reactivex.Single;

import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface JitsiApi {

    /**
     * Form-encoded POST keyed by RelationId; the answer decodes to ApiCallInitInfo.
     */
    @FormUrlEncoded
    @POST("getAddLiveInitInfo.php")
    Single<ApiCallInitInfo> getCallInitInfo(@Field("AuthToken") String token, @Field("UserName") String username, @Field("RelationId") String relationId);

    /**
     * CallStatus "S" started, "A" accepted, "R" rejected, "E" ended.
     */
    @FormUrlEncoded
    @POST("storeCallInfo.php")
    Single<ResponseBody> storeCallInfo(@Field("AuthToken") String token, @Field("UserName") String username, @Field("RelationId") String relationId,
                                       @Field("CallId") String callId, @Field("CallStatus") String callStatus);
}
