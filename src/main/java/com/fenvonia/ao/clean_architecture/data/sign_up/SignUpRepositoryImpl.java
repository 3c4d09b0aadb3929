/*
 * Wraps the SignUpApi calls for each sign-up step: checking that an email is new and that a promo
 * code and a user name are accepted, verifying the emailed security code, and creating the
 * account. SignUpMapper turns yes/no answers into booleans. Every call places the error handler
 * after its mapping, so mapping failures also go through the base class's HTTP error handler.
 */
package com.fenvonia.ao.clean_architecture.data.sign_up;

import android.content.Context;

import com.fenvonia.ao.clean_architecture.data.BaseHttpRepository;
import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.data.net.ExceptionMapper;
import com.fenvonia.ao.clean_architecture.data.net.api.SignUpApi;
import com.fenvonia.ao.clean_architecture.data.sign_up.entities.SignUpMapper;
import com.fenvonia.ao.clean_architecture.domain.sing_up.SignUpRepository;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.UserRemovedExecutor;
import com.fenvonia.ao.clean_architecture.presentation.sign_up.entities.SignUpSecurityCode;

import io.reactivex.Single;

/**
 * Sign-up with email. The calls are made before any login, so no credentials are sent.
 */
public class SignUpRepositoryImpl extends BaseHttpRepository implements SignUpRepository {

    private final SignUpApi api;
    private final SignUpMapper mapper;

    public SignUpRepositoryImpl(Context context,
                                AuthHolder authHolder,
                                ExceptionMapper exceptionMapper,
                                ApplicationLogoutExecutor applicationLogoutExecutor,
                                UserRemovedExecutor userRemovedExecutor,
                                SignUpApi api,
                                SignUpMapper mapper) {
        super(context, authHolder, exceptionMapper, applicationLogoutExecutor, userRemovedExecutor);
        this.api = api;
        this.mapper = mapper;
    }

    @Override
    public Single<Boolean> isEmailForNewUser(String email) {
        // The result is true only when the answer's flag is "Y"; any other or missing flag gives
        // false rather than an error.
        return api.isEmailForNewUser(email).map(mapper::transformResultFlag)
                .onErrorResumeNext(this::handleSingleRequestHttpError);
    }

    @Override
    public Single<Boolean> isPromoCodeValid(String promoCode) {
        return api.isPromoCodeValid(promoCode).map(mapper::transformResultFlag)
                .onErrorResumeNext(this::handleSingleRequestHttpError);
    }

    @Override
    public Single<SignUpSecurityCode> verifyMailSignUpSecurityCode(String email, String securityCode) {
        // Gives the access code and its lifetime in seconds as text; completeMailUserSignUp takes
        // an authCode argument.
        return api.verifyMailSignUpSecurityCode(email, securityCode).map(mapper::transformSecurityCode)
                .onErrorResumeNext(this::handleSingleRequestHttpError);
    }

    @Override
    public Single<Boolean> isUserNameAllowed(String username) {
        return api.isUserNameAllowed(username).map(mapper::transformResultFlag)
                .onErrorResumeNext(this::handleSingleRequestHttpError);
    }

    @Override
    public Single<String> completeMailUserSignUp(String username, String fullName, String email, String phone,
                                                 String authCode, String promoCode, String password) {
        // Only the new account's link is kept from the answer. RxJava's map rejects null, so a
        // missing link ends in an error that goes to the HTTP error handler.
        return api.completeMailUserSignUp(username, fullName, email, phone, authCode, promoCode, password)
                .map(result -> result.teleportLink)
                .onErrorResumeNext(this::handleSingleRequestHttpError);
    }
}
