package com.fenvonia.ao.clean_architecture.domain.auth;

import com.fenvonia.ao.clean_architecture.domain.auth.entities.AuthResult;
import com.fenvonia.ao.clean_architecture.domain.auth.entities.PinCodeResetResult;

import io.reactivex.Single;

public interface AuthRepository {

    Single<AuthResult> renewToken(boolean skipSecurityCode);

    Single<AuthResult> verifyPinCodeOnServer(String pinCode, boolean isForLogin, boolean isLogout);

    Single<AuthResult> verifyPinCodeLocally(String pinCode, boolean callServerMethod);

    Single<PinCodeResetResult> resetPinCode();

    void saveAuthData(AuthResult authResult);

    void savePinCode(String pinCode);

    boolean isUserFinishedLoginFlow();

    boolean isLoggedIn();

    boolean isPinCodeRequired();

    void saveAppTimeWentToBackground(long timestamp);

    long getAppTimeWentToBackground();

    void savePinAfter401ShouldBeConfirmed(boolean shouldConfirm);

    boolean shouldConfirmPinAfter401();

    void setPinOfflineValidated();
}
