/*
 * Retrofit declarations for the endpoints that record, delete, fetch, stream, check and move files
 * attached to conversation items. All of them are POSTs. All but the vault fetch are form-encoded
 * and send AuthToken and UserName, while the vault fetch takes a multipart body that the caller
 * builds. Calls that answer with ResponseBody give the raw body, and the others are parsed into
 * ApiConverseFile.
 */
package com.fenvonia.ao.clean_architecture.data.net;

import com.fenvonia.ao.clean_architecture.data.file.entities.ApiConverseFile;

import io.reactivex.Single;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Streaming;

/**
 * Files attached to emails ("E"), chats ("T"), memos ("D") and recordings ("R"): ConverseType + ConverseId name the item.
 */
public interface ConverseFileApi {

    /**
     * Links the vault file VaultFileId to the item named by ConverseType and ConverseId, with its
     * file name and two relationship ids, RelationId and FileRelationId.
     */
    @FormUrlEncoded
    @POST("storeConverseFileAccessInfo.php")
    Single<ResponseBody> storeConverseFileAccessInfo(@Field("AuthToken") String token, @Field("UserName") String username,
                                                     @Field("RelationId") String relationId, @Field("ConverseId") String converseId,
                                                     @Field("VaultFileId") String vaultFileId, @Field("ConverseType") String converseType,
                                                     @Field("FileName") String fileName, @Field("FileRelationId") String fileRelationId);

    @FormUrlEncoded
    @POST("deleteConverseFile.php")
    Single<ResponseBody> deleteConverseFile(@Field("AuthToken") String token, @Field("UserName") String username,
                                            @Field("RelationId") String relationId, @Field("ConverseId") String converseId,
                                            @Field("ConverseType") String converseType, @Field("VaultFileId") String vaultFileId);

    /**
     * Same endpoint as deleteConverseFile, but the form has no RelationId field.
     */
    @FormUrlEncoded
    @POST("deleteConverseFile.php")
    Single<ResponseBody> deleteConverseFileWithoutRelId(@Field("AuthToken") String token, @Field("UserName") String username,
                                                        @Field("ConverseId") String converseId, @Field("ConverseType") String converseType,
                                                        @Field("VaultFileId") String vaultFileId);

    /**
     * Not form-encoded, so every field of the request comes from the multipart body the caller
     * supplies.
     */
    @POST("obtainConverseFileFromVault.php")
    Single<ApiConverseFile> obtainConverseFileFromVault(@Body MultipartBody body);

    /**
     * UseFileEventIdFlag "Y": FileId is a file event id.
     */
    @Streaming
    @FormUrlEncoded
    @POST("downloadConverseFile.php")
    Single<ResponseBody> downloadConverseFile(@Field("AuthToken") String token, @Field("UserName") String username,
                                              @Field("RelationId") String relationId, @Field("ConverseType") String converseType,
                                              @Field("ConverseId") String converseId, @Field("FileId") String fileId,
                                              @Field("UseFileEventIdFlag") String useFileEventIdFlag);

    @Streaming
    @FormUrlEncoded
    @POST("downloadRecordingFile.php")
    Single<ResponseBody> downloadRecordingFile(@Field("AuthToken") String token, @Field("UserName") String username,
                                               @Field("RelationId") String relationId, @Field("ConverseType") String converseType,
                                               @Field("ConverseId") String converseId, @Field("FileId") String fileId);

    /**
     * Asks whether one file may be downloaded and parses the answer into ApiConverseFile instead
     * of returning bytes.
     */
    @FormUrlEncoded
    @POST("canConverseFileBeDownloaded.php")
    Single<ApiConverseFile> canConverseFileBeDownloaded(@Field("AuthToken") String token, @Field("UserName") String username,
                                                        @Field("ConverseType") String converseType, @Field("ConverseId") String converseId,
                                                        @Field("FileId") String fileId);

    /**
     * Sends the same fields as getMediaStreamUrlForRecordingFile but calls the endpoint for
     * conversation files, and the stream URL comes back inside ApiConverseFile.
     */
    @FormUrlEncoded
    @POST("getMediaStreamUrlForConverseFile.php")
    Single<ApiConverseFile> getMediaStreamUrlForConverseFile(@Field("AuthToken") String token, @Field("UserName") String username,
                                                             @Field("RelationId") String relationId, @Field("ConverseType") String converseType,
                                                             @Field("ConverseId") String converseId, @Field("FileId") String fileId);

    @FormUrlEncoded
    @POST("getMediaStreamUrlForRecordingFile.php")
    Single<ApiConverseFile> getMediaStreamUrlForRecordingFile(@Field("AuthToken") String token, @Field("UserName") String username,
                                                              @Field("RelationId") String relationId, @Field("ConverseType") String converseType,
                                                              @Field("ConverseId") String converseId, @Field("FileId") String fileId);

    /**
     * FileIds: comma-separated.
     */
    @FormUrlEncoded
    @POST("transferConverseFileToVault.php")
    Single<ResponseBody> transferConverseFileToVault(@Field("AuthToken") String token, @Field("UserName") String username,
                                                     @Field("RelationId") String relationId, @Field("ConverseType") String converseType,
                                                     @Field("ConverseId") String converseId, @Field("FileIds") String fileIds);
}
