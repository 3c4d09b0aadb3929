/*
 * viewCreated must run first, because it stores the arguments that verify and completed read and
 * sets the start mode. Entered PINs go through pinCodeAdmitted to verify. On success verify saves
 * the PIN and then either offers biometrics once or calls completed; on failure it calls
 * pinRejected. mFirstPin marks the confirmation step of a new PIN, and showFirstEntry clears it;
 * pause, cancel, mismatch and errors all use showFirstEntry to restart. Successful ends pass
 * through completed, while a cancel confirmation or a suspension passes through logout, and both
 * finish the screen.
 */
package com.fenvonia.ao.clean_architecture.presentation.auth.pin_code;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.auth.AuthRepository;
import com.fenvonia.ao.clean_architecture.domain.auth.pin_code.PinCodeInteractor;
import com.fenvonia.ao.clean_architecture.domain.exceptions.AccountInactiveException;
import com.fenvonia.ao.clean_architecture.domain.exceptions.DefaultException;
import com.fenvonia.ao.clean_architecture.domain.exceptions.NoInternetException;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.auth.pin_code.entities.PinCodeArguments;
import com.fenvonia.ao.clean_architecture.presentation.di.CompatDIModule;
import com.fenvonia.ao.utils.PreferencePrefs;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.PublicPrefsUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs the PIN screen: a new PIN is entered twice, an existing one is checked (on the server when
 * online); three wrong PINs in a row offer the PIN reset. A login ends on the main screen.
 */
public class PinCodePresenter extends BasePresenter<PinCodeView> {

    private static final int MAX_FAILED_ATTEMPTS = 3;

    private final PinCodeInteractor mInteractor;
    private final ResourceManager mResourceManager;
    private final Router mRouter;
    private final ApplicationLogoutExecutor mLogoutExecutor;
    private final AuthRepository mAuthRepository;

    private PinCodeArguments mArguments;
    /**
     * True while a new PIN is being made. Starts from the arguments and turns true after a PIN
     * reset.
     */
    private boolean mSetNewPin;
    /**
     * Non-null only between the first and second entry of a new PIN.
     */
    private String mFirstPin;
    /**
     * Counts consecutive wrong existing PINs. Reset by a success and by reaching the limit.
     */
    private int mFailedAttempts;
    private boolean mBiometricAvailable;
    /**
     * Set by the view; once true, onResumeCalled stops offering the biometric prompt.
     */
    private boolean mBiometricFailed;

    public PinCodePresenter(PinCodeInteractor interactor, ResourceManager resourceManager, Router router,
                            ApplicationLogoutExecutor logoutExecutor, CompatDIModule compatDIModule) {
        mInteractor = interactor;
        mResourceManager = resourceManager;
        mRouter = router;
        mLogoutExecutor = logoutExecutor;
        mAuthRepository = compatDIModule.getAuthRepository();
    }

    public void viewCreated(PinCodeArguments arguments) {
        mArguments = arguments;
        mSetNewPin = arguments.isSetNewPin();
        mView.setCancelText(text(R.string.misc_cancel));
        showFirstEntry();
    }

    private void showFirstEntry() {
        mFirstPin = null;
        // PIN reset is offered only when an existing PIN is being checked.
        mView.setForgetPinEnabled(!mSetNewPin);
        mView.setTitle(text(mSetNewPin ? R.string.pin_title_create : R.string.pin_title_enter));
    }

    public void setBiometricAuthenticationAvailable(boolean available) {
        mBiometricAvailable = available;
    }

    public void setBiometricAuthenticationFailed(boolean failed) {
        mBiometricFailed = failed;
    }

    public void onResumeCalled() {
        // The prompt appears on resume only when all of these hold: an existing PIN is being
        // checked, biometrics are available and have not failed, the user was already asked once,
        // and the biometric setting is on.
        if (!mSetNewPin && mBiometricAvailable && !mBiometricFailed && PublicPrefsUtils.isBiometricFirstAsked()
                && PreferencePrefs.getPreferenceSettingById(PreferencePrefs.PREFERENCE_KEY_BIOMETRIC_AUTHENTICATION)) {
            mView.showBiometricAuthenticationDialog();
        }
    }

    public void onPauseCalled() {
        // The entered digits are cleared on pause, so a half-made new PIN starts over.
        if (mFirstPin != null) {
            showFirstEntry();
        }
    }

