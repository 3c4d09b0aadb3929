/*
 * Forwards security code calls to the auth repository. Only sendSecurityCode adds work: it trims
 * the entered code and stores the returned login on success.
 */
package com.fenvonia.ao.clean_architecture.domain.auth.security_code;

import com.fenvonia.ao.clean_architecture.domain.auth.AuthRepository;
import com.fenvonia.ao.clean_architecture.domain.auth.entities.AuthResult;
import com.fenvonia.ao.clean_architecture.presentation.auth.security_code.entities.SecurityCodeTempCredentials;
import com.fenvonia.ao.clean_architecture.presentation.auth.security_code.entities.UserEditVerifyField;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Map;

public class SecurityCodeInteractorImpl implements SecurityCodeInteractor {

    private final AuthRepository authRepository;

    public SecurityCodeInteractorImpl(AuthRepository authRepository) {
        this.authRepository = authRepository;
    }

    @Override
    public Single<AuthResult> sendSecurityCode(SecurityCodeTempCredentials credentials, String code) {
        // trim turns " 123456 " into "123456"; a null code throws NullPointerException before any
        // request. doOnSuccess saves the login before subscribers see the result, so stored auth
        // data is in place by then.
        return authRepository.sendTempSecurityCode(credentials, code.trim())
                .doOnSuccess(authRepository::saveAuthData);
    }

    @Override
    public Single<AuthResult> requestNewSecurityCode(SecurityCodeTempCredentials credentials) {
        // Requesting a new code stores nothing; only a successful check does.
        return authRepository.requestNewSecurityCode(credentials);
    }

    @Override
    public Completable sendVerifyCodes(Map<UserEditVerifyField, String> codes, Map<UserEditVerifyField, String> values) {
        return authRepository.sendVerifyCodes(codes, values);
    }
}
