/*
 * Syncs the locally stored conversation history with the server. loadConverseHistory fetches the
 * whole history in pages of 50, while getWhatsChanged fetches only what changed since the stored
 * sync time; both hand each response to the handler for storage and publish a memo event when it
 * contains a memo. deleteEmail reads the message's relationship and file ids from the provider,
 * deletes it on the server, then removes its local files and row and publishes a deletion event.
 * Server errors pass through handleHistoryError, which also tells subscription listeners about an
 * inactive account or a reached limit.
 */
package com.fenvonia.ao.clean_architecture.data.converse_history;

import android.content.Context;
import android.content.ContentValues;
import android.database.Cursor;

import com.fenvonia.ao.clean_architecture.data.BaseHttpRepository;
import com.fenvonia.ao.clean_architecture.data.converse_history.entities.ConverseHistoryDomainEntityMapper;
import com.fenvonia.ao.clean_architecture.data.converse_history.entities.ConverseHistoryHandler;
import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.data.net.ExceptionMapper;
import com.fenvonia.ao.clean_architecture.data.net.api.ConverseHistoryApi;
import com.fenvonia.ao.clean_architecture.domain.converse_history.ConverseHistoryRepository;
import com.fenvonia.ao.clean_architecture.domain.exceptions.AccountInactiveException;
import com.fenvonia.ao.clean_architecture.domain.exceptions.DefaultException;
import com.fenvonia.ao.clean_architecture.domain.exceptions.SubscriptionLimitException;
import com.fenvonia.ao.clean_architecture.domain.file.FileInteractor;
import com.fenvonia.ao.clean_architecture.domain.user.UserRepository;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.UserRemovedExecutor;
import com.fenvonia.ao.eventbus.SubscriptionEvent;
import com.fenvonia.ao.eventbus.msgevents.MemoUpdateEvent;
import com.fenvonia.ao.eventbus.msgevents.MessageDeletedEvent;
import com.fenvonia.ao.io.models.converse.ConverseHistory;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.utils.PrefsUtils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

/**
 * Keeps the local history in step with the server: a full paged load, the changes since the last
 * sync, and email deletion.
 */
public class ConverseHistoryRepositoryImpl extends BaseHttpRepository implements ConverseHistoryRepository {

    /**
     * A page with fewer items than this ends the paged load.
     */
    private static final int PAGE_SIZE = 50;

    private final ConverseHistoryApi api;
    private final ConverseHistoryDomainEntityMapper mapper;
    private final ConverseHistoryHandler handler;
    private final FileInteractor fileInteractor;
    private final PublishSubject<MessageDeletedEvent> messageDeletedEventSubject;
    private final PublishSubject<MemoUpdateEvent> memoUpdateEventSubject;
    private final PublishSubject<SubscriptionEvent> subscriptionEventSubject;

    public ConverseHistoryRepositoryImpl(Context context,
                                         AuthHolder authHolder,
                                         ExceptionMapper exceptionMapper,
                                         ApplicationLogoutExecutor applicationLogoutExecutor,
                                         UserRemovedExecutor userRemovedExecutor,
                                         ConverseHistoryApi api,
                                         ConverseHistoryDomainEntityMapper mapper,
                                         ConverseHistoryHandler handler,
                                         FileInteractor fileInteractor,
                                         PublishSubject<MessageDeletedEvent> messageDeletedEventSubject,
                                         PublishSubject<MemoUpdateEvent> memoUpdateEventSubject,
                                         PublishSubject<SubscriptionEvent> subscriptionEventSubject,
                                         UserRepository userRepository) {
        super(context, authHolder, exceptionMapper, applicationLogoutExecutor, userRemovedExecutor);
        this.api = api;
        this.mapper = mapper;
        this.handler = handler;
        this.fileInteractor = fileInteractor;
        this.messageDeletedEventSubject = messageDeletedEventSubject;
        this.memoUpdateEventSubject = memoUpdateEventSubject;
        this.subscriptionEventSubject = subscriptionEventSubject;
    }

    @Override
    public Completable getWhatsChanged() {
        // Deferred so the token, user name, stored sync time and new timestamp are read at
        // subscription, not when the Completable is built.
        return Single.defer(() -> {
            // Taken before the request, so the stored time never moves past changes the server
            // made while it was answering.
            long syncTime = System.currentTimeMillis();
            // lastSyncTime gives 0 when no sync row exists yet.
            return api.getWhatsChanged(mAuthHolder.getToken(), mAuthHolder.getUsername(), lastSyncTime())
                    .doOnSuccess(history -> {
                        store(history);
                        // Reached only after store succeeds; if storing throws, the error goes on
                        // to handleHistoryError and the old time stays, so the same changes are
                        // asked for again.
                        setLastSyncTime(syncTime);
                        // Changes stored: relationship dashboards reload, an open one on the page-loaded notice, another when shown again.
                        if (mapper.transformItemCount(history) > 0) {
                            PrefsUtils.setNeedUpdateContactDashboard(true);
                            PrefsUtils.setNeedUpdateDashboardWhenOpen(true);
                        }
                    });
        }).onErrorResumeNext(this::handleHistoryError).ignoreElement();
    }

