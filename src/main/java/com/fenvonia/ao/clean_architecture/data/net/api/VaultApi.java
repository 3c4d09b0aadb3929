/*
 * Retrofit endpoints for vault files and folders: listing and versions, folder create and delete,
 * rename, copy and move, deletion of files or versioned files, download checks and downloads,
 * access logging and media stream URLs. Every form-encoded call sends AuthToken and UserName, and
 * most also send RelationId. The two downloads are @Streaming, so Retrofit hands over the body
 * without buffering it whole. downloadByUrl is a GET to a caller-given URL with no credential
 * fields.
 */
package com.fenvonia.ao.clean_architecture.data.net.api;

import com.fenvonia.ao.clean_architecture.data.file.entities.ApiConverseFile;
import com.fenvonia.ao.clean_architecture.data.vault.entities.ApiDeletedFiles;
import com.fenvonia.ao.clean_architecture.data.vault.entities.ApiVaultDownloadCheck;
import com.fenvonia.ao.clean_architecture.data.vault.entities.ApiVaultFile;
import com.fenvonia.ao.clean_architecture.data.vault.entities.ApiVaultFileList;

import io.reactivex.Single;

import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The vault of a relationship (RelationId) or of the user's own area. Lists of ids are comma-separated.
 */
public interface VaultApi {

    /**
     * Without FolderId the root folder is listed.
     */
    @FormUrlEncoded
    @POST("getVaultFileList.php")
    Single<ApiVaultFileList> getVaultFileList(@Field("AuthToken") String token, @Field("UserName") String username,
                                              @Field("RelationId") String relationId, @Field("FolderId") String folderId);

    /**
     * Lists the versions of one VaultFileId in the same ApiVaultFileList type as a folder listing.
     */
    @FormUrlEncoded
    @POST("getVaultFileVersions.php")
    Single<ApiVaultFileList> getVaultFileVersions(@Field("AuthToken") String token, @Field("UserName") String username,
                                                  @Field("RelationId") String relationId, @Field("VaultFileId") String vaultFileId);

    /**
     * ParentFolderId picks where the folder goes; the new folder comes back as an ApiVaultFile.
     */
    @FormUrlEncoded
    @POST("createVaultFileFolder.php")
    Single<ApiVaultFile> createVaultFileFolder(@Field("AuthToken") String token, @Field("UserName") String username,
                                               @Field("RelationId") String relationId, @Field("ParentFolderId") String parentFolderId,
                                               @Field("FolderName") String folderName);

    /**
     * VaultFileIds and FileEventIds are both comma-separated lists and no RelationId is sent; the
     * answer decodes to ApiDeletedFiles.
     */
    @FormUrlEncoded
    @POST("deleteVaultFile.php")
    Single<ApiDeletedFiles> deleteVaultFiles(@Field("AuthToken") String token, @Field("UserName") String username,
                                             @Field("VaultFileIds") String vaultFileIds, @Field("FileEventIds") String fileEventIds);

    /**
     * Takes one VaultFileId, without RelationId, and answers the same ApiDeletedFiles type as
     * deleteVaultFiles.
     */
    @FormUrlEncoded
    @POST("deleteVaultVersionedFile.php")
    Single<ApiDeletedFiles> deleteVersionedFile(@Field("AuthToken") String token, @Field("UserName") String username,
                                                @Field("VaultFileId") String vaultFileId);

    /**
     * Deletes a folder by FolderId within RelationId; the answer is left raw.
     */
    @FormUrlEncoded
    @POST("deleteVaultFileFolder.php")
    Single<ResponseBody> deleteVaultFolder(@Field("AuthToken") String token, @Field("UserName") String username,
                                           @Field("RelationId") String relationId, @Field("FolderId") String folderId);

    /**
     * Only FileName is sent as display info, through the editVaultFileDisplayInfo path.
     */
    @FormUrlEncoded
    @POST("editVaultFileDisplayInfo.php")
    Single<ResponseBody> renameVaultFile(@Field("AuthToken") String token, @Field("UserName") String username,
                                         @Field("RelationId") String relationId, @Field("VaultFileId") String vaultFileId,
                                         @Field("FileName") String fileName);

    /**
     * NewRelationId: the relationship whose vault receives the files (the same one when absent).
     */
    @FormUrlEncoded
    @POST("copyVaultFileToNewFolder.php")
    Single<ResponseBody> copyVaultFiles(@Field("AuthToken") String token, @Field("UserName") String username,
                                        @Field("RelationId") String relationId, @Field("VaultFileIds") String vaultFileIds,
                                        @Field("NewFolderId") String newFolderId, @Field("NewRelationId") String newRelationId);

    /**
     * Same fields as copyVaultFiles, so NewRelationId is read the same way; the two differ only in
     * path.
     */
    @FormUrlEncoded
    @POST("moveVaultFileToNewFolder.php")
    Single<ResponseBody> moveVaultFiles(@Field("AuthToken") String token, @Field("UserName") String username,
                                        @Field("RelationId") String relationId, @Field("VaultFileIds") String vaultFileIds,
                                        @Field("NewFolderId") String newFolderId, @Field("NewRelationId") String newRelationId);

    /**
     * Checks one VaultFileId without RelationId and decodes the answer to ApiVaultDownloadCheck,
     * while downloadVaultFile returns the file bytes.
     */
    @FormUrlEncoded
    @POST("canVaultFileBeDownloaded.php")
    Single<ApiVaultDownloadCheck> canVaultFileBeDownloaded(@Field("AuthToken") String token, @Field("UserName") String username,
                                                           @Field("VaultFileId") String vaultFileId);

    /**
     * FileEventId is sent along with VaultFileId; because the body is streamed, the caller must
     * read and close the ResponseBody or the connection stays held.
     */
    @Streaming
    @FormUrlEncoded
    @POST("downloadVaultFile.php")
    Single<ResponseBody> downloadVaultFile(@Field("AuthToken") String token, @Field("UserName") String username,
                                           @Field("RelationId") String relationId, @Field("VaultFileId") String vaultFileId,
                                           @Field("FileEventId") String fileEventId);

    @Streaming
    @GET
    Single<ResponseBody> downloadByUrl(@Url String downloadUrl);

    /**
     * AccessType: "R" read/viewed, "D" downloaded, "S" shared.
     */
    @FormUrlEncoded
    @POST("storeVaultFileAccessInfo.php")
    Single<ResponseBody> storeVaultFileAccessInfo(@Field("AuthToken") String token, @Field("UserName") String username,
                                                  @Field("RelationId") String relationId, @Field("AccessType") String accessType,
                                                  @Field("VaultFileId") String vaultFileId, @Field("FileName") String fileName);

    /**
     * Reuses the ApiConverseFile type for the stream URL answer of a vault file.
     */
    @FormUrlEncoded
    @POST("getMediaStreamUrlForVaultFile.php")
    Single<ApiConverseFile> getMediaStreamUrlForVaultFile(@Field("AuthToken") String token, @Field("UserName") String username,
                                                          @Field("RelationId") String relationId, @Field("VaultFileId") String vaultFileId);
}
