/*
 * Drives a preview screen by keeping the list of preview items and a connectivity flag that the
 * other methods read and change. Once a view is attached, file-preview update events are passed to
 * the view on the Android main thread. Detected screenshots are logged as read accesses through
 * the file interactor, but only while online, and a vault activity event is then published. When a
 * download finishes, the matching item gets its local path and a DOWNLOAD action is pushed onto
 * the shared subject. setItems should run before the lookups, because the constructor starts with
 * an empty list.
 */
package com.fenvonia.ao.clean_architecture.presentation.preview;

import com.fenvonia.ao.clean_architecture.domain.file.FileInteractor;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewFileAction;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewItem;
import com.fenvonia.ao.eventbus.UpdateFilePreviewEvent;
import com.fenvonia.ao.pubnub.PubnubManager;
import com.fenvonia.ao.utils.PrefsUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;

public class PreviewViewerPresenter extends BasePresenter<PreviewViewerView> {

    private final FileInteractor fileInteractor;
    private final PublishSubject<PreviewFileAction> previewFileActionSubject;
    private final Observable<UpdateFilePreviewEvent> observableUpdateFilePreviewEvent;

    /**
     * Starts as true in the constructor, so screenshots are recorded until
     * internetStateChanged(false) is called.
     */
    private boolean isInternetStateConnected;
    private ArrayList<PreviewItem> items;

    public PreviewViewerPresenter(FileInteractor fileInteractor, PublishSubject<PreviewFileAction> previewFileActionSubject,
                                  Observable<UpdateFilePreviewEvent> observableUpdateFilePreviewEvent) {
        this.fileInteractor = fileInteractor;
        this.previewFileActionSubject = previewFileActionSubject;
        this.observableUpdateFilePreviewEvent = observableUpdateFilePreviewEvent;
        this.isInternetStateConnected = true;
        this.items = new ArrayList<>();
    }

    @Override
    protected void onViewAttached() {
        super.onViewAttached();

        // The subscription goes into the base presenter's composite disposable, and observeOn
        // moves delivery to the main thread because the callback touches the view.
        mCompositeDisposable.add(observableUpdateFilePreviewEvent
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updateFilePreviewEvent -> mView.updateItemLastUpdateData(updateFilePreviewEvent.getRelId(), updateFilePreviewEvent.getFileId(),
                        updateFilePreviewEvent.getLastUpdateDataInMillis())));

    }

    public void internetStateChanged(boolean connected) {
        this.isInternetStateConnected = connected;
    }

    public void screenshotDetected(String uri, PreviewItem item) {
        // A null uri or an offline state drops the event without queuing it, so no access record
        // is made for it later.
        if (uri != null && isInternetStateConnected) {
            // Records a read access ("R") for the file, then notifies the vault activity channel
            mCompositeDisposable.add(fileInteractor.storeFileAccessInfo(item.getRelId(), item.getConverseType(), item.getConverseId(), "R", item.getFileId(), item.getFileName())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> {
                                // Runs only after the access record completes, and any failure
                                // from it goes to showErrorMessage instead.
                                PubnubManager.sendVaultEvent("vault_activity", null, PrefsUtils.getPickedRelationshipId(),
                                        PrefsUtils.getUserPersonalName(), PrefsUtils.getPickedRelationshipName());
                            },
                            e -> showErrorMessage(e)));
        }
    }

    public void setItems(ArrayList<PreviewItem> items) {
        this.items = items;
    }

    public void itemRemoved(PreviewItem item) {
        // PreviewItem does not override equals, so this removes only the same instance that was
        // stored and does nothing for an equal-looking copy.
        items.remove(item);
    }

    public boolean isVaultVersionedFileDeleted(String fileId) {
        // Checks only the first item, so the list must be non-empty and that item must have a
        // non-null VaultFileVersioned, which the public PreviewItem constructor leaves unset.
        PreviewItem previewItem = items.get(0);
        return previewItem.getVaultFileVersioned().isVersioned() && previewItem.getVaultFileVersioned().getCurrentFIleId() != null &&
                previewItem.getVaultFileVersioned().getCurrentFIleId().equals(fileId);
    }

    public PreviewItem fileDownloaded(String fileId, String localPath) {
        PreviewItem updatedItem = null;

        for (PreviewItem previewItem : items) {
            // Only the first item with a matching fileId is updated and announced. If no item
            // matches, nothing is emitted and null is returned.
            if (previewItem.getFileId().equals(fileId)) {
                updatedItem = previewItem;
                previewItem.setLocalPath(localPath);

                previewFileActionSubject.onNext(new PreviewFileAction(fileId, localPath, PreviewFileActionType.DOWNLOAD));

                break;
            }
        }
        return updatedItem;
    }
}
