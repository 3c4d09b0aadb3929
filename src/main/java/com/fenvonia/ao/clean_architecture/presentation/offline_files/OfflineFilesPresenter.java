/*
 * Loads the device's offline files through OfflineFilesInteractor on the io scheduler and keeps
 * the last result in mFiles for building previews. Removal takes two calls in order: removeClicked
 * remembers the file and asks for confirmation, then removeConfirmed deletes its local copy and
 * posts a REMOVE_FROM_DEVICE action on the shared preview subject. Because this presenter reloads
 * on every preview action and every deleted message, that post also refreshes its own list.
 */
package com.fenvonia.ao.clean_architecture.presentation.offline_files;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.offline_files.OfflineFilesInteractor;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.offline_files.entity.OfflineFile;
import com.fenvonia.ao.clean_architecture.presentation.preview.PreviewFileActionType;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewData;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewFileAction;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewItem;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFileVersioned;
import com.fenvonia.ao.eventbus.msgevents.MessageDeletedEvent;
import com.fenvonia.ao.utils.PrefsUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * The files kept on the device: opened in the preview, removed from the device one by one. The
 * list follows removals made elsewhere (preview, deleted messages).
 */
public class OfflineFilesPresenter extends BasePresenter<OfflineFilesView> {

    private final ResourceManager mResourceManager;
    private final OfflineFilesInteractor mInteractor;
    private final Router mRouter;
    private final PublishSubject<PreviewFileAction> mPreviewFileActionSubject;
    private final PublishSubject<MessageDeletedEvent> mMessageDeletedSubject;
    /**
     * Replaced whole by each successful load; fileClicked builds the preview pages from it, so the
     * pages follow the list as last shown.
     */
    private List<OfflineFile> mFiles = new ArrayList<>();
    /**
     * The file waiting for the user's confirmation; a later removeClicked replaces it, and
     * removeConfirmed clears it.
     */
    private OfflineFile mToRemove;

    public OfflineFilesPresenter(ResourceManager resourceManager, OfflineFilesInteractor interactor, Router router,
                                 PublishSubject<PreviewFileAction> previewFileActionSubject,
                                 PublishSubject<MessageDeletedEvent> messageDeletedSubject) {
        mResourceManager = resourceManager;
        mInteractor = interactor;
        mRouter = router;
        mPreviewFileActionSubject = previewFileActionSubject;
        mMessageDeletedSubject = messageDeletedSubject;
    }

    @Override
    protected void onViewAttached() {
        // Any preview action, whatever its type, triggers a full reload.
        mCompositeDisposable.add(mPreviewFileActionSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(action -> loadFiles()));
        mCompositeDisposable.add(mMessageDeletedSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> loadFiles()));
    }

    /**
     * Each call adds a new request; on failure mFiles and the view keep their previous state.
     */
    public void loadFiles() {
        mCompositeDisposable.add(mInteractor.getOfflineFiles()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(files -> {
                    mFiles = files;
                    mView.showFiles(files);
                    mView.showEmptyState(files.isEmpty());
                }, this::showErrorMessage));
    }

    public void fileClicked(OfflineFile chosen) {
        ArrayList<PreviewItem> items = new ArrayList<>();
        // Every preview item gets the currently picked relationship id from preferences, whichever
        // file it is.
        String relId = PrefsUtils.getPickedRelationshipId();
        for (OfflineFile file : mFiles) {
            PreviewItem item = new PreviewItem(relId, file.getId(), file.getName(), null, null, null, file.getLocalPath(), "F",
                    file.getLocalPath(), null);
            item.setVaultFileVersioned(new VaultFileVersioned("N", null, 0, null));
            items.add(item);
        }
        // The start page is the chosen file's index in mFiles, as a string: the third file gives
        // "2". If indexOf finds no equal item it returns -1, which Math.max turns into 0, so the
        // preview opens on the first file.
        mRouter.navigateFromOfflineFilesToPreviewView(new PreviewData(items, String.valueOf(Math.max(0, mFiles.indexOf(chosen)))));
    }

    public void removeClicked(OfflineFile file) {
        mToRemove = file;
        // The file name fills the placeholder of the localized question.
        mView.showRemoveDialog(String.format(mResourceManager.getLocalizedString(R.string.offline_files_remove_question),
                file.getName()));
    }

    public void removeConfirmed() {
        // Taken and cleared before the request, so a second confirmation without a new
        // removeClicked stops at the null check.
        OfflineFile file = mToRemove;
        mToRemove = null;
        if (file == null) {
            return;
        }
        // Only the local copy at getLocalPath is removed; on success the message shows first, then
        // the action is posted.
        mCompositeDisposable.add(mInteractor.removeFromDevice(file.getLocalPath())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    mView.showSucceededMessage(mResourceManager.getLocalizedString(R.string.offline_files_removed));
                    mPreviewFileActionSubject.onNext(new PreviewFileAction(file.getId(), file.getLocalPath(),
                            PreviewFileActionType.REMOVE_FROM_DEVICE));
                }, this::showErrorMessage));
    }
}
