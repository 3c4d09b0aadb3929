/*
 * Serves the delete-email delegate while it is attached. attachView subscribes to the shared
 * deleted-message subject and forwards each id on the main thread. deleteEmail runs the
 * interactor's delete on an io thread and reports progress, success or error back on the main
 * thread. Both kinds of subscription share one CompositeDisposable, so detachView cancels the
 * event stream and any delete under way; with the view null, later deleteEmail calls return early.
 */
package com.fenvonia.ao.clean_architecture.presentation.converse_history.email_delete;

import com.fenvonia.ao.clean_architecture.domain.converse_history.ConverseHistoryInteractor;
import com.fenvonia.ao.eventbus.msgevents.MessageDeletedEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

/** Deletes an email on the server and here, and hears of emails deleted elsewhere in the app. */
public class ConverseHistoryDeleteEmailDelegatePresenter {

    private final ConverseHistoryInteractor interactor;
    private final PublishSubject<MessageDeletedEvent> messageDeletedEventSubject;
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private ConverseHistoryDeleteEmailDelegate mView;
    /**
     * Assumed connected until setInternetConnected reports otherwise.
     */
    private boolean internetConnected = true;

    public ConverseHistoryDeleteEmailDelegatePresenter(ConverseHistoryInteractor interactor,
                                                      PublishSubject<MessageDeletedEvent> messageDeletedEventSubject) {
        this.interactor = interactor;
        this.messageDeletedEventSubject = messageDeletedEventSubject;
    }

    public void attachView(ConverseHistoryDeleteEmailDelegate view) {
        mView = view;
        mCompositeDisposable.add(messageDeletedEventSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // Guards against an event delivered while the view is being cleared.
                    if (mView != null) mView.messageDeleted(event.messageId);
                }, Throwable::printStackTrace));
    }

    public void detachView() {
        // clear, unlike dispose, leaves the container usable, so a later attachView can subscribe
        // again.
        mCompositeDisposable.clear();
        mView = null;
    }

    public void setInternetConnected(boolean connected) {
        internetConnected = connected;
    }

    public void deleteEmail(String emailId) {
        // A null id (for example from a dialog without one) or no attached view ends the call
        // silently.
        if (emailId == null || mView == null) {
            return;
        }
        // Offline, no request is made and no progress is shown, only the no-internet message.
        if (!internetConnected) {
            mView.showNoInternet();
            return;
        }
        mView.showProgress(true);
        mCompositeDisposable.add(interactor.deleteEmail(emailId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    mView.showProgress(false);
                    mView.emailDeleted();
                }, throwable -> {
                    mView.showProgress(false);
                    // getMessage may be null; showError then shows no toast, but the progress is
                    // still dismissed.
                    mView.showError(throwable.getMessage());
                }));
    }
}
