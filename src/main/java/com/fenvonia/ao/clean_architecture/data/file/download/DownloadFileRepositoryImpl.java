/*
 * Each public download method builds a request from VaultApi or ConverseFileApi, with the token
 * and user name from AuthHolder, and hands it to save. save maps HTTP errors, writes the body into
 * the folder, records the file through LocalFileInfoHandler and, if asked, posts an open event
 * through mainHandler. The two checks ask the server whether a file can be downloaded and write
 * nothing. downloadConverseFile marks an email attachment as downloaded after save has finished.
 */
package com.fenvonia.ao.clean_architecture.data.file.download;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.fenvonia.ao.clean_architecture.data.BaseHttpRepository;
import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.data.net.ConverseFileApi;
import com.fenvonia.ao.clean_architecture.data.net.ExceptionMapper;
import com.fenvonia.ao.clean_architecture.data.net.api.VaultApi;
import com.fenvonia.ao.clean_architecture.domain.file.DownloadFileRepository;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.UserRemovedExecutor;
import com.fenvonia.ao.eventbus.BusProvider;
import com.fenvonia.ao.eventbus.FileToOpenDownloadedEvent;
import com.fenvonia.ao.io.handlers.LocalFileInfoHandler;
import com.fenvonia.ao.io.models.DownloadFileInfo;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.utils.IOUtils;
import com.fenvonia.ao.utils.PrefsUtils;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import okhttp3.ResponseBody;

/**
 * Downloads vault and conversation files into a folder, records each in the local file table and,
 * when the file is to be opened, tells the screens on the main thread.
 */
public class DownloadFileRepositoryImpl extends BaseHttpRepository implements DownloadFileRepository {

    private final ConverseFileApi converseFileApi;
    private final VaultApi vaultApi;
    /**
     * Bound to the main looper, so the bus event reaches the screens on the UI thread whichever
     * thread ran the download.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloadFileRepositoryImpl(Context context,
                                      AuthHolder authHolder,
                                      ExceptionMapper exceptionMapper,
                                      ApplicationLogoutExecutor applicationLogoutExecutor,
                                      UserRemovedExecutor userRemovedExecutor,
                                      ConverseFileApi converseFileApi,
                                      VaultApi vaultApi) {
        super(context, authHolder, exceptionMapper, applicationLogoutExecutor, userRemovedExecutor);
        this.converseFileApi = converseFileApi;
        this.vaultApi = vaultApi;
    }

    @Override
    public Completable downloadVaultFile(String fileId, String fileEventId, String fileName, String relationshipId) {
        // The short form saves into the Download folder under the user's app root and never opens
        // the file.
        String dir = new File(IOUtils.getAppRootDirPath(mContext, PrefsUtils.getSystemUserName()), Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        // The overload takes its arguments in a different order, so they are reordered here.
        return downloadVaultFile(false, fileEventId, fileName, fileId, dir, relationshipId);
    }

    @Override
    public Completable downloadVaultFile(boolean shouldOpen, String fileEventId, String fileName, String fileId, String downloadDirPath, String relId) {
        return save(vaultApi.downloadVaultFile(mAuthHolder.getToken(), mAuthHolder.getUsername(), relId, fileId, fileEventId),
                shouldOpen, fileId, fileEventId, fileName, downloadDirPath);
    }

    @Override
    public Completable downloadVaultFileByUrl(boolean shouldOpen, String fileEventId, String fileName, String fileId, String downloadDirPath, String downloadUrl) {
        // The URL is requested as given, with no token or user name added.
        return save(vaultApi.downloadByUrl(downloadUrl), shouldOpen, fileId, fileEventId, fileName, downloadDirPath);
    }

    @Override
    public Completable downloadConverseFile(boolean shouldOpen, String relId, String sourceType, String sourceId, String fileName, String fileId, String downloadDirPath, boolean useFileEventId) {
        // useFileEventId is sent as "Y" or "N", and sourceId is recorded as the file's event id.
        return save(converseFileApi.downloadConverseFile(mAuthHolder.getToken(), mAuthHolder.getUsername(), relId, sourceType, sourceId, fileId,
                useFileEventId ? "Y" : "N"), shouldOpen, fileId, sourceId, fileName, downloadDirPath)
                .andThen(Completable.fromAction(() -> {
                    // An email keeps per attachment whether it was downloaded.
                    if ("E".equals(sourceType)) {
                        ContentValues values = new ContentValues();
                        values.put("has_downloaded_flag", "Y");
                        // Runs only after the file is saved and recorded; the attachment row is
                        // found by fileId and sourceId.
                        mContext.getContentResolver().update(AoContract.MessageLogContract.buildUpdateHasDownloadedFlag(fileId, sourceId), values, null, null);
                    }
                }));
    }

    @Override
    public Completable downloadRecordFile(boolean shouldOpen, String sourceType, String sourceId, String relId, String fileId, String fileName, String downloadDirPath) {
        return save(converseFileApi.downloadRecordingFile(mAuthHolder.getToken(), mAuthHolder.getUsername(), relId, sourceType, sourceId, fileId),
                shouldOpen, fileId, sourceId, fileName, downloadDirPath);
    }

    @Override
    public Single<Boolean> canConverseFileBeDownloaded(String sourceType, String sourceId, String fileId) {
        // Only the value "Y" counts as allowed; any other value, or null, gives false.
        return converseFileApi.canConverseFileBeDownloaded(mAuthHolder.getToken(), mAuthHolder.getUsername(), sourceType, sourceId, fileId)
                .map(response -> "Y".equals(response.canBeDownloadedFlag))
                .onErrorResumeNext(this::handleSingleRequestHttpError);
    }

    @Override
    public Single<Boolean> canVaultFileBeDownloaded(String fileId) {
        // Any non-null downloadMethodInd counts as allowed, whatever its value.
        return vaultApi.canVaultFileBeDownloaded(mAuthHolder.getToken(), mAuthHolder.getUsername(), fileId)
                .map(response -> response.downloadMethodInd != null)
                .onErrorResumeNext(this::handleSingleRequestHttpError);
    }

    /**
     * eventId is the id the caller links the file to, which is stored with it in the local file
     * record.
     */
    private Completable save(Single<ResponseBody> request, boolean shouldOpen, String fileId, String eventId, String fileName, String dirPath) {
        return request
                .onErrorResumeNext(this::handleSingleRequestHttpError)
                .flatMapCompletable(body -> Completable.fromAction(() -> {
                    File dir = new File(dirPath);
                    dir.mkdirs();
                    File file = new File(dir, fileName);
                    try (InputStream in = body.byteStream()) {
                        // An existing file of the same name is overwritten.
                        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    } finally {
                        // The body is closed even when copying fails; the record and event then do
                        // not happen, because the exception ends the action.
                        body.close();
                    }
                    // The record is written only after the whole body has been copied.
                    new LocalFileInfoHandler(mContext, mContext.getContentResolver())
                            .parseAndApply(new DownloadFileInfo(fileId, file.getAbsolutePath(), fileName, eventId));
                    if (shouldOpen) {
                        FileInfo info = new FileInfo();
                        info.id = fileId;
                        info.name = fileName;
                        info.localPath = file.getAbsolutePath();
                        // The event is posted only once the file and its record exist, so a screen
                        // acting on it can find the file.
                        mainHandler.post(() -> BusProvider.getInstance().post(new FileToOpenDownloadedEvent(info)));
                    }
                }));
    }
}
