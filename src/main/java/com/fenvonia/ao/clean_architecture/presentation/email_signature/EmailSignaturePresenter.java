/*
 * Loads the signature setting from the interactor and pushes it to the view, and sends switch
 * changes back through the interactor. Both paths run on the io scheduler and deliver on the main
 * thread. Both end in setSignature, which keeps isSignatureEnabled as the last server value the
 * switch falls back to. A UserInfoEvent reloads the setting, and connectivity is fed in from
 * outside through internetConnectedStateChanged.
 */
package com.fenvonia.ao.clean_architecture.presentation.email_signature;

import com.fenvonia.ao.clean_architecture.domain.email_signature.EmailSignatureInteractor;
import com.fenvonia.ao.clean_architecture.domain.email_signature.entities.EmailSignature;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.eventbus.userevents.UserInfoEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

/**
 * Whether the signature is added to sent emails, as the server has it. A switch change that
 * fails, or comes while offline, is turned back.
 */
public class EmailSignaturePresenter extends BasePresenter<EmailSignatureView> {

    private final EmailSignatureInteractor interactor;
    private final PublishSubject<UserInfoEvent> userInfoEventSubject;
    /**
     * Last value the server returned; false until the first load succeeds.
     */
    private boolean isSignatureEnabled;
    /**
     * Assumed online until told otherwise.
     */
    private boolean isInternetConnected = true;

    public EmailSignaturePresenter(EmailSignatureInteractor interactor, PublishSubject<UserInfoEvent> userInfoEventSubject) {
        this.interactor = interactor;
        this.userInfoEventSubject = userInfoEventSubject;
    }

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        // Each UserInfoEvent reloads silently: showLoading is not called, though hideLoading still
        // runs when the load ends.
        mCompositeDisposable.add(userInfoEventSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> loadSignature(), Throwable::printStackTrace));
    }

    public void viewCreated() {
        mView.showLoading(true);
        loadSignature();
    }

    private void loadSignature() {
        // doOnEvent fires on success and on error alike, so the loading indicator is hidden either
        // way.
        mCompositeDisposable.add(interactor.getEmailSignature()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEvent((signature, throwable) -> mView.hideLoading(true))
                .subscribe(this::setSignature, this::showErrorMessage));
    }

    public void enableEmailSignatureClick(boolean enable) {
        // A value equal to the last server value sends no request.
        if (enable == isSignatureEnabled) {
            return;
        }
        if (!isInternetConnected) {
            mView.showNoInternetError();
            // Puts the switch back to the server value, since no request is sent.
            mView.setEmailSignature(isSignatureEnabled);
            return;
        }
        mView.showLoading(true);
        mCompositeDisposable.add(interactor.enableEmailSignature(enable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEvent((signature, throwable) -> mView.hideLoading(true))
                .subscribe(this::setSignature, throwable -> {
                    showErrorMessage(throwable);
                    // On failure the switch returns to the last server value, which the failed
                    // call left unchanged.
                    mView.setEmailSignature(isSignatureEnabled);
                }));
    }

    public void internetConnectedStateChanged(boolean isConnected) {
        isInternetConnected = isConnected;
    }

    private void setSignature(EmailSignature signature) {
        isSignatureEnabled = signature.isApplySignature();
        mView.setEmailSignature(isSignatureEnabled);
    }
}
