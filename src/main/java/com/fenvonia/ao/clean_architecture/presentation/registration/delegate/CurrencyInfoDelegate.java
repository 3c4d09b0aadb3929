/*
 * Fetches the registration info with the stored token and user name on the io scheduler, and
 * copies its fields into PrefsUtils; nothing else is notified. initCurrency can be called again
 * after onDestroy, because clear leaves the composite usable.
 */
package com.fenvonia.ao.clean_architecture.presentation.registration.delegate;

import android.app.Activity;
import android.util.Log;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.data.net.api.RegistrationApi;
import com.fenvonia.ao.clean_architecture.presentation.di.CompatDIModule;
import com.fenvonia.ao.utils.PrefsUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * For a personal account not yet registered: loads the registration fee (with its currency) and
 * the registration state, which the registration screen shows.
 */
public class CurrencyInfoDelegate {

    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public static CurrencyInfoDelegate init() {
        return new CurrencyInfoDelegate();
    }

    public void initCurrency(Activity activity) {
        CompatDIModule di = AOApplication.getApplication(activity).getCompatDIModule();
        AuthHolder authHolder = di.getAuthHolder();
        mCompositeDisposable.add(di.getRetrofit().create(RegistrationApi.class)
                .getRegistrationInfo(authHolder.getToken(), authHolder.getUsername())
                .subscribeOn(Schedulers.io())
                .subscribe(info -> {
                    // A null field keeps the value saved earlier, so a partial response updates
                    // only what it carries. These writes run on the io thread.
                    if (info.registrationFee != null) PrefsUtils.setRegistrationFee(info.registrationFee);
                    if (info.registrationLevelCode != null) PrefsUtils.setRegistrationLevelCode(info.registrationLevelCode);
                    if (info.skipCreditCardCheckFlag != null) PrefsUtils.setRegistrationSkipCreditCardCheckFlag(info.skipCreditCardCheckFlag);
                }, throwable -> Log.w("CurrencyInfoDelegate", "Registration info not loaded", throwable)));
    }

    public void onDestroy() {
        // Cancels a request that is still pending.
        mCompositeDisposable.clear();
    }
}
