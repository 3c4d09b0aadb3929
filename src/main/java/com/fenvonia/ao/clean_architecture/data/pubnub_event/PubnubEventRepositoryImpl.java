package com.fenvonia.ao.clean_architecture.data.pubnub_event;

import android.content.Context;
import android.util.Log;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.clean_architecture.data.converse_history.ConverseHistoryService;
import com.fenvonia.ao.clean_architecture.domain.converse_history.ConverseHistoryRepository;
import com.fenvonia.ao.clean_architecture.domain.file.FileInteractor;
import com.fenvonia.ao.clean_architecture.domain.pubnub_event.PubnubEventRepository;
import com.fenvonia.ao.clean_architecture.domain.user.UserRepository;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.eventbus.UpdateFilePreviewEvent;
import com.fenvonia.ao.eventbus.msgevents.MemoUpdateEvent;
import com.fenvonia.ao.pubnub.PubnubUtils;
import com.fenvonia.ao.services.AOService;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.UserController;

import java.io.IOException;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

/**
 * Brings the cached data up to date after a PubNub event; the network work runs on io threads.
 */
public class PubnubEventRepositoryImpl implements PubnubEventRepository {

    private static final String TAG = "PubnubEventRepository";

    private final Context mContext;
    private final ApplicationLogoutExecutor mLogoutExecutor;
    private final FileInteractor mFileInteractor;
    private final ConverseHistoryRepository mConverseHistoryRepository;
    private final PublishSubject<MemoUpdateEvent> mMemoUpdateSubject;
    private final PublishSubject<UpdateFilePreviewEvent> mUpdateFilePreviewSubject;
    private final UserRepository mUserRepository;

    public PubnubEventRepositoryImpl(Context context, ApplicationLogoutExecutor logoutExecutor, FileInteractor fileInteractor,
                                     ConverseHistoryRepository converseHistoryRepository,
                                     PublishSubject<MemoUpdateEvent> memoUpdateSubject,
                                     PublishSubject<UpdateFilePreviewEvent> updateFilePreviewSubject,
                                     UserRepository userRepository) {
        mContext = context.getApplicationContext();
        mLogoutExecutor = logoutExecutor;
        mFileInteractor = fileInteractor;
        mConverseHistoryRepository = converseHistoryRepository;
        mMemoUpdateSubject = memoUpdateSubject;
        mUpdateFilePreviewSubject = updateFilePreviewSubject;
        mUserRepository = userRepository;
    }

    @Override
    public void registrationEventReceived() {
        run(mUserRepository.updateUserInfo());
    }

    @Override
    public void processLogout(int messageId) {
        mLogoutExecutor.logout(AOApplication.getApplication(mContext).getLocalisedString(messageId));
    }

    @Override
    public void updateSubscription() {
        run(mUserRepository.updateUserInfo());
    }

    @Override
    public void emailSignatureEventReceived(String json) {
        run(mUserRepository.getEmailSignature()
                .doOnSuccess(signature -> PrefsUtils.setSignatureHtml(signature.isApplySignature() ? signature.getSignatureHtml() : null))
                .ignoreElement());
    }

    /**
     * A flag, read or note change of a chat line is applied at once; then the history is fetched unless the event
     * is this device's own flag change of a file access.
     */
    @Override
    public void updateConverseHistory(String json) throws IOException {
        PubnubUtils.updateConverseHistoryEventInDb(mContext, json);
        if (PubnubUtils.needUpdateConverseHistory(mContext, json)) {
            refreshHistory();
        }
    }

    /**
     * Users, relationships and memberships changed on the server: reload them, as after a return to the app.
     */
    @Override
    public void accountManageEventReceived(String json) {
        String user = PrefsUtils.getSystemUserName();
        String token = PrefsUtils.getUserAuthToken();
        AOService.getManagedUsers(mContext, user, token);
        AOService.getUserRelations(mContext, user, token);
        AOService.getRelatedUsers(mContext, user, token);
        AOService.getUserInfo(mContext, user, token, null);
        refreshHistory();
    }

    /** A version of the file was deleted elsewhere, so the copy kept on this device may be outdated: it is dropped. */
    @Override
    public void deleteVersionedFile(String fileId) {
        run(mFileInteractor.getFileLocalPath(fileId).flatMapCompletable(file -> file.second == null
                ? Completable.complete() : mFileInteractor.deleteLocalFileFromDeviceAndDb(file.second)));
    }

    @Override
    public void updateMemo(String entry, String action) {
        run(mConverseHistoryRepository.getWhatsChanged()
                .doOnComplete(() -> mMemoUpdateSubject.onNext(new MemoUpdateEvent())));
    }

    /** The file's preview changed on the server: screens showing it reload it. */
    @Override
    public void fileEventReceived(String relId, String fileId) {
        mUpdateFilePreviewSubject.onNext(new UpdateFilePreviewEvent(fileId, relId, String.valueOf(System.currentTimeMillis())));
        refreshHistory();
    }

    /** Through the history service, which tells the open screens (the dashboard tab among them) once the changes are stored. */
    private void refreshHistory() {
        ConverseHistoryService.refreshEvents(mContext);
        UserController.updateConverseHistoryTotals(mContext);
    }

    private static void run(Completable work) {
        work.subscribeOn(Schedulers.io()).subscribe(() -> {
        }, e -> Log.w(TAG, "PubNub event not applied", e));
    }
}
