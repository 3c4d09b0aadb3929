/*
 * Loads the terms each time viewCreated is called and shows them, with a loading indicator shown
 * around the request.
 */
package com.fenvonia.ao.clean_architecture.presentation.terms;

import com.fenvonia.ao.clean_architecture.domain.terms.TermsInteractor;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.eventbus.userevents.UserLoginEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the terms text; during a login with the credentials of that login, else with the session's.
 */
public class TermsPresenter extends BasePresenter<TermsView> {

    private final TermsInteractor mTermsInteractor;
    private final UserLoginEvent mLoginEvent;

    public TermsPresenter(TermsInteractor termsInteractor, UserLoginEvent loginEvent) {
        mTermsInteractor = termsInteractor;
        mLoginEvent = loginEvent;
    }

    public void viewCreated() {
        // The request runs on the io scheduler and its result reaches the view on the main thread.
        // doOnEvent hides the loading indicator on both success and error, before the terms or the
        // error message are shown.
        mCompositeDisposable.add(mTermsInteractor.getTerms(mLoginEvent)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mView.showLoading(true))
                .doOnEvent((terms, error) -> mView.hideLoading(true))
                .subscribe(terms -> mView.showTerms(terms), this::showErrorMessage));
    }
}
