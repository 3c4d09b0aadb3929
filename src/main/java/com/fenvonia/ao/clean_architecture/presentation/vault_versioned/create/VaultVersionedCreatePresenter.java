/*
 * Keeps the arguments from viewCreated and uses them in createClicked, so viewCreated must come
 * first. The upload runs on an IO thread and reports on the main thread, with the blocking loader
 * shown for its whole length. Cancel only navigates back.
 */
package com.fenvonia.ao.clean_architecture.presentation.vault_versioned.create;

import com.fenvonia.ao.clean_architecture.domain.vault.VaultVersionedInteractor;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.utils.PrefsUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Uploads a device file as the new version of a vault file of the picked relationship, with the
 * note the user gives the version.
 */
public class VaultVersionedCreatePresenter extends BasePresenter<VaultVersionedCreateView> {

    private final VaultVersionedInteractor mInteractor;
    private final Router mRouter;
    private VaultVersionedCreateArguments mArguments;

    public VaultVersionedCreatePresenter(VaultVersionedInteractor interactor, Router router) {
        mInteractor = interactor;
        mRouter = router;
    }

    public void viewCreated(VaultVersionedCreateArguments arguments) {
        mArguments = arguments;
        mView.showFileName(arguments.getFileName());
    }

    /**
     * A note that is null, empty or only whitespace is sent as null; otherwise the trimmed text is
     * sent, so "  v2 " becomes "v2".
     */
    public void createClicked(String versionText) {
        // The relationship id is read from preferences at tap time. The new version's id goes to
        // versionCreated and failures go to showErrorMessage. doFinally hides the loader after
        // both success and error.
        mCompositeDisposable.add(mInteractor.uploadVersionedFile(mArguments, PrefsUtils.getPickedRelationshipId(),
                versionText == null || versionText.trim().isEmpty() ? null : versionText.trim())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> mView.showLoading(true))
                .doFinally(() -> mView.hideLoading(true))
                .subscribe(mView::versionCreated, this::showErrorMessage));
    }

    public void cancelClicked() {
        mRouter.navigateBack();
    }
}
