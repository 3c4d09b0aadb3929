/*
 * Sends the device's push token to the server together with the session's auth token, user name
 * and device identifier, and turns the reply into a Completable. Errors go through the base
 * class's single request handler before the reply is dropped.
 */
package com.fenvonia.ao.clean_architecture.data.firebase;

import android.content.Context;

import com.fenvonia.ao.clean_architecture.data.BaseHttpRepository;
import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.data.net.ExceptionMapper;
import com.fenvonia.ao.clean_architecture.data.net.api.AOFirebaseApi;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.UserRemovedExecutor;

import io.reactivex.Completable;

public class AOFirebaseRepositoryImpl extends BaseHttpRepository implements AOFirebaseRepository {

    private final AOFirebaseApi api;

    public AOFirebaseRepositoryImpl(Context context,
                                    AuthHolder authHolder,
                                    ExceptionMapper exceptionMapper,
                                    ApplicationLogoutExecutor applicationLogoutExecutor,
                                    UserRemovedExecutor userRemovedExecutor,
                                    AOFirebaseApi api) {
        super(context, authHolder, exceptionMapper, applicationLogoutExecutor, userRemovedExecutor);
        this.api = api;
    }

    /**
     * The reply body is ignored: the Completable completes when the server accepts the token. The
     * session values are read when this method is called.
     */
    @Override
    public Completable updatePushMsgDeviceToken(String token) {
        // "A": an Android device.
        return api.storePushToken(mAuthHolder.getToken(), mAuthHolder.getUsername(), mAuthHolder.getDeviceIdentifier(), token, "A")
                .onErrorResumeNext(this::handleSingleRequestHttpError)
                .ignoreElement();
    }
}
