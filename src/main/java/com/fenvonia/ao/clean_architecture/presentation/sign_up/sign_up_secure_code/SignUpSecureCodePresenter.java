/*
 * Validates the access code the user typed and, on success, moves the sign-up flow on with the
 * code the interactor returns. The email and promo code are fixed at construction. Each Next click
 * passes an offline check, a blank check and a one-request-at-a-time guard before the interactor
 * is called on the io scheduler.
 */
package com.fenvonia.ao.clean_architecture.presentation.sign_up.sign_up_secure_code;

import com.fenvonia.ao.clean_architecture.domain.exceptions.NoInternetException;
import com.fenvonia.ao.clean_architecture.domain.sing_up.SignUpInteractor;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SignUpSecureCodePresenter extends BasePresenter<SignUpSecureCodeView> {

    private final SignUpInteractor interactor;
    private final Router router;
    private final ResourceManager resourceManager;

    private final String email;
    private final String promoCode;

    /**
     * Both flags start true: connectivity is assumed until the fragment reports otherwise, and no
     * validation is running yet.
     */
    private boolean isInternetConnected;
    private boolean isValidationFinished;

    public SignUpSecureCodePresenter(SignUpInteractor interactor, Router router, ResourceManager resourceManager,
                                     String email, String promoCode) {
        this.interactor = interactor;
        this.router = router;
        this.resourceManager = resourceManager;
        this.email = email;
        this.promoCode = promoCode;

        isInternetConnected = true;
        isValidationFinished = true;
    }

    public void setInternetConnected(boolean connected) {
        isInternetConnected = connected;
    }

    public void enteredDataUpdate(String email) {
        // Whitespace-only input such as "   " trims to empty and disables Next.
        if (email.trim().isEmpty()) {
            mView.setNextEnabled(false);
        } else {
            mView.setNextEnabled(true);
        }
    }

    public void nextClicked(String secureCode) {
        if (!isInternetConnected) {
            showErrorMessage(new NoInternetException("Network unavailable. Please check your connection."));
            return;
        }
        if (secureCode.trim().isEmpty()) {
            mView.showSecureCodeError("Invalid Access Code");
            return;
        }
        // Clicks that arrive while a request is running are dropped silently. The flag is cleared
        // here and set back only when the request ends.
        if (isValidationFinished) {
            isValidationFinished = false;
            validateSecureCode(secureCode.trim());
        }
    }

    private void validateSecureCode(String secureCode) {
        // doOnEvent fires on the main thread for both success and error, before the subscriber's
        // callbacks. This resets the guard whichever way the request ends. The disposable is added
        // to mCompositeDisposable.
        mCompositeDisposable.add(interactor.verifyMailSignUpSecurityCode(email, secureCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEvent((signUpSecurityCode, throwable) -> isValidationFinished = true)
                .subscribe(signUpSecurityCode -> router.navigateToSignUp(email, signUpSecurityCode, promoCode),
                        throwable -> showErrorMessage(throwable))
        );
    }
}
