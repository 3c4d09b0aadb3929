/*
 * Fetches the user's registration info with the stored token and user name, then copies it into
 * the app settings through PrefsUtils. The fetch runs only on subscription, and the settings are
 * written before the Completable completes. Errors go to the base class's completable handler.
 */
package com.fenvonia.ao.clean_architecture.data.registration;

import android.content.Context;

import com.fenvonia.ao.clean_architecture.data.BaseHttpRepository;
import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.data.net.ExceptionMapper;
import com.fenvonia.ao.clean_architecture.data.net.api.RegistrationApi;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.UserRemovedExecutor;
import com.fenvonia.ao.utils.PrefsUtils;

import io.reactivex.Completable;

public class RegistrationRepositoryImpl extends BaseHttpRepository implements RegistrationRepository {

    private final RegistrationApi api;

    public RegistrationRepositoryImpl(Context context,
                                      AuthHolder authHolder,
                                      ExceptionMapper exceptionMapper,
                                      ApplicationLogoutExecutor applicationLogoutExecutor,
                                      UserRemovedExecutor userRemovedExecutor,
                                      RegistrationApi api) {
        super(context, authHolder, exceptionMapper, applicationLogoutExecutor, userRemovedExecutor);
        this.api = api;
    }

    @Override
    public Completable loadRegistrationInfo() {
        // The token and user name are read when the method is called, not when it is subscribed.
        return api.getRegistrationInfo(mAuthHolder.getToken(), mAuthHolder.getUsername())
                .doOnSuccess(info -> {
                    // Each field is saved only when present, so a field missing from the response
                    // keeps the previous setting; the response's sku is not saved here.
                    if (info.registrationLevelCode != null) PrefsUtils.setRegistrationLevelCode(info.registrationLevelCode);
                    if (info.registrationFee != null) PrefsUtils.setRegistrationFee(info.registrationFee);
                    if (info.skipCreditCardCheckFlag != null) PrefsUtils.setRegistrationSkipCreditCardCheckFlag(info.skipCreditCardCheckFlag);
                })
                .ignoreElement()
                .onErrorResumeNext(this::handleCompletableRequestHttpError);
    }
}
