/*
 * Runs conversation uploads in a started service. upload parks each request (the prebuilt bodies
 * plus the caller's emitter) in a static map under a random id and starts the service with only
 * that id. onStartCommand looks the request up, uploads its bodies on the IO scheduler and
 * forwards each response. A request that ends leaves the map, and the service stops itself once
 * the map is empty.
 */
package com.fenvonia.ao.clean_architecture.data.file.upload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Pair;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.clean_architecture.data.net.ExceptionMapper;
import com.fenvonia.ao.clean_architecture.data.net.api.UploadApi;
import com.fenvonia.ao.clean_architecture.domain.exceptions.DefaultException;
import com.fenvonia.ao.clean_architecture.domain.exceptions.SubscriptionLimitException;
import com.fenvonia.ao.clean_architecture.domain.exceptions.UploadFileFailedException;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.UploadConverseFile;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.UploadFileEvent;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.UploadFileSubscriptionLimitEvent;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.UploadedConverseFileEvent;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.UploadResponseBody;
import com.fenvonia.ao.io.models.vault.FileInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import okhttp3.MultipartBody;

/**
 * Uploads conversation files one after another, so an upload goes on when the screen that started
 * it is gone. Each uploaded file is published as an UploadFileEvent and handed to the caller.
 */
public class UploadService extends Service {

    private static final String EXTRA_REQUEST_ID = "request_id";

    // Uploads handed over by the repository, until they end.
    private static final Map<String, Request> sRequests = new ConcurrentHashMap<>();

    @Inject
    ExceptionMapper mExceptionMapper;
    @Inject
    UploadApi mApi;
    @Inject
    PublishSubject<UploadFileEvent> uploadedFileEventSubject;

    /**
     * Holds one handed-over upload: the bodies paired with their source files, the caller's
     * emitter, and the running subscription, which onStartCommand sets when it starts the upload.
     */
    private static class Request {
        final List<Pair<UploadConverseFile, MultipartBody>> files;
        final ObservableEmitter<UploadResponseBody> emitter;
        Disposable disposable;

        Request(List<Pair<UploadConverseFile, MultipartBody>> files, ObservableEmitter<UploadResponseBody> emitter) {
            this.files = files;
            this.emitter = emitter;
        }
    }

    static void upload(Context context, List<Pair<UploadConverseFile, MultipartBody>> files, ObservableEmitter<UploadResponseBody> emitter) {
        // The emitter and the bodies cannot travel in an Intent, so the intent carries only this
        // key.
        String id = UUID.randomUUID().toString();
        sRequests.put(id, new Request(files, emitter));
        context.startService(new Intent(context, UploadService.class).putExtra(EXTRA_REQUEST_ID, id));
    }

    /**
     * Stops every running upload; their callers see them complete.
     */
    static void cancelAll() {
        // A request cancelled before onStartCommand ran has no disposable yet; removing it here
        // means onStartCommand finds nothing and only stops the service if it is idle.
        for (String id : sRequests.keySet()) {
            Request request = sRequests.remove(id);
            if (request != null) {
                if (request.disposable != null) {
                    request.disposable.dispose();
                }
                request.emitter.onComplete();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ((AOApplication) getApplication()).getApplicationComponent().plusUploadComponent().inject(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or an id no longer in the map because it was cancelled, starts nothing.
        String id = intent != null ? intent.getStringExtra(EXTRA_REQUEST_ID) : null;
        Request request = id != null ? sRequests.get(id) : null;
        if (request == null) {
            stopIfIdle();
            return START_NOT_STICKY;
        }
        // Files go one at a time off the main thread. A failure ends the request, and the files
        // after it are not sent. The event for a file is published before its response reaches the
        // emitter.
        request.disposable = Observable.fromIterable(request.files)
                .concatMap(file -> mApi.uploadConverseFile(file.second)
                        .onErrorResumeNext(error -> Single.error(transformError(error, file.first)))
                        .doOnSuccess(response -> uploadedFileEventSubject.onNext(new UploadedConverseFileEvent(toFileInfo(response, file.first))))
                        .toObservable())
                .subscribeOn(Schedulers.io())
                .doFinally(() -> {
                    // This also runs on dispose, so a cancelled request leaves the map and can let
                    // the service stop.
                    sRequests.remove(id);
                    stopIfIdle();
                })
                .subscribe(request.emitter::onNext, error -> {
                    // Nobody waits any more: the screens learn of the limit from the event.
                    if (!request.emitter.tryOnError(error) && error instanceof SubscriptionLimitException) {
                        uploadedFileEventSubject.onNext(new UploadFileSubscriptionLimitEvent());
                    }
                }, request.emitter::onComplete);
        // The service is not sticky because the requests live only in process memory, so a
        // restarted service would have nothing to run.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * stopSelf is called only when no request remains, so one finished request does not end the
     * others.
     */
    private void stopIfIdle() {
        if (sRequests.isEmpty()) {
            stopSelf();
        }
    }

    /**
     * The subscription limit error passes through as it is; any other error becomes an
     * UploadFileFailedException with the mapped details and the failing file's name.
     */
    private Throwable transformError(Throwable error, UploadConverseFile file) {
        DefaultException exception = mExceptionMapper.transformHttpToDomain(error);
        return exception instanceof SubscriptionLimitException
                ? exception : new UploadFileFailedException(exception.getDetails(), file.getFileName());
    }

    /**
     * The name falls back to the local file name when the server sends none, and the local path is
     * kept so the uploaded file opens without being downloaded.
     */
    private static FileInfo toFileInfo(UploadResponseBody response, UploadConverseFile file) {
        FileInfo info = new FileInfo();
        info.id = response.fileId;
        info.name = response.fileName != null ? response.fileName : file.getFileName();
        info.previewInd = response.filePreviewInd;
        info.stream = response.mediaStreamUrl;
        info.localPath = file.getPath();
        return info;
    }
}
