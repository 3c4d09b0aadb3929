/*
 * Drives the email step of sign-up. It enables Next while the field holds non-blank text and
 * checks the address format locally. It then asks the interactor whether the address is free, and
 * on success routes to the secure-code step along with any accepted promo code. A promo code
 * arrives through an activity result and is checked by the interactor; its outcome is kept in
 * promoCode and isPromoCodeValid for the later navigation and for the dialog-result handler. Both
 * remote checks run on the io scheduler, deliver on the main thread, and are added to
 * mCompositeDisposable.
 */
package com.fenvonia.ao.clean_architecture.presentation.sign_up.sign_up_with_email;

import android.content.Intent;
import android.util.Patterns;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.exceptions.NoInternetException;
import com.fenvonia.ao.clean_architecture.domain.sing_up.SignUpInteractor;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SignUpWithEmailPresenter extends BasePresenter<SignUpWithEmailView> {

    private final SignUpInteractor interactor;
    private final Router router;
    private final ResourceManager resourceManager;
    private String promoCode;
    /**
     * False while an email check is in flight, so repeated Next taps start no second request; the
     * check's doOnEvent sets it back to true.
     */
    private boolean isValidationFinished;
    private boolean isPromoCodeValid;
    private boolean isInternetConnected;

    public SignUpWithEmailPresenter(SignUpInteractor interactor, Router router, ResourceManager resourceManager) {
        super();
        this.interactor = interactor;
        this.router = router;
        this.resourceManager = resourceManager;
        // Starts assuming the device is online until setInternetConnected reports otherwise, with
        // no promo code accepted yet.
        this.isInternetConnected = true;
        this.isValidationFinished = true;
        this.isPromoCodeValid = false;
    }

    public void setInternetConnected(boolean isInternetConnected) {
        this.isInternetConnected = isInternetConnected;
    }

    void enteredDataUpdate(String email) {
        if (email.trim().isEmpty()) {
            mView.setNextEnabled(false);
        } else {
            mView.setNextEnabled(true);
        }
    }

    void nextClicked(String enteredEmail) {
        // The offline test comes first, so without a connection there is neither a format error
        // nor a request.
        if (!isInternetConnected) {
            showErrorMessage(new NoInternetException("Network unavailable. Please check your connection."));
            return;
        }
        if (enteredEmail.trim().isEmpty() || !enteredEmail.trim().matches(Patterns.EMAIL_ADDRESS.pattern())) {
            mView.showEmailError(resourceManager.getString(R.string.inv_invalid_email));
        } else if (isValidationFinished) {
            // Cleared before subscribing, so a tap that arrives during the request finds it false
            // and is ignored.
            isValidationFinished = false;
            validateEmail(enteredEmail.trim());
        }
    }

    void promoCodeClicked() {
        mView.showPromoCodeDialog();
    }

    void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 92 is handled; a null intent or a missing or blank extra leaves the
        // promo state untouched. The code is passed on untrimmed.
        if (requestCode == 92) {
            if (data == null) {
                return;
            }
            String enteredPromoCode = data.getStringExtra("ARG_EDIT_MESSAGE");
            if (enteredPromoCode != null && !enteredPromoCode.trim().isEmpty()) {
                validatePromoCode(enteredPromoCode);
            }
        }
    }

    private void validatePromoCode(String promoCode) {
        mCompositeDisposable.add(interactor
                .isPromoCodeValid(promoCode)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(d -> {
                    mView.showLoading(true);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        isValid -> {
                            mView.hideLoading(true);
                            int messageId;
                            if (isValid) {
                                this.promoCode = promoCode;
                                messageId = R.string.sign_up_promo_code_accepted_2;
                            } else {
                                this.promoCode = null;
                                messageId = R.string.sign_up_promo_code_rejected;
                            }
                            // Stored on each successful check, so a later rejection also clears an
                            // earlier acceptance; an error keeps the previous values.
                            this.isPromoCodeValid = isValid;
                            mView.showValidationPromoCodeDialog(messageId);
                        },
                        error -> {
                            showErrorMessage(error);
                            mView.hideLoading(true);
                        }
                ));
    }

    private void validateEmail(String email) {
        mCompositeDisposable.add(interactor
                .isEmailForNewUser(email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> {
                    mView.showLoading(true);
                })
                .doOnEvent((result, throwable) -> {
                    // doOnEvent fires on both success and error, so the guard is released and
                    // loading is hidden whichever way the check ends.
                    isValidationFinished = true;
                    mView.hideLoading(true);
                })
                .subscribe(isEmailValid -> {
                    if (isEmailValid) {
                        // promoCode is null unless the latest promo check accepted it.
                        router.navigateToSignUpSecureCode(email, promoCode);
                    } else {
                        mView.showEmailError(resourceManager.getLocalizedString(R.string.sign_up_email_error));
                    }
                }, error -> showErrorMessage(error)));
    }

    public void handleValidationPromoCodeDialogResult() {
        // Calls setEnablePromoCodeButton only when the last completed promo check accepted the
        // code.
        if (isPromoCodeValid) {
            mView.setEnablePromoCodeButton();
        }
    }
}
