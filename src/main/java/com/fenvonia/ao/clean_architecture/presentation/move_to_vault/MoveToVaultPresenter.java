/*
 * Keeps the relation and converse ids given by viewCreated. When moveClicked gets a non-empty
 * choice, it sends the chosen files' ids to transferConverseFileToVault on the io scheduler.
 * Loading shows while the request lives; success toasts and closes the screen, and failure goes to
 * showErrorMessage.
 */
package com.fenvonia.ao.clean_architecture.presentation.move_to_vault;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.move_to_vault.MoveToVaultInteractor;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.io.models.vault.FileInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies the chosen attachments of an email or chat into the relationship's vault.
 */
public class MoveToVaultPresenter extends BasePresenter<MoveToVaultView> {

    private final ResourceManager mResourceManager;
    private final MoveToVaultInteractor mInteractor;
    /**
     * Set by viewCreated and read only by moveClicked, so viewCreated must run first.
     */
    private String mRelId;
    private String mConverseType;
    private String mConverseId;

    public MoveToVaultPresenter(ResourceManager resourceManager, MoveToVaultInteractor interactor) {
        mResourceManager = resourceManager;
        mInteractor = interactor;
    }

    public void viewCreated(String relId, String converseType, String converseId, List<FileInfo> files) {
        mRelId = relId;
        mConverseType = converseType;
        mConverseId = converseId;
        mView.showFiles(files);
    }

    public void moveClicked(List<FileInfo> chosen) {
        // No request is made for an empty choice; the user is told to pick files instead.
        if (chosen.isEmpty()) {
            mView.showErrorMessage(mResourceManager.getLocalizedString(R.string.move_to_vault_choose_files));
            return;
        }
        mCompositeDisposable.add(mInteractor.transferConverseFileToVault(mRelId, mConverseType, mConverseId,
                FileInfo.obtainIds(new ArrayList<>(chosen)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> mView.showLoading(true))
                .doFinally(() -> mView.hideLoading(true))
                .subscribe(() -> {
                    // The message is shown before closeScreen, which finishes the activity.
                    mView.showSucceededMessage(mResourceManager.getLocalizedString(R.string.n_and_vault_successmoved_msg));
                    mView.closeScreen();
                }, this::showErrorMessage));
    }
}
