/*
 * Retrofit endpoints for electronic signatures on converse files: getESignInfo reads signing
 * details for one or more files, and updateConverseFileESignStatus records an accept or reject for
 * one file by a signer and email address. Both are form-encoded POSTs with AuthToken and UserName.
 */
package com.fenvonia.ao.clean_architecture.data.net.api;

import com.fenvonia.ao.clean_architecture.data.item_details.entity.ApiESignInfo;

import io.reactivex.Single;

import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Only the status update leaves its response as a raw ResponseBody; the lookup decodes to
 * ApiESignInfo.
 */
public interface ESignApi {

    /**
     * FileIds: comma-separated; answers the e-sign email (MsgId) and the recipients of those files.
     */
    @FormUrlEncoded
    @POST("getESignInfo.php")
    Single<ApiESignInfo> getESignInfo(@Field("AuthToken") String token, @Field("UserName") String username, @Field("FileIds") String fileIds);

    /**
     * ESignAction "A" accept, "R" reject.
     */
    @FormUrlEncoded
    @POST("updConverseFileESignStatus.php")
    Single<ResponseBody> updateConverseFileESignStatus(@Field("AuthToken") String token, @Field("UserName") String username, @Field("FileId") String fileId,
                                                       @Field("SigningBy") String signingBy, @Field("ESignAction") String action,
                                                       @Field("EmailAddress") String emailAddress);
}
