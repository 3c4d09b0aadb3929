/*
 * Builds multipart upload forms from file descriptions and sends them two ways. Conversation files
 * go, with the caller's emitter, to UploadService, which reports back only through that emitter.
 * Vault files are sent through UploadApi here, and each running vault upload is held in a shared
 * CompositeDisposable so cancelUpload can reach both paths.
 */
package com.fenvonia.ao.clean_architecture.data.file.upload;

import android.content.Context;
import android.util.Pair;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.clean_architecture.data.BaseHttpRepository;
import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.data.net.ExceptionMapper;
import com.fenvonia.ao.clean_architecture.data.net.api.UploadApi;
import com.fenvonia.ao.clean_architecture.domain.file.UploadFileRepository;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.UserRemovedExecutor;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.UploadConverseFile;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.UploadVaultFile;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.UploadResponseBody;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Hands conversation files to UploadService, which uploads them with the session's credentials;
 * vault files are uploaded here.
 */
public class UploadFileRepositoryImpl extends BaseHttpRepository implements UploadFileRepository {

    /**
     * Holds the running vault uploads so cancelUpload can dispose them; each one is removed when
     * it ends, so only live uploads stay here.
     */
    private final CompositeDisposable mVaultUploads = new CompositeDisposable();

    public UploadFileRepositoryImpl(Context context,
                                    AuthHolder authHolder,
                                    ExceptionMapper exceptionMapper,
                                    ApplicationLogoutExecutor applicationLogoutExecutor,
                                    UserRemovedExecutor userRemovedExecutor) {
        super(context, authHolder, exceptionMapper, applicationLogoutExecutor, userRemovedExecutor);
    }

    @Override
    public Observable<UploadResponseBody> uploadFiles(ArrayList<UploadConverseFile> files) {
        // Nothing is built until subscription, so the token and user name are read then, and each
        // subscriber gets fresh bodies.
        return Observable.create(emitter -> {
            List<Pair<UploadConverseFile, MultipartBody>> parts = new ArrayList<>();
            for (UploadConverseFile file : files) {
                MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
                add(body, "AuthToken", mAuthHolder.getToken());
                add(body, "UserName", mAuthHolder.getUsername());
                add(body, "RelationId", file.getRelationId());
                add(body, "ConverseType", file.getConverseType());
                add(body, "ConverseId", file.getConverseId());
                add(body, "FilePos", String.valueOf(file.getPosition()));
                add(body, "ReqESignFlag", file.getReqESignFlag());
                // The file part carries the file's name and the octet-stream type; OkHttp reads
                // the file's contents when the request is written, not here.
                body.addFormDataPart("File", file.getFileName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), new File(file.getPath())));
                parts.add(new Pair<>(file, body.build()));
            }
            // Results, errors and completion reach the subscriber only through this emitter, which
            // UploadService drives.
            UploadService.upload(mContext, parts, emitter);
        });
    }

    /** Vault files go one after another while the caller waits; cancelUpload stops them too. */
    @Override
    public Observable<UploadResponseBody> uploadVaultFiles(ArrayList<UploadVaultFile> files) {
        // The API is taken from the application's DI module when this method is called, not when
        // the Observable is subscribed.
        UploadApi api = AOApplication.getApplication(mContext).getCompatDIModule().getUploadApi();
        // defer gives each subscription its own holder for its Disposable, so doFinally removes
        // exactly the one that doOnSubscribe added.
        return Observable.defer(() -> {
            Disposable[] subscription = new Disposable[1];
            return Observable.fromIterable(files)
                .concatMapSingle(file -> {
                    MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    add(body, "AuthToken", mAuthHolder.getToken());
                    add(body, "UserName", mAuthHolder.getUsername());
                    add(body, "RelationId", file.getRelationId());
                    add(body, "FolderId", file.getFolderId());
                    // A current version id marks the upload as a new version of that file; without
                    // it, all three version fields are left out.
                    if (file.getCurrVersFileId() != null) {
                        add(body, "VersionedInd", "Y");
                        add(body, "CurrVersFileId", file.getCurrVersFileId());
                        add(body, "VersionText", file.getVersionText());
                    }
                    body.addFormDataPart("File", file.getFileName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), new File(file.getPath())));
                    return api.uploadVaultFile(body.build()).onErrorResumeNext(this::handleSingleRequestHttpError);
                })
                .doOnSubscribe(d -> {
                    subscription[0] = d;
                    mVaultUploads.add(d);
                })
                .doFinally(() -> mVaultUploads.delete(subscription[0]));
        });
    }

    @Override
    public void cancelUpload() {
        UploadService.cancelAll();
        // clear disposes every running vault upload but keeps the composite usable, so later
        // uploads still register and can be cancelled.
        mVaultUploads.clear();
    }

    /**
     * A null value leaves that part out of the form instead of sending it.
     */
    private static void add(MultipartBody.Builder body, String name, String value) {
        if (value != null) {
            body.addFormDataPart(name, value);
        }
    }
}
