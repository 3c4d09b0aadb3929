/*
 * Implements the domain auth repository over the auth HTTP API, the AuthHolder and values stored
 * through PrefsUtils. Network calls build a string map body, send it through AuthApi or
 * AuthHolder, map the login response to an AuthResult with AuthDomainEntityMapper, and route
 * failures through the inherited Single error handler, so 401s and relation removals are handled
 * centrally. The local PIN check is the exception and maps its own error. The remaining methods
 * are synchronous reads and writes of auth state kept in AuthHolder or PrefsUtils.
 */
package com.fenvonia.ao.clean_architecture.data.auth;

import android.content.Context;

import com.fenvonia.ao.clean_architecture.data.BaseHttpRepository;
import com.fenvonia.ao.clean_architecture.data.auth.entities.LocalPinCodeValidationException;
import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.data.net.ExceptionMapper;
import com.fenvonia.ao.clean_architecture.data.net.api.AuthApi;
import com.fenvonia.ao.clean_architecture.domain.auth.AuthRepository;
import com.fenvonia.ao.clean_architecture.domain.auth.entities.AuthResult;
import com.fenvonia.ao.clean_architecture.domain.auth.entities.PinCodeResetResult;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.UserRemovedExecutor;
import com.fenvonia.ao.clean_architecture.presentation.auth.security_code.entities.SecurityCodeTempCredentials;
import com.fenvonia.ao.clean_architecture.presentation.auth.security_code.entities.UserEditVerifyField;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

public class AuthRepositoryImpl extends BaseHttpRepository implements AuthRepository {

    private final AuthApi authApi;
    private final AuthDomainEntityMapper authDomainEntityMapper;

    public AuthRepositoryImpl(Context context,
                              AuthHolder authHolder,
                              ExceptionMapper exceptionMapper,
                              AuthApi authApi,
                              AuthDomainEntityMapper authDomainEntityMapper,
                              ApplicationLogoutExecutor applicationLogoutExecutor,
                              UserRemovedExecutor userRemovedExecutor) {
        super(context, authHolder, exceptionMapper, applicationLogoutExecutor, userRemovedExecutor);

        this.authApi = authApi;
        this.authDomainEntityMapper = authDomainEntityMapper;
    }

    @Override
    public Single<AuthResult> sendTempSecurityCode(SecurityCodeTempCredentials credentials, String code) {
        // Token and username come from the temporary credentials rather than AuthHolder; only the
        // device identifier is read from the holder, and ReturnKeysFlag is always Y.
        Map<String, String> sendSecurityCodeBody = new HashMap<>();
        sendSecurityCodeBody.put("AuthToken", credentials.getToken());
        sendSecurityCodeBody.put("UserName", credentials.getUsername());
        sendSecurityCodeBody.put("SecurityCode", code);
        sendSecurityCodeBody.put("DeviceIdentifier", mAuthHolder.getDeviceIdentifier());
        sendSecurityCodeBody.put("ReturnKeysFlag", "Y");

        return authApi.processSentSecurityCode(sendSecurityCodeBody)
                .map(login -> {
                    // The raw login response is saved as JSON before mapping. writeValueAsString
                    // can throw JsonProcessingException, which RxJava's map accepts and turns into
                    // an error that then reaches handleSingleRequestHttpError.
                    PrefsUtils.setUserLoginJson(new ObjectMapper().writeValueAsString(login));
                    return authDomainEntityMapper.transform(login);
                })
                .onErrorResumeNext(error -> handleSingleRequestHttpError(error));
    }

    @Override
    public Single<AuthResult> requestNewSecurityCode(SecurityCodeTempCredentials credentials) {
        Map<String, String> sendSecurityCodeBody = new HashMap<>();
        // Null credentials fall back to the token and username held by AuthHolder, so both values
        // always come from the same source.
        sendSecurityCodeBody.put("AuthToken", credentials != null ? credentials.getToken() : mAuthHolder.getToken());
        sendSecurityCodeBody.put("UserName", credentials != null ? credentials.getUsername() : mAuthHolder.getUsername());

        return authApi.requestNewSecurityCode(sendSecurityCodeBody)
                .map(login -> {
                    PrefsUtils.setUserLoginJson(new ObjectMapper().writeValueAsString(login));
                    return authDomainEntityMapper.transform(login);
                })
                .onErrorResumeNext(error -> handleSingleRequestHttpError(error));
    }

