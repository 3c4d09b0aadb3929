/*
 * Calls the server about files attached to conversations, using the signed-in account's token,
 * user name and relationship, and also writes one attachments update time locally. Request errors
 * go through the base class handlers, except when a file is fetched from the vault. There, any
 * error is wrapped in UploadFileFailedException carrying the file name. Network methods return Rx
 * sources built on the api calls, and the local write runs only when its Completable is
 * subscribed.
 */
package com.fenvonia.ao.clean_architecture.data.file;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.fenvonia.ao.clean_architecture.data.BaseHttpRepository;
import com.fenvonia.ao.clean_architecture.data.file.entities.FileMapper;
import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.data.net.ConverseFileApi;
import com.fenvonia.ao.clean_architecture.data.net.ExceptionMapper;
import com.fenvonia.ao.clean_architecture.domain.exceptions.UploadFileFailedException;
import com.fenvonia.ao.clean_architecture.domain.file.ConverseFileRepository;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.UserRemovedExecutor;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.ConverseFileFromVaultItem;
import com.fenvonia.ao.provider.AoContract;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;

import okhttp3.MultipartBody;

public class ConverseFileRepositoryImpl extends BaseHttpRepository implements ConverseFileRepository {

    private final Context context;
    private final AuthHolder authHolder;
    private final ConverseFileApi api;
    private final FileMapper fileMapper;

    public ConverseFileRepositoryImpl(Context context,
                                      AuthHolder authHolder,
                                      ExceptionMapper mapper,
                                      ConverseFileApi api,
                                      ApplicationLogoutExecutor applicationLogoutExecutor,
                                      UserRemovedExecutor removedExecutor,
                                      FileMapper fileMapper) {
        super(context, authHolder, mapper, applicationLogoutExecutor, removedExecutor);
        this.context = context;
        this.authHolder = authHolder;
        this.api = api;
        this.fileMapper = fileMapper;
    }

    @Override
    public Completable storeConverseFileAccessInfo(String converseId, String vaultFileID, String converseType, String fileName, String relationshipId) {
        // Sends both the account's relationship id and the relationshipId argument. The response
        // value is dropped by turning the error-mapped Single into a Completable.
        return api.storeConverseFileAccessInfo(authHolder.getToken(),
                authHolder.getUsername(), authHolder.getRelationshipId(), converseId, vaultFileID, converseType, fileName, relationshipId)
                .onErrorResumeNext(this::handleSingleRequestHttpError).toCompletable();
    }

    @Override
    public Single<ArrayList<String>> deleteConverseFiles(String converseId, String converseType, String vaultFileId) {
        // The response content is ignored. On success the result is a one-element list holding
        // vaultFileId, so "v1" gives ["v1"].
        return api.deleteConverseFile(authHolder.getToken(), authHolder.getUsername(), authHolder.getRelationshipId(), converseId, converseType, vaultFileId)
                .map(response -> {
                    ArrayList<String> fileVaultIds = new ArrayList<>();
                    fileVaultIds.add(vaultFileId);
                    return fileVaultIds;
                })
                .onErrorResumeNext(this::handleSingleRequestHttpError);
    }

    @Override
    public Single<ArrayList<String>> deleteConverseFilesWithoutRelId(String converseId, String converseType, String vaultFileId) {
        // Same as deleteConverseFiles but leaves the account's relationship id out of the request.
        return api.deleteConverseFileWithoutRelId(authHolder.getToken(), authHolder.getUsername(), converseId, converseType, vaultFileId)
                .map(response -> {
                    ArrayList<String> fileVaultIds = new ArrayList<>();
                    fileVaultIds.add(vaultFileId);
                    return fileVaultIds;
                })
                .onErrorResumeNext(this::handleSingleRequestHttpError);
    }

    @Override
    public Single<ConverseFileFromVaultItem> obtainConverseFileFromVault(String relationshipId, String converseType, String converseId, String vaultFileId, String requestESign, String fileName) {
        MultipartBody.Builder body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("UserName", mAuthHolder.getUsername())
                .addFormDataPart("AuthToken", mAuthHolder.getToken())
                .addFormDataPart("ConverseType", converseType)
                .addFormDataPart("ConverseId", converseId)
                .addFormDataPart("VaultFileId", vaultFileId);

        // RelationId and ReqESignFlag are added only when non-null, so a null leaves the part out
        // entirely instead of sending empty text.
        if (relationshipId != null) {
            body.addFormDataPart("RelationId", relationshipId);
        }
        if (requestESign != null) {
            body.addFormDataPart("ReqESignFlag", requestESign);
        }

        // Errors from the request and from fileMapper both become UploadFileFailedException with
        // the original message and fileName. They skip handleSingleRequestHttpError.
        return api.obtainConverseFileFromVault(body.build())
                .map(fileMapper::transform)
                .onErrorResumeNext(e -> Single.error(new UploadFileFailedException(e.getMessage(), fileName)));
    }

    @Override
    public Completable updateLastUpdateDataInMillisForFile(String relationId, String converseId, String lastUpdateDataInMillis) {
        return Completable.fromAction(() -> {
            // The uri selects the message log entry for converseId in relationId, and the update
            // adds no further selection. The time is stored as the given string.
            Uri systemUri = AoContract.MessageLogContract.buildLastUpdateDataInMillis(converseId, relationId);
            ContentValues values = new ContentValues();
            values.put("last_update_attachments_date_in_millis", lastUpdateDataInMillis);
            context.getContentResolver().update(systemUri, values, null, null);
        });
    }
}
