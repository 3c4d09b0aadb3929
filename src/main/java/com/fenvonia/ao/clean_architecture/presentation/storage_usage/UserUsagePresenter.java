/*
 * Loads usage numbers from the interactor off the main thread and turns them into display strings
 * for UserUsageView, converting megabyte counts of 1024 or more to gigabytes. Two flags steer
 * errors and reloads. isDataOutdated stays true until a load succeeds. isFirstDataLoad is cleared
 * once the first load ends, whether it succeeds or fails, and only after that does reconnection
 * trigger a reload.
 */
package com.fenvonia.ao.clean_architecture.presentation.storage_usage;

import android.util.Pair;

import com.fenvonia.ao.clean_architecture.domain.exceptions.NoInternetException;
import com.fenvonia.ao.clean_architecture.domain.storage_usage.UserUsageInteractor;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.storage_usage.entities.UserUsage;
import com.fenvonia.ao.utils.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class UserUsagePresenter extends BasePresenter<UserUsageView> {

    private final UserUsageInteractor interactor;
    private final ResourceManager resourceManager;

    private boolean isDataOutdated;
    private boolean isFirstDataLoad;

    public UserUsagePresenter(UserUsageInteractor interactor, ResourceManager resourceManager) {
        super();
        this.interactor = interactor;
        this.resourceManager = resourceManager;
        this.isDataOutdated = true;
        this.isFirstDataLoad = true;
    }

    public void viewCreated() {
        loadUserUsage();
    }

    private void loadUserUsage() {
        // Shown before subscribing; doAfterTerminate hides it after either success or error.
        mView.showLoading(true);
        mCompositeDisposable.add(interactor
                .getUserUsage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(() -> mView.hideLoading(true))
                .subscribe(
                        userUsage -> {
                            mView.showEmptyState(false);
                            loadUserUsage(userUsage);
                            isDataOutdated = false;
                            if (isFirstDataLoad) {
                                isFirstDataLoad = false;
                            }
                        },
                        error -> {
                            handleErrors(error);
                        }
                ));
    }

    private void loadUserUsage(UserUsage userUsage) {
        mView.setFilesStored(userUsage.getFilesStored());
        mView.setEmailSent(userUsage.getEmailSent());
        mView.setEmailReceived(userUsage.getEmailReceived());
        mView.setNotesMade(userUsage.getNotesMade());

        Pair<String, String> storageUsed = composeStorageInfo(userUsage.getStorageUsedMb());
        mView.setStorageUsed(storageUsed.first, storageUsed.second);

        // The allowance is shown only when Utils.isPersonalCompany is true. Otherwise, or when the
        // allowance is not plain digits, the gauge is drawn with max equal to used, which fills
        // the ring.
        if (Utils.isPersonalCompany()) {
            Pair<String, String> storageAllowance = composeStorageInfo(userUsage.getStorageAllowanceMb());
            if (storageAllowance == null) {
                mView.setStorageAllowanceVisibility(false);

                mView.setStorageUsageDiagram(Integer.parseInt(userUsage.getStorageUsedMb()), Integer.parseInt(userUsage.getStorageUsedMb()));
            } else {
                mView.setStorageAllowanceVisibility(true);
                mView.setStorageAllowance(storageAllowance.first, storageAllowance.second);

                // Example: used "512" and allowance "2048" show "512" MB, fill a quarter of the
                // gauge and display "of 2.00GB".
                mView.setStorageUsageDiagram(Integer.parseInt(userUsage.getStorageUsedMb()), Integer.parseInt(userUsage.getStorageAllowanceMb()));
            }
        } else {
            mView.setStorageAllowanceVisibility(false);
            mView.setStorageUsageDiagram(Integer.parseInt(userUsage.getStorageUsedMb()), Integer.parseInt(userUsage.getStorageUsedMb()));
        }
    }

    private Pair<String, String> composeStorageInfo(String storageUsageMb) {
        // Only non-empty, all-digit strings are converted; anything else yields null.
        if (!storageUsageMb.matches("[0-9]+")) {
            return null;
        }

        int storageInMb = Integer.parseInt(storageUsageMb);

        // Integer division tests for at least 1024 MB. For example, "1536" gives 1.5 and is shown
        // as "1.50" GB (formatted with the default locale), while "1023" stays "1023" MB.
        if (storageInMb / 1024 > 0) {
            double storageInGb = storageInMb / 1024.0;
            return new Pair<>(String.format("%.2f", storageInGb), "GB");
        } else {
            return new Pair<>(storageUsageMb, "MB");
        }
    }

    private void handleErrors(Throwable e) {
        // The empty state replaces the screen only for a no-internet error that comes before any
        // successful load; after one, the old figures stay and only the error message appears.
        if (e instanceof NoInternetException && isDataOutdated) {
            mView.showEmptyState(true);
        }
        showErrorMessage(e);

        if (isFirstDataLoad) {
            isFirstDataLoad = false;
        }
    }

    public void onRefresh() {
        loadUserUsage();
    }

    public void internetStateConnected() {
        // Skipped until the first load has ended, so a reconnection during the first request
        // starts no second one.
        if (!isFirstDataLoad) {
            loadUserUsage();
        }
    }
}
