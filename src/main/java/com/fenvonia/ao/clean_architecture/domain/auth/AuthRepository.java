/*
 * Contract for authentication data. It covers server calls for security codes, token renewal and
 * PIN checks as reactive results, plus synchronous reads and writes of local state: the saved
 * login, PIN, background time, and the flag that forces a server PIN check after a 401.
 */
package com.fenvonia.ao.clean_architecture.domain.auth;

import com.fenvonia.ao.clean_architecture.domain.auth.entities.AuthResult;
import com.fenvonia.ao.clean_architecture.domain.auth.entities.PinCodeResetResult;
import com.fenvonia.ao.clean_architecture.presentation.auth.security_code.entities.SecurityCodeTempCredentials;
import com.fenvonia.ao.clean_architecture.presentation.auth.security_code.entities.UserEditVerifyField;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Map;

public interface AuthRepository {

    Single<AuthResult> sendTempSecurityCode(SecurityCodeTempCredentials credentials, String code);

    Single<AuthResult> requestNewSecurityCode(SecurityCodeTempCredentials credentials);

    /**
     * fields holds the codes and values the verified addresses, both keyed by field.
     */
    Completable sendVerifyCodes(Map<UserEditVerifyField, String> fields, Map<UserEditVerifyField, String> values);

    /**
     * Renews the session token; skipSecurityCode chooses whether the security code step is
     * bypassed.
     */
    Single<AuthResult> renewToken(boolean skipSecurityCode);

    Single<AuthResult> verifyPinCodeOnServer(String pinCode, boolean isForLogin, boolean isLogout);

    /**
     * PinCodeInteractorImpl passes true when online and false when offline.
     */
    Single<AuthResult> verifyPinCodeLocally(String pinCode, boolean callServerMethod);

    Single<PinCodeResetResult> resetPinCode();

    void saveAuthData(AuthResult authResult);

    void savePinCode(String pinCode);

    boolean isUserFinishedLoginFlow();

    boolean isLoggedIn();

    boolean isPinCodeRequired();

    /**
     * Stores a System.currentTimeMillis value that the foreground check compares against the grace
     * period.
     */
    void saveAppTimeWentToBackground(long timestamp);

    long getAppTimeWentToBackground();

    /**
     * PinCodeInteractorImpl sets this to false only after the server confirms a PIN.
     */
    void savePinAfter401ShouldBeConfirmed(boolean shouldConfirm);

    boolean shouldConfirmPinAfter401();

    void setPinOfflineValidated();
}
