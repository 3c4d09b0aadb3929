/*
 * Keeps the current subject, body and connectivity flag for the feedback form. After any of them
 * changes, it decides whether Submit is enabled. On submit, it sends the feedback through the
 * interactor and shows a success or error dialog.
 */
package com.fenvonia.ao.clean_architecture.presentation.feedback;

import android.text.TextUtils;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.feedback.FeedbackInteractor;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FeedbackPresenter extends BasePresenter<FeedbackView>
{

    private final FeedbackInteractor feedbackInteractor;
    private final ResourceManager resourceManager;

    private String subject;
    private String body;
    private boolean isNetworkConnected;

    public FeedbackPresenter(FeedbackInteractor feedbackInteractor, ResourceManager resourceManager)
    {
        this.feedbackInteractor = feedbackInteractor;
        this.resourceManager = resourceManager;
        this.subject = "";
        this.body = "";
    }

    public void subjectTextChanged(String subject)
    {
        // Only the subject is trimmed. A body of only spaces still counts as non-empty.
        this.subject = subject.trim();
        checkFeedbackFields();
    }

    public void bodyTextChanged(String body)
    {
        this.body = body;
        checkFeedbackFields();
    }

    private void checkFeedbackFields()
    {
        // Submit needs at least one non-empty field and a connection. For example, subject "" with
        // body "hi" while connected gives enabled. Because isNetworkConnected starts false,
        // nothing is enabled until networkStateChanged(true) arrives.
        if ((!TextUtils.isEmpty(subject) || !TextUtils.isEmpty(body)) && isNetworkConnected) {
            mView.setSubmitButtonEnabled(true);
        } else {
            mView.setSubmitButtonEnabled(false);
        }
    }

    public void submitClicked()
    {
        // The send runs on the io scheduler and results come back on the main thread. Loading
        // shows on subscribe, and doOnEvent hides it on both completion and error, before the
        // matching dialog.
        mCompositeDisposable.add(feedbackInteractor.sendFeedback(subject, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mView.showLoading(true))
                .doOnEvent(error -> mView.hideLoading(true))
                .subscribe(
                        () -> showCompleteDialog(),
                        error -> showErrorDialog(error)
                ));
    }

    private void showCompleteDialog()
    {
        mView.showCompleteDialog(R.string.misc_success_submit_feedback, R.string.msg_thank_for_feedback, R.string.misc_ok);
    }

    private void showErrorDialog(Throwable error)
    {
        // The Throwable is not used; every failure shows the same fixed title and message.
        mView.showErrorDialog(R.string.misc_error_submit_feedback, R.string.security_code_msg_246, R.string.misc_ok);
    }

    public void networkStateChanged(boolean isNetworkConnected)
    {
        this.isNetworkConnected = isNetworkConnected;
        checkFeedbackFields();
    }
}