    @Override
    public Observable<Integer> loadConverseHistory() {
        return Observable.defer(() -> {
            // Changes made while the pages load come with the next getWhatsChanged.
            long syncTime = System.currentTimeMillis();
            // Open dashboards reload on each page while the first load runs; the pages give no total, so the
            // whole load counts as the first tenth.
            PrefsUtils.setConverseHistoryLoadLessThen10Percent(true);
            // loadPage(0) emits each page number once that page is stored; the sync time is saved
            // only if every page loads, while the flag is cleared on completion, error or
            // disposal.
            return loadPage(0).doOnComplete(() -> setLastSyncTime(syncTime))
                    .doFinally(() -> PrefsUtils.setConverseHistoryLoadLessThen10Percent(false));
        });
    }

    @Override
    public Completable deleteEmail(String emailId) {
        return Single.fromCallable(() -> {
            try (Cursor c = mContext.getContentResolver().query(AoContract.MessageLogContract.buildUri(emailId),
                    new String[]{"relationship_id", "attached_file_ids"}, null, null, null)) {
                // The mapper turns the row into a pair: first the relationship id used for the
                // server call, second the attached file ids.
                return mapper.transformMessage(c);
            }
        }).flatMap(message -> api.deleteMessage(mAuthHolder.getToken(), mAuthHolder.getUsername(), message.first, emailId)
                .map(response -> message))
                .onErrorResumeNext(this::handleHistoryError)
                .flatMapCompletable(message -> deleteLocalFiles(message.second).andThen(Completable.fromAction(() -> {
                    mContext.getContentResolver().delete(AoContract.MessageLogContract.buildDeleteMessagedUri(),
                            "mes_id = ?", new String[]{emailId});
                    // Sent after the row is gone, so a listener that reloads no longer finds the
                    // message.
                    messageDeletedEventSubject.onNext(new MessageDeletedEvent(emailId));
                })));
    }

    private Observable<Integer> loadPage(int page) {
        // The offset is page times PAGE_SIZE; e.g. page 2 asks for the 50 items starting at 100.
        return api.getConverseHistory(mAuthHolder.getToken(), mAuthHolder.getUsername(), null, null, null, page * PAGE_SIZE, PAGE_SIZE)
                .onErrorResumeNext(this::handleHistoryError)
                .flatMapObservable(history -> {
                    store(history);
                    Observable<Integer> loaded = Observable.just(page);
                    // The next page is subscribed only after this page's number has been emitted.
                    // A page of exactly 50 always causes one more request: 100 items give pages 0
                    // and 1 full, then page 2 empty, and 120 items end on page 2 with 20.
                    return mapper.transformItemCount(history) < PAGE_SIZE ? loaded : loaded.concatWith(loadPage(page + 1));
                });
    }

    private void store(ConverseHistory history) throws Exception {
        // A storage failure throws and fails the calling chain; the memo event is sent only after
        // the handler applied the history.
        handler.parseAndApply(history);
        if (mapper.containsMemo(history)) {
            memoUpdateEventSubject.onNext(new MemoUpdateEvent());
        }
    }

    private Completable deleteLocalFiles(List<String> fileIds) {
        // With no attached files the local file lookup is skipped.
        if (fileIds.isEmpty()) {
            return Completable.complete();
        }
        return fileInteractor.getFilesLocalPath(fileIds)
                .flattenAsObservable(pairs -> pairs)
                .flatMapCompletable(pair -> fileInteractor.deleteLocalFileFromDeviceAndDb(pair.second))
                .onErrorComplete();
    }

    /**
     * An inactive account or a reached limit is told to the subscription screens as well.
     */
    private <T> Single<T> handleHistoryError(Throwable error) {
        // The raw error is mapped first so its domain type can be checked; the event codes "AI"
        // and "SL" are passed as they stand.
        DefaultException exception = mExceptionMapper.transformHttpToDomain(error);
        if (exception instanceof AccountInactiveException) {
            subscriptionEventSubject.onNext(new SubscriptionEvent("AI", exception.getDetails()));
        } else if (exception instanceof SubscriptionLimitException) {
            subscriptionEventSubject.onNext(new SubscriptionEvent("SL", exception.getDetails()));
        }
        // The error always continues through the base class handling, after any subscription event
        // has been sent.
        return handleSingleRequestHttpError(exception);
    }

    /** The sync time is kept in the loading state, which the logout wipes with the stored history. */
    private long lastSyncTime() {
        try (Cursor c = mContext.getContentResolver().query(AoContract.ConverseHistoryLoadingStateContract.CONTENT_URI, null, null, null, null)) {
            // Gives 0 when the cursor is null or holds no row.
            return c != null && c.moveToFirst() ? c.getLong(c.getColumnIndex("after_timestamp")) : 0;
        }
    }

    private void setLastSyncTime(long time) {
        ContentValues values = new ContentValues();
        // Every save writes the row with _id 1, the one lastSyncTime reads with moveToFirst;
        // first_load is written as 0 with it.
        values.put("_id", 1);
        values.put("after_timestamp", time);
        values.put("first_load", 0);
        mContext.getContentResolver().insert(AoContract.ConverseHistoryLoadingStateContract.CONTENT_URI, values);
    }
}