    /** Called on the biometric prompt's own thread. */
    public void biometricAuthenticationSucceeded() {
        // Moves to the main thread so that completed's view and router calls run there.
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            mAuthRepository.setPinOfflineValidated();
            completed();
        });
    }

    /**
     * Example in create mode: "1234" is stored as the first PIN. Entering "1234" again goes to
     * verify, while "1243" restarts the entry and shows the mismatch dialog. In check mode every
     * PIN goes straight to verify.
     */
    public void pinCodeAdmitted(String pin) {
        if (!mSetNewPin) {
            verify(pin);
        } else if (mFirstPin == null) {
            mFirstPin = pin;
            mView.updateUserInputForConfirmationPin();
            mView.setTitle(text(R.string.pin_title_confirm));
        } else if (mFirstPin.equals(pin)) {
            verify(pin);
        } else {
            showFirstEntry();
            mView.clearUserInput();
            mView.showPinNotMatchDialog(text(R.string.pin_not_match_title), text(R.string.pin_not_match_message));
        }
    }

    private void verify(String pin) {
        // A new PIN, a login and a re-entry after a 401 all pass true as the forLogin flag. Every
        // other opening of the screen passes false.
        boolean forLogin = mSetNewPin || mArguments.isLoginFlow() || mArguments.isPinAfter401();
        mCompositeDisposable.add(mInteractor.verifyPinCode(pin, forLogin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mView.showLoading(true))
                .doOnEvent((result, error) -> mView.hideLoading(true))
                .subscribe(result -> {
                    mInteractor.savePinCode(pin);
                    mFailedAttempts = 0;
                    // The offer appears only once, because userBiometricAuthenticationClicked
                    // marks it as asked. The share flow skips it.
                    if (mBiometricAvailable && !mArguments.isShareFlow() && !PublicPrefsUtils.isBiometricFirstAsked()) {
                        mView.showUserBiometricAuthenticationDialog(text(R.string.n_biometric_offer), text(R.string.n_biometric_enable));
                    } else {
                        completed();
                    }
                }, this::pinRejected));
    }

    private void pinRejected(Throwable error) {
        mView.clearUserInput();
        // Order matters: suspension wins over everything else, and in create mode any error
        // restarts both entries.
        if (error instanceof AccountInactiveException) {
            mView.showUserSuspendedDialog(((AccountInactiveException) error).getDetails());
        } else if (mSetNewPin) {
            showFirstEntry();
            showErrorMessage(error);
        } else if (error instanceof DefaultException && !(error instanceof NoInternetException)
                && ++mFailedAttempts >= MAX_FAILED_ATTEMPTS) {
            // Reached only when the condition's increment hits the limit, which happens only for a
            // DefaultException that is not a NoInternetException. Example: three wrong PINs count
            // 1, 2, 3, and the third lands here and resets the count to 0. A lost connection
            // leaves the count unchanged.
            mFailedAttempts = 0;
            mView.showInvalidEntryDialog();
        } else {
            showErrorMessage(error);
        }
    }

    public void userBiometricAuthenticationClicked(boolean enable) {
        // Saves the user's answer and marks the offer as asked, so verify never offers it again.
        PreferencePrefs.savePreferenceSettingById(PreferencePrefs.PREFERENCE_KEY_BIOMETRIC_AUTHENTICATION, enable);
        PublicPrefsUtils.setBiometricFirstAsked();
        completed();
    }

    private void completed() {
        // Stores false for the after-401 confirmation setting once this PIN check has passed.
        if (mArguments.isPinAfter401()) {
            mAuthRepository.savePinAfter401ShouldBeConfirmed(false);
        }
        // Only the login flow marks the login as finished and opens the main screen. Every path
        // then finishes this screen.
        if (mArguments.isLoginFlow()) {
            PrefsUtils.setUserFinishedLoginFlow(true);
            mRouter.navigateToMain();
        }
        mView.finishPinCodeActivity();
    }

    public void pinCodeCanceled() {
        // During confirmation, cancel steps back to the first entry instead of asking to leave.
        if (mFirstPin != null) {
            showFirstEntry();
        } else {
            mView.showCancelDialog(text(R.string.pin_cancel_title), text(R.string.pin_cancel_message),
                    text(R.string.pin_cancel_continue));
        }
    }

    public void exitLogInProcessClicked() {
        logout();
    }

    public void userSuspendedOkClicked() {
        logout();
    }

    private void logout() {
        mView.finishPinCodeActivity();
        mLogoutExecutor.logout(null);
    }

    public void requestPINResetClicked() {
        mView.showRequestPINResetDialog();
    }

    /** After the reset the server holds no PIN, so a new one is set here. */
    public void resetPinCodeClicked() {
        mCompositeDisposable.add(mInteractor.resetPinCode()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mView.showLoading(true))
                .doOnEvent((result, error) -> mView.hideLoading(true))
                .subscribe(result -> {
                    // Switching to create mode disables PIN reset and makes the next PIN go
                    // through both entries.
                    mView.showSucceededMessage(result.getMessage());
                    mSetNewPin = true;
                    mView.clearUserInput();
                    showFirstEntry();
                }, this::showErrorMessage));
    }

    private String text(int id) {
        return mResourceManager.getLocalizedString(id);
    }
}