    @Override
    public Completable sendVerifyCodes(Map<UserEditVerifyField, String> fields, Map<UserEditVerifyField, String> values) {
        // fields holds the verification code for each field and values the address or number being
        // verified. Each field present in fields gets flag Y plus its code and value; each absent
        // one gets only flag N. For example, fields with just MOBILE sends VerifyEmailFlag N,
        // VerifyMobileFlag Y with MobileVerifyCode and MobileNumber, and VerifySecondEmailFlag N.
        // A key in fields but not in values puts a null value, which HashMap accepts.
        Map<String, String> sendVerifyCodesBody = new HashMap<>();
        sendVerifyCodesBody.put("AuthToken", mAuthHolder.getToken());
        sendVerifyCodesBody.put("UserName", mAuthHolder.getUsername());
        // Verify email address
        if (fields.containsKey(UserEditVerifyField.EMAIL)) {
            sendVerifyCodesBody.put("VerifyEmailFlag", "Y");
            sendVerifyCodesBody.put("EmailVerifyCode", fields.get(UserEditVerifyField.EMAIL));
            sendVerifyCodesBody.put("EmailAddress", values.get(UserEditVerifyField.EMAIL));
        } else {
            sendVerifyCodesBody.put("VerifyEmailFlag", "N");
        }

        // Verify mobile number
        if (fields.containsKey(UserEditVerifyField.MOBILE)) {
            sendVerifyCodesBody.put("VerifyMobileFlag", "Y");
            sendVerifyCodesBody.put("MobileVerifyCode", fields.get(UserEditVerifyField.MOBILE));
            sendVerifyCodesBody.put("MobileNumber", values.get(UserEditVerifyField.MOBILE));
        } else {
            sendVerifyCodesBody.put("VerifyMobileFlag", "N");
        }

        // Verify second email address
        if (fields.containsKey(UserEditVerifyField.SECOND_EMAIL)) {
            sendVerifyCodesBody.put("VerifySecondEmailFlag", "Y");
            sendVerifyCodesBody.put("SecondEmailVerifyCode", fields.get(UserEditVerifyField.SECOND_EMAIL));
            sendVerifyCodesBody.put("SecondEmailAddr", values.get(UserEditVerifyField.SECOND_EMAIL));
        } else {
            sendVerifyCodesBody.put("VerifySecondEmailFlag", "N");
        }

        // toCompletable discards the response body, so callers only learn success or failure; the
        // error handler runs before that conversion.
        return authApi.processUserDataVerifyCodes(sendVerifyCodesBody)
                .onErrorResumeNext(error -> handleSingleRequestHttpError(error)).toCompletable();
    }

    @Override
    public Single<AuthResult> renewToken(boolean skipSecurityCode) {
        // The boolean becomes the Y/N flag, so true sends Y and false sends N.
        return mAuthHolder.renewTokenOnDirectFlow(skipSecurityCode ? "Y" : "N")
                .map(authDomainEntityMapper::transform)
                .onErrorResumeNext(error -> handleSingleRequestHttpError(error));
    }

    @Override
    public Single<AuthResult> verifyPinCodeOnServer(String pinCode, boolean isForLogin, boolean isLogout) {
        // isLogout is converted to Y/N, while isForLogin is passed on as a boolean.
        return mAuthHolder.verifyPinCodeOnServer(pinCode, isForLogin, isLogout ? "Y" : "N")
                .map(authDomainEntityMapper::transform)
                .onErrorResumeNext(error -> handleSingleRequestHttpError(error));
    }

    @Override
    public Single<AuthResult> verifyPinCodeLocally(String pinCode, boolean callServerMethod) {
        return mAuthHolder.verifyPinCodeLocally(pinCode, callServerMethod)
                .map(authDomainEntityMapper::transform)
                .onErrorResumeNext(error -> {
                    LocalPinCodeValidationException localPinCodeValidationException =
                            (LocalPinCodeValidationException) error;
                    return Single.error(mExceptionMapper.transformLocalPinValidationException(localPinCodeValidationException));
                });
    }

    @Override
    public Single<PinCodeResetResult> resetPinCode() {
        // Token and username are read from AuthHolder at call time, so the reset runs against the
        // current session.
        return authApi.initPinReset(mAuthHolder.getToken(), mAuthHolder.getUsername())
                .map(authDomainEntityMapper::transform)
                .onErrorResumeNext(error -> handleSingleRequestHttpError(error));
    }

    @Override
    public void saveAuthData(AuthResult authResult) {
        // Only the compat login event inside the AuthResult is stored in AuthHolder.
        mAuthHolder.setAuthData(authResult.getCompatUserLoginEvent());
    }

    @Override
    public void savePinCode(String pinCode) {
        mAuthHolder.setPinCode(pinCode);
    }

    @Override
    public boolean isUserFinishedLoginFlow() {
        return PrefsUtils.getUserFinishedLoginFlow();
    }

    @Override
    public boolean isLoggedIn() {
        // Both token and username must be non-null; a token without a username counts as logged
        // out.
        return mAuthHolder.getToken() != null && mAuthHolder.getUsername() != null;
    }

    @Override
    public boolean isPinCodeRequired() {
        return mAuthHolder.isPinRequired();
    }

    @Override
    public void saveAppTimeWentToBackground(long timestamp) {
        PrefsUtils.setAppWentInBgTimestamp(timestamp);
    }

    @Override
    public long getAppTimeWentToBackground() {
        return PrefsUtils.getAppWentInBgTimestamp();
    }

    @Override
    public void savePinAfter401ShouldBeConfirmed(boolean restartPinRequest) {
        // Stored through PrefsUtils and read back by shouldConfirmPinAfter401 below.
        PrefsUtils.setPinAfter401ShouldBeConfirmed(restartPinRequest);
    }

    @Override
    public boolean shouldConfirmPinAfter401() {
        return PrefsUtils.getPinAfter401ShouldBeConfirmed();
    }

    @Override
    public void setPinOfflineValidated() {
        // This method only ever sets the flag to true.
        mAuthHolder.setPinCodeOfflineValidated(true);
    }
}
