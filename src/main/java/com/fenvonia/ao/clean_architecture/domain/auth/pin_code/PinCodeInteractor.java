package com.fenvonia.ao.clean_architecture.domain.auth.pin_code;

import com.fenvonia.ao.clean_architecture.domain.auth.entities.AuthResult;
import com.fenvonia.ao.clean_architecture.domain.auth.entities.PinCodeResetResult;

import io.reactivex.Completable;
import io.reactivex.Single;

public interface PinCodeInteractor {

    boolean isLoggedIn();

    boolean isPinCodeRequired();

    void savePinCode(String pinCode);

    /**
     * Checks the PIN on the server when online, else on the device only.
     */
    Single<AuthResult> verifyPinCode(String pinCode, boolean isForLogin);

    Single<PinCodeResetResult> resetPinCode();

    Completable updatePushMsgDeviceToken(String token);

    void appWentToBackground();

    /**
     * Opens the PIN screen when the app was away longer than the grace period.
     */
    void appCameToForeground();
}
