/*
 * Use case contract for the security code step: checking a code sent at login, asking for a new
 * code, and sending verification codes for edited fields.
 */
package com.fenvonia.ao.clean_architecture.domain.auth.security_code;

import com.fenvonia.ao.clean_architecture.domain.auth.entities.AuthResult;
import com.fenvonia.ao.clean_architecture.presentation.auth.security_code.entities.SecurityCodeTempCredentials;
import com.fenvonia.ao.clean_architecture.presentation.auth.security_code.entities.UserEditVerifyField;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Map;

public interface SecurityCodeInteractor {

    /**
     * Checks the code sent at login; on success the returned login is stored.
     */
    Single<AuthResult> sendSecurityCode(SecurityCodeTempCredentials credentials, String code);

    Single<AuthResult> requestNewSecurityCode(SecurityCodeTempCredentials credentials);

    /**
     * codes and values are keyed by the same fields and go to the repository together.
     */
    Completable sendVerifyCodes(Map<UserEditVerifyField, String> codes, Map<UserEditVerifyField, String> values);
}
