/*
 * Drives the subscription screen's data. On viewCreated it loads the plan options and, once they
 * arrive, the current plan; while a view is attached, every emission of the shared event subject
 * reloads the current plan. Purchases passed to subscriptionUpdated and cancel requests go to the
 * interactor on the io scheduler, and their results reach the view on the main thread. All work is
 * added to mCompositeDisposable from BasePresenter. Purchase and cancel failures open a support
 * dialog naming the store, while load failures go to handleError.
 */
package com.fenvonia.ao.clean_architecture.presentation.subscription;

import android.util.Pair;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.subscription.SubscriptionInteractor;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.eventbus.SubscriptionEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;

/**
 * The plans and the current one come from the server; store purchases go to the server, which
 * checks them with the store before it changes the plan.
 */
public class SubscriptionDelegatePresenter extends BasePresenter<SubscriptionDelegateView> {

    private final ResourceManager mResourceManager;
    private final SubscriptionInteractor mInteractor;
    /**
     * Shared with whatever posts subscription events; each emission triggers a reload of the
     * current plan.
     */
    private final PublishSubject<SubscriptionEvent> mSubscriptionEventSubject;
    /**
     * Starts true, so cancelling is allowed until a disconnect is reported; only
     * cancelSubscription reads it.
     */
    private boolean mInternetConnected = true;
    /**
     * Null until setUserId is called; once set, subscriptionUpdated sends purchases as KINDLE
     * instead of ANDROID.
     */
    private String mAmazonUserId;

    public SubscriptionDelegatePresenter(ResourceManager resourceManager, SubscriptionInteractor interactor,
                                         PublishSubject<SubscriptionEvent> subscriptionEventSubject) {
        mResourceManager = resourceManager;
        mInteractor = interactor;
        mSubscriptionEventSubject = subscriptionEventSubject;
    }

    @Override
    protected void onViewAttached() {
        // The server refused something for the plan's limits: the plan is shown as it now stands.
        mCompositeDisposable.add(mSubscriptionEventSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> loadCurrentSubscription()));
    }

    public void viewCreated() {
        getAvailableSubscriptionOptions();
    }

    public void internetConnectedStateChanged(boolean connected) {
        mInternetConnected = connected;
    }

    /** The options come first, then the current plan, which shows them. */
    public void getAvailableSubscriptionOptions() {
        mCompositeDisposable.add(mInteractor.getSubscriptionOptions()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(options -> {
                    mView.setSubscriptionOptions(options);
                    // Runs only after the options are set, so the view already has the plans when
                    // the current one comes back.
                    loadCurrentSubscription();
                }, this::handleError));
    }

    private void loadCurrentSubscription() {
        mCompositeDisposable.add(mInteractor.getCurrentSubscription()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscription -> {
                    mView.setCurrentSubscription(subscription);
                    mView.updateSubscriptionComment();
                }, this::handleError));
    }

    /** Amazon reports its user; purchases are then Amazon receipts. */
    public void setUserId(String userId) {
        mAmazonUserId = userId;
    }

    public void subscriptionUpdated(ArrayList<Pair<String, String>> purchases) {
        // toString on an enum without an override gives its name, e.g. "KINDLE", and valueOf below
        // turns that name back into the constant to get its display name, e.g. "Amazon".
        String platform = (mAmazonUserId != null ? PlatformIndType.KINDLE : PlatformIndType.ANDROID).toString();
        // concatMapSingle sends the purchases one at a time in list order, and the first failure
        // stops the rest. lastOrError keeps only the last server answer, so with purchases [p1,
        // p2] the view shows the plan returned for p2. An empty list ends in an error that opens
        // the support dialog.
        mCompositeDisposable.add(Observable.fromIterable(purchases)
                .concatMapSingle(purchase -> mInteractor.updateSubscription(platform, purchase.first, purchase.second))
                .lastOrError()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mView.showLoading(true))
                .doOnEvent((subscription, error) -> mView.hideLoading(true))
                .subscribe(subscription -> {
                    mView.setCurrentSubscription(subscription);
                    mView.updateSubscriptionComment();
                }, error -> mView.showSupportUserDialog(errorText(error), PlatformIndType.valueOf(platform).getPlatform())));
    }

    /**
     * platform must be a PlatformIndType constant name, because the error path looks it up with
     * valueOf.
     */
    public void cancelSubscription(String platform) {
        if (!mInternetConnected) {
            mView.showNoInternetError();
            return;
        }
        mCompositeDisposable.add(mInteractor.cancelSubscription(platform)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mView.showLoading(true))
                .doOnEvent((subscription, error) -> mView.hideLoading(true))
                .subscribe(subscription -> {
                    mView.setCurrentSubscription(subscription);
                    // The view gets the server's returned plan and is also told the user is now on
                    // the free plan.
                    mView.setFreeSubscription();
                    mView.updateSubscriptionComment();
                }, error -> mView.showSupportUserDialog(errorText(error), PlatformIndType.valueOf(platform).getPlatform())));
    }

    /**
     * Prefers the error's own message; a null message falls back to the localized update-failed
     * text.
     */
    private String errorText(Throwable error) {
        return error.getMessage() != null ? error.getMessage()
                : mResourceManager.getLocalizedString(R.string.subscription_update_failed);
    }

    private void handleError(Throwable error) {
        mView.hideLoading(true);
        showErrorMessage(error);
    }
}
