/*
 * Drives the compose screen. viewCreated stores the prefill (null becomes "") and evaluates the
 * send state. enteredDataChanged enables send while a subject or body has non-blank text and no
 * send is running, and canSaveDraftMessage compares the fields with the prefill. sendClicked stops
 * when the account flag is "N", else sets isSending, sends on the io scheduler and handles the
 * outcome on the main thread: on success it shows a note and navigates back, and on failure it
 * clears the flag and re-evaluates the button.
 */
package com.fenvonia.ao.clean_architecture.presentation.email;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.email.SendMessageInteractor;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.UploadFileEvent;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewFileAction;
import com.fenvonia.ao.eventbus.UpdateFilePreviewEvent;
import com.fenvonia.ao.utils.PrefsUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

/**
 * An email to the picked relationship, usually a reply with its subject and quoted text given.
 * Sending needs a subject or some text and is refused while the account is inactive.
 */
public class SendMessagePresenter extends BasePresenter<SendMessageView> {

    private final ResourceManager resourceManager;
    private final Router router;
    private final SendMessageInteractor interactor;
    /**
     * The prefill, kept to tell edited fields from untouched ones.
     */
    private String initSubject = "";
    private String initBody = "";
    /**
     * Set when a send starts and cleared only on failure; after a success it stays true, keeping
     * send and the draft prompt off while the screen closes.
     */
    private boolean isSending;

    public SendMessagePresenter(ResourceManager resourceManager, PublishSubject<PreviewFileAction> previewFileActionSubject,
                                Router router, SendMessageInteractor interactor,
                                PublishSubject<UploadFileEvent> uploadFileEventSubject,
                                PublishSubject<UpdateFilePreviewEvent> updateFilePreviewEventSubject) {
        this.resourceManager = resourceManager;
        this.router = router;
        this.interactor = interactor;
    }

    public void viewCreated(String subject, String body) {
        // Nulls become empty strings so that later trim and equals calls never fail.
        initSubject = subject == null ? "" : subject;
        initBody = body == null ? "" : body;
        mView.showMessage(initSubject, initBody);
        enteredDataChanged(initSubject, initBody);
    }

    public void enteredDataChanged(String subject, String body) {
        // Subject "  " with body "" gives disabled, since both are blank after trim; subject "Hi"
        // gives enabled unless a send is running.
        mView.setSendEnabled(!isSending && (!subject.trim().isEmpty() || !body.trim().isEmpty()));
    }

    public boolean canSaveDraftMessage(String subject, String body) {
        // With prefill ("Re: X", "") and unchanged fields the result is false; editing either
        // field makes it true.
        return !isSending && (!subject.equals(initSubject) || !body.equals(initBody));
    }

    public void sendClicked(String subject, String body) {
        // Ignores repeated taps while a request is in flight.
        if (isSending) return;
        // Only the exact value "N" blocks sending; any other value, including null, lets it
        // proceed.
        if ("N".equals(PrefsUtils.getAccountActive())) {
            mView.showAccountInactiveDialog();
            return;
        }
        isSending = true;
        mView.setSendEnabled(false);
        mView.showLoading(true);
        // The relationship id is read from preferences at click time, not when the screen opened.
        mCompositeDisposable.add(interactor.sendMessage(PrefsUtils.getPickedRelationshipId(), subject, body, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    mView.hideLoading(true);
                    mView.showSucceededMessage(resourceManager.getLocalizedString(R.string.n_message_sent));
                    router.navigateBack();
                }, throwable -> {
                    // Cleared first so that the enteredDataChanged call below can enable send
                    // again.
                    isSending = false;
                    mView.hideLoading(true);
                    showErrorMessage(throwable);
                    // Uses the values from the moment of the click, not the current fields.
                    enteredDataChanged(subject, body);
                }));
    }
}
