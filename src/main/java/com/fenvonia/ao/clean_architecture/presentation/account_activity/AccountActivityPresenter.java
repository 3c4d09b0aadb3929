/*
 * Loads the latest account activity through the interactor on an io thread and drives the view on
 * the main thread. isDataLoaded records whether a non-empty list has been shown; before that,
 * empty results, errors and disconnects show the empty state, and afterwards they leave the list
 * in place. Loading starts only from a connected state or pull-to-refresh, since viewCreated does
 * nothing.
 */
package com.fenvonia.ao.clean_architecture.presentation.account_activity;

import com.fenvonia.ao.clean_architecture.domain.account_activity.AccountActivityInteractor;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.clean_architecture.presentation.account_activity.entity.AccountActivity;
import com.fenvonia.ao.clean_architecture.presentation.account_activity.entity.AccountActivityItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class AccountActivityPresenter extends BasePresenter<AccountActivityView> {

    /**
     * Becomes true only after the first non-empty result and is never reset.
     */
    private boolean isDataLoaded;
    private AccountActivityInteractor interactor;

    public AccountActivityPresenter(AccountActivityInteractor interactor) {
        this.interactor = interactor;
    }

    /**
     * Only the first connection loads; reconnects after data has been shown do nothing.
     */
    public void internetStateConnected() {
        if (!isDataLoaded) {
            mView.showLoading(false);
            mView.showEmptyState(false);
            loadActivityData(false);
        }
    }


    private void loadActivityData(boolean isSilentLoading) {
        mCompositeDisposable.add(
                interactor.getLatestUserActivity()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(accountActivity -> handleLoadedActivity(accountActivity, isSilentLoading),
                                this::handleErrors)
        );
    }

    private void handleLoadedActivity(AccountActivity accountActivity, boolean isSilentLoading) {

        List<AccountActivityItem> activityList = accountActivity.getActivities();

        mView.hideLoading(false);

        // Once data is loaded, an empty result takes the else branch, so the adapter receives an
        // empty list instead of the empty state.
        if (!isDataLoaded && activityList.size() == 0) {
            mView.showEmptyState(true);
            mView.hideActivityList();
        } else {
            mView.showEmptyState(false);
            // Example: first load gives isDataLoaded false, so true; a refresh gives
            // isSilentLoading true, so true; false only when a non-silent load finishes after
            // another load has set isDataLoaded.
            mView.showActivityList(activityList, accountActivity.getCurrentIPAddress(),
                    !isDataLoaded || isSilentLoading);
            isDataLoaded = true;
        }
    }

    /**
     * After data is loaded the list stays on screen; the error message is shown in every case.
     */
    private void handleErrors(Throwable throwable) {
        if (!isDataLoaded) {
            showOfflineState();
        }
        showErrorMessage(throwable);
    }

    public void onRefresh() {
        loadActivityData(true);
    }

    public void internetStateDisconnected() {
        showOfflineState();
    }

    /**
     * hideLoading also ends any swipe-refresh spinner, so a failed refresh before the first load
     * does not leave it spinning.
     */
    private void showOfflineState() {
        if (!isDataLoaded) {
            mView.showEmptyState(true);
            mView.hideLoading(false);
        }
    }

    public void viewCreated() {

    }

}
