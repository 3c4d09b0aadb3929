/*
 * Runs PIN locking. Background and foreground hooks decide when the PIN screen opens, and
 * verifyPinCode picks a server or device check from network state, the login flag and a stored
 * after-401 flag. The background time lives in the auth repository, and the foreground check
 * compares it with a 15 second grace period. A gallery action on the shared subject sets a skip
 * flag that swallows the next foreground check. An unlock while online and not at login syncs
 * history changes before the result is emitted.
 */
package com.fenvonia.ao.clean_architecture.domain.auth.pin_code;

import com.fenvonia.ao.clean_architecture.data.firebase.AOFirebaseRepository;
import com.fenvonia.ao.clean_architecture.data.net.NetworkStateProvider;
import com.fenvonia.ao.clean_architecture.domain.auth.AuthRepository;
import com.fenvonia.ao.clean_architecture.domain.auth.entities.AuthResult;
import com.fenvonia.ao.clean_architecture.domain.auth.entities.PinCodeAction;
import com.fenvonia.ao.clean_architecture.domain.auth.entities.PinCodeResetResult;
import com.fenvonia.ao.clean_architecture.domain.converse_history.ConverseHistoryRepository;
import com.fenvonia.ao.clean_architecture.domain.exceptions.NoInternetException;
import com.fenvonia.ao.clean_architecture.presentation.Router;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

public class PinCodeInteractorImpl implements PinCodeInteractor {

    // Same grace period as BaseActivity's refresh on resume.
    private static final long PIN_GRACE_PERIOD_MS = 15000;

    private final AuthRepository authRepository;
    private final Router router;
    private final NetworkStateProvider networkStateProvider;
    private final ConverseHistoryRepository converseHistoryRepository;
    private final AOFirebaseRepository aoFirebaseRepository;
    /**
     * Set by the subject subscription and cleared by the next foreground call; volatile makes the
     * write visible across threads.
     */
    private volatile boolean skipNextPinCheck;
    /** A return counts only after a trip to the background in this process; a cold start goes through login. */
    private volatile boolean wentToBackground;

    public PinCodeInteractorImpl(AuthRepository authRepository,
                                 Router router,
                                 PublishSubject<PinCodeAction> pinCodeActionSubject,
                                 NetworkStateProvider networkStateProvider,
                                 ConverseHistoryRepository converseHistoryRepository,
                                 AOFirebaseRepository aoFirebaseRepository) {
        this.authRepository = authRepository;
        this.router = router;
        this.networkStateProvider = networkStateProvider;
        this.converseHistoryRepository = converseHistoryRepository;
        this.aoFirebaseRepository = aoFirebaseRepository;
        // Leaving for a picker or the camera must not lock the app on return.
        pinCodeActionSubject
                .filter(action -> action instanceof PinCodeAction.NavigationToGalleryForUpload)
                .subscribe(action -> skipNextPinCheck = true);
    }

    @Override
    public boolean isLoggedIn() {
        return authRepository.isLoggedIn();
    }

    @Override
    public boolean isPinCodeRequired() {
        return authRepository.isPinCodeRequired();
    }

    @Override
    public void savePinCode(String pinCode) {
        authRepository.savePinCode(pinCode);
    }

    @Override
    public Single<AuthResult> verifyPinCode(String pinCode, boolean isForLogin) {
        // Network state is read once and reused for both the branch choice and the later sync, so
        // a change mid-call does not mix paths.
        boolean online = networkStateProvider.isNetworkAvailable();
        Single<AuthResult> verification;
        // Branches: with the after-401 flag set, only the server checks; online at login, the
        // server checks; online otherwise, the device checks with the server call enabled;
        // offline, the device checks alone and marks the PIN as offline-validated.
        if (authRepository.shouldConfirmPinAfter401()) {
            // After a 401 only the server can confirm the PIN.
            if (!online) {
                // Fails at once without touching the repository, so the after-401 flag stays set.
                return Single.error(new NoInternetException("Network unavailable. Please check your connection."));
            }
            // The flag is cleared only on success, so a wrong or failed attempt keeps requiring
            // the server on the next try.
            verification = authRepository.verifyPinCodeOnServer(pinCode, isForLogin, false)
                    .doOnSuccess(result -> authRepository.savePinAfter401ShouldBeConfirmed(false));
        } else if (online && isForLogin) {
            // A device that has just logged in holds no PIN yet: the server checks it, or keeps a new one.
            verification = authRepository.verifyPinCodeOnServer(pinCode, true, false);
        } else if (online) {
            verification = authRepository.verifyPinCodeLocally(pinCode, true);
        } else {
            verification = authRepository.verifyPinCodeLocally(pinCode, false)
                    .doOnSuccess(result -> authRepository.setPinOfflineValidated());
        }
        // Shared tail for every branch: store any login, then sync when online and not at login.
        return verification
                .doOnSuccess(result -> {
                    // A result without a login event leaves stored auth data untouched.
                    if (result.getCompatUserLoginEvent() != null) {
                        authRepository.saveAuthData(result);
                    }
                })
                // Data skipped while the app was locked is fetched now; a failed sync does not
                // undo the unlock.
                .flatMap(result -> online && !isForLogin
                        ? converseHistoryRepository.getWhatsChanged().onErrorComplete().andThen(Single.just(result))
                        : Single.just(result));
    }

    @Override
    public Single<PinCodeResetResult> resetPinCode() {
        return authRepository.resetPinCode();
    }

    @Override
    public Completable updatePushMsgDeviceToken(String token) {
        return aoFirebaseRepository.updatePushMsgDeviceToken(token);
    }

    @Override
    public void appWentToBackground() {
        // Marks a real trip to the background, which later lets the foreground check run.
        wentToBackground = true;
        authRepository.saveAppTimeWentToBackground(System.currentTimeMillis());
    }

    @Override
    public void appCameToForeground() {
        // Either condition ends the call without a PIN check, and the skip flag is used only once.
        if (skipNextPinCheck || !wentToBackground) {
            skipNextPinCheck = false;
            return;
        }
        // Reset before the checks, so one trip to the background leads to at most one check.
        wentToBackground = false;
        // All four must hold. Example: with the background time at 100000 ms, returning at 116000
        // gives 16000 > 15000 and opens the PIN screen, while returning at 110000 gives 10000 and
        // does not.
        if (authRepository.isLoggedIn() && authRepository.isUserFinishedLoginFlow() && authRepository.isPinCodeRequired()
                && System.currentTimeMillis() - authRepository.getAppTimeWentToBackground() > PIN_GRACE_PERIOD_MS) {
            router.navigateToPinCode();
        }
    }
}
