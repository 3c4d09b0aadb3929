/*
 * Loads registration info through the interactor on the io scheduler and shows the result on the
 * main thread. The level code and fee are read from PrefsUtils once loading completes. A load runs
 * when the view is created, on each user-info event after attach, and after the registration page
 * reports completion.
 */
package com.fenvonia.ao.clean_architecture.presentation.registration;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.registration.RegistrationInteractor;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.eventbus.userevents.UserInfoEvent;
import com.fenvonia.ao.utils.PrefsUtils;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

/**
 * The registration state of a personal account: level "N" is not registered yet and may open the
 * registration page with its fee; what the server says after the page counts.
 */
public class RegistrationPresenter extends BasePresenter<RegistrationView> {

    private final ResourceManager mResourceManager;
    private final Router mRouter;
    private final RegistrationInteractor mInteractor;
    private final PublishSubject<UserInfoEvent> mUserInfoEventSubject;

    public RegistrationPresenter(ResourceManager resourceManager, Router router, RegistrationInteractor interactor,
                                 PublishSubject<UserInfoEvent> userInfoEventSubject) {
        mResourceManager = resourceManager;
        mRouter = router;
        mInteractor = interactor;
        mUserInfoEventSubject = userInfoEventSubject;
    }

    @Override
    protected void onViewAttached() {
        // Each event triggers a reload; the subscription lives in mCompositeDisposable and ends
        // with it.
        mCompositeDisposable.add(mUserInfoEventSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> load(mInteractor.loadRegistrationInfo())));
    }

    public void viewCreated() {
        load(mInteractor.loadRegistrationInfo());
    }

    public void registerNowClicked() {
        mRouter.navigateToRegistrationNow();
    }

    public void registrationPageClosed(boolean completed) {
        // A page closed without completion leaves the shown state unchanged.
        if (completed) {
            load(mInteractor.refreshRegistration());
        }
    }

    private void load(Completable loading) {
        // doOnEvent runs on both completion and error, so the loading indicator is hidden either
        // way before the result or the error is shown.
        mCompositeDisposable.add(loading
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mView.showLoading(true))
                .doOnEvent(error -> mView.hideLoading(true))
                .subscribe(this::showRegistration, this::showErrorMessage));
    }

    private void showRegistration() {
        // Any code other than "N", null included, counts as registered. Example: "N" gives the fee
        // text, formatted with PrefsUtils.getRegistrationFee, and a visible button; any other code
        // gives the done text and hides the button.
        boolean isRegistered = !"N".equals(PrefsUtils.getRegistrationLevelCode());
        mView.showRegistration(isRegistered ? mResourceManager.getLocalizedString(R.string.registration_done)
                : String.format(mResourceManager.getLocalizedString(R.string.registration_fee_info), PrefsUtils.getRegistrationFee()),
                !isRegistered);
    }
}
