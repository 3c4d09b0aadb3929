/*
 * Holds the file id, the picked relationship id, the last loaded versions, and the version waiting
 * for confirmation. viewCreated must run first: it sets the ids every load uses and subscribes to
 * preview-update events for this file, each of which triggers a reload. A tap opens a preview
 * built from every loaded version. Deletion takes two steps: deleteClicked remembers the row and
 * asks for confirmation, then deleteConfirmed deletes it and either closes the screen or reloads.
 */
package com.fenvonia.ao.clean_architecture.presentation.vault_versioned.list;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.vault.VaultVersionedInteractor;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewData;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewItem;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFile;
import com.fenvonia.ao.eventbus.UpdateFilePreviewEvent;
import com.fenvonia.ao.utils.IOUtils;
import com.fenvonia.ao.utils.PrefsUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * The versions of one vault file, newest first: open one in the preview, delete one.
 */
public class VaultVersionedListPresenter extends BasePresenter<VaultVersionedListView> {

    private final VaultVersionedInteractor mInteractor;
    private final Router mRouter;
    private final ResourceManager mResourceManager;
    /**
     * Shared stream of preview updates; only events whose file id equals mFileId are acted on.
     */
    private final PublishSubject<UpdateFilePreviewEvent> mUpdateFilePreviewSubject;
    private String mFileId;
    private String mRelId;
    /**
     * Replaced on each successful load; the preview list is built from this list.
     */
    private List<VaultFile> mVersions = new ArrayList<>();
    /**
     * Set by deleteClicked and reset to null by deleteConfirmed, so one confirmation deletes at
     * most once.
     */
    private VaultFile mToDelete;

    public VaultVersionedListPresenter(VaultVersionedInteractor interactor, Router router, ResourceManager resourceManager,
                                       PublishSubject<UpdateFilePreviewEvent> updateFilePreviewSubject) {
        mInteractor = interactor;
        mRouter = router;
        mResourceManager = resourceManager;
        mUpdateFilePreviewSubject = updateFilePreviewSubject;
    }

    public void viewCreated(String fileId) {
        mFileId = fileId;
        // Read once here; later changes of the picked relationship do not affect this screen.
        mRelId = PrefsUtils.getPickedRelationshipId();
        // Reloads on the main thread when a preview update for this file arrives. mFileId is the
        // receiver of equals, so an event with a null id is simply skipped.
        mCompositeDisposable.add(mUpdateFilePreviewSubject.observeOn(AndroidSchedulers.mainThread())
                .filter(event -> mFileId.equals(event.getFileId()))
                .subscribe(event -> loadVersions()));
    }

    /** Loads the versions; the screen calls it each time it comes to the front. */
    public void refresh() {
        loadVersions();
    }

    private void loadVersions() {
        mCompositeDisposable.add(mInteractor.getFileVersions(mRelId, mFileId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> mView.showLoading(false))
                .doFinally(() -> mView.hideLoading(false))
                .subscribe(versions -> {
                    mVersions = versions;
                    mView.showVersions(versions);
                }, this::showErrorMessage));
    }

    public void versionClicked(VaultFile version) {
        ArrayList<PreviewItem> items = new ArrayList<>();
        for (VaultFile file : mVersions) {
            // Each version gets its own preview URL and a fresh timestamp string. The tapped
            // version's position in mVersions becomes the start index; for example, tapping the
            // third loaded version opens the preview at "2".
            PreviewItem item = new PreviewItem(mRelId, file.getId(), file.getName(), IOUtils.getVaultFilePreviewUrl(file.getId(), "T"),
                    null, null, file.getLocalPath(), "F", null, String.valueOf(System.currentTimeMillis()));
            item.setVaultFile(true);
            item.setVaultFileVersioned(file.getVersioned());
            items.add(item);
        }
        mRouter.navigateFromVersionHistoryToPreviewView(new PreviewData(items, String.valueOf(mVersions.indexOf(version))));
    }

    public void deleteClicked(VaultFile version) {
        mToDelete = version;
        // A version without versioning info is shown as number 1 in the message.
        mView.showDeleteVersionDialog(String.format(mResourceManager.getLocalizedString(R.string.n_vault_delete_version),
                version.getVersioned() != null ? version.getVersioned().getNumber() : 1));
    }

    public void deleteConfirmed() {
        VaultFile version = mToDelete;
        // Cleared before the asynchronous delete starts, so a second confirmation arriving
        // meanwhile finds null and returns.
        mToDelete = null;
        if (version == null) {
            return;
        }
        mCompositeDisposable.add(mInteractor.deleteVersion(version)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> mView.showLoading(true))
                .doFinally(() -> mView.hideLoading(true))
                .subscribe(() -> {
                    // Deleting the current version, or a file that is not versioned, leaves
                    // nothing of the file for this screen, so it closes. Deleting an older version
                    // keeps the screen open, shows a success message and reloads the list.
                    if (version.getVersioned() == null || version.getVersioned().isCurrentVersion()) {
                        mView.closeAfterAllDeleted();
                    } else {
                        mView.showSucceededMessage(String.format(
                                mResourceManager.getLocalizedString(R.string.n_and_vault_successdeleted_msg), version.getName()));
                        loadVersions();
                    }
                }, this::showErrorMessage));
    }
}
