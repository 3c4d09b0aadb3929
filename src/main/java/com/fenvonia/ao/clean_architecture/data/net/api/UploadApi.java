package com.fenvonia.ao.clean_architecture.data.net.api;

import com.fenvonia.ao.clean_architecture.presentation.vault.entity.UploadResponseBody;

import io.reactivex.Single;

import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * One file per request, in the part "File". Converse: AuthToken, UserName, RelationId, ConverseType, ConverseId (MsgId),
 * FilePos, [ReqESignFlag]. Vault: AuthToken, UserName, RelationId, FolderId, [VersionedInd, CurrVersFileId, VersionText].
 */
public interface UploadApi {

    @POST("uploadConverseFile.php")
    Single<UploadResponseBody> uploadConverseFile(@Body MultipartBody body);

    @POST("uploadVaultFile.php")
    Single<UploadResponseBody> uploadVaultFile(@Body MultipartBody body);
}
