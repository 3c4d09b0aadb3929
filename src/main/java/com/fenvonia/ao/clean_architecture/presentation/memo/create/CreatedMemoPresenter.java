/*
 * Runs the memo editor screen through asynchronous calls that work on the io scheduler and report
 * back on the main thread: prepareMemo obtains the memo id, uploadFiles sends batches of
 * attachments and saveMemo stores subject and HTML body. Shared event subjects keep the attachment
 * list in step with deletions and preview updates made on other screens. The files list holds
 * every attachment the view shows, loaded or pending. waitingFiles holds selections made before
 * the id arrives, and runningUploads counts the batches still in flight. saveClicked does nothing
 * while a batch runs or files still wait.
 */
package com.fenvonia.ao.clean_architecture.presentation.memo.create;

import android.text.TextUtils;

import com.fenvonia.ao.clean_architecture.domain.exceptions.SubscriptionLimitException;
import com.fenvonia.ao.clean_architecture.domain.memo.MemoInteractor;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.UploadFileEvent;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.UploadFileSubscriptionLimitEvent;
import com.fenvonia.ao.clean_architecture.presentation.memo.entities.Memo;
import com.fenvonia.ao.clean_architecture.presentation.preview.PreviewFileActionType;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewFileAction;
import com.fenvonia.ao.eventbus.UpdateFilePreviewEvent;
import com.fenvonia.ao.eventbus.msgevents.MemoUpdateEvent;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.utils.IOUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Writes a new memo or edits one. The memo's id is reserved first; files picked before it arrives
 * wait and are uploaded to it then. Saving waits for running uploads.
 */
public class CreatedMemoPresenter extends BasePresenter<CreateMemoView> {

    private final MemoInteractor interactor;
    private final Router router;
    private final ResourceManager resourceManager;
    private final PublishSubject<PreviewFileAction> previewFileActionSubject;
    private final PublishSubject<UploadFileEvent> uploadFileEventSubject;
    private final PublishSubject<MemoUpdateEvent> memoUpdateEventSubject;
    private final PublishSubject<UpdateFilePreviewEvent> updateFilePreviewEventSubject;

    /**
     * Every attachment the view lists, in display order: existing ones arrive loaded, new
     * selections start unloaded and uploadEnded drops them again if no upload response gives them
     * an id.
     */
    private final ArrayList<FileInfo> files = new ArrayList<>();
    /**
     * Selections made while memoId is still null and preparing has not failed; they move into one
     * upload batch as soon as the id arrives.
     */
    private final ArrayList<FileInfo> waitingFiles = new ArrayList<>();
    private String memoId;
    private String relationId;
    /**
     * Number of upload batches whose stream has neither completed nor failed; save is enabled
     * again only when this falls back to 0.
     */
    private int runningUploads;
    /**
     * Set when prepareMemo fails; from then on new selections go straight to upload instead of
     * waiting for an id.
     */
    private boolean prepareFailed;

    public CreatedMemoPresenter(MemoInteractor interactor, Router router, ResourceManager resourceManager,
                                PublishSubject<PreviewFileAction> previewFileActionSubject,
                                PublishSubject<UploadFileEvent> uploadFileEventSubject,
                                PublishSubject<MemoUpdateEvent> memoUpdateEventSubject,
                                PublishSubject<UpdateFilePreviewEvent> updateFilePreviewEventSubject) {
        this.interactor = interactor;
        this.router = router;
        this.resourceManager = resourceManager;
        this.previewFileActionSubject = previewFileActionSubject;
        this.uploadFileEventSubject = uploadFileEventSubject;
        this.memoUpdateEventSubject = memoUpdateEventSubject;
        this.updateFilePreviewEventSubject = updateFilePreviewEventSubject;
    }

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        // Only the subscription-limit kind of upload event matters here; other events on the
        // shared subject are filtered out.
        mCompositeDisposable.add(uploadFileEventSubject
                .observeOn(AndroidSchedulers.mainThread())
                .filter(event -> event instanceof UploadFileSubscriptionLimitEvent)
                .subscribe(event -> mView.showSubscriptionLimitDialog(), Throwable::printStackTrace));
        mCompositeDisposable.add(previewFileActionSubject
                .observeOn(AndroidSchedulers.mainThread())
                .filter(action -> action.getActionType() == PreviewFileActionType.DELETE_FROM_SERVER)
                .subscribe(action -> {
                    // Removal goes through the iterator because removing from files inside a
                    // for-each loop would throw ConcurrentModificationException; every file with
                    // the deleted id goes, and files still without an id never match.
                    Iterator<FileInfo> iterator = files.iterator();
                    while (iterator.hasNext()) {
                        if (action.getId().equals(iterator.next().id)) iterator.remove();
                    }
                    mView.showAttachments(files);
                }, Throwable::printStackTrace));
        mCompositeDisposable.add(updateFilePreviewEventSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // Every attachment whose id matches gets the new timestamp and the view is
                    // redrawn once per match; with no match nothing is redrawn.
                    for (FileInfo file : files) {
                        if (event.getFileId().equals(file.id)) {
                            file.lastUpdateDataInMillis = event.getLastUpdateDataInMillis();
                            mView.showAttachments(files);
                        }
                    }
                }, Throwable::printStackTrace));
    }

    /** memo is null for a new one; shared text and files fill a new memo. */
    public void viewCreated(Memo memo, String sharedText, List<FileInfo> sharedFiles) {
        // Existing attachments are marked loaded, the same state an uploaded file reaches once its
        // response arrives.
        if (memo != null) {
            // relationId is only set for an existing memo; for a new one it stays null and is
            // passed as null to prepareMemo, uploadFiles and saveMemo.
            relationId = memo.getRelationId();
            mView.showMemo(memo.getSubject(), memo.getMessagePreview());
            for (FileInfo file : memo.getAttachments()) {
                file.setLoaded(true);
                files.add(file);
            }
            mView.showAttachments(files);
        } else if (!TextUtils.isEmpty(sharedText)) {
            // Shared plain text is HTML-encoded so characters such as < and & show literally; a
            // new memo gets no subject.
            mView.showMemo(null, TextUtils.htmlEncode(sharedText));
        }
        if (sharedFiles != null) {
            // On the first call memoId is still null here, so these files go to waitingFiles
            // rather than uploading.
            filesSelected(sharedFiles);
        }
        // An existing memo passes its own relation id and id; a new memo passes null for both.
        mCompositeDisposable.add(interactor.prepareMemo(relationId, memo != null ? memo.getId() : null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(id -> {
                    memoId = id;
                    if (!waitingFiles.isEmpty()) {
                        // The batch is a copy because waitingFiles is cleared right after, while
                        // upload keeps its batch to match responses and for uploadEnded.
                        upload(new ArrayList<>(waitingFiles));
                        waitingFiles.clear();
                    }
                }, throwable -> {
                    // Without a memo id the waiting files are dropped, so they don't block saving.
                    prepareFailed = true;
                    files.removeAll(waitingFiles);
                    waitingFiles.clear();
                    mView.showAttachments(files);
                    showErrorMessage(throwable);
                }));
    }

    public void filesSelected(List<FileInfo> selected) {
        // An empty selection returns before any view refresh or upload.
        if (selected.isEmpty()) return;
        for (FileInfo file : selected) {
            // New files start unloaded; upload marks each one loaded when a response with its name
            // comes back.
            file.setLoaded(false);
            files.add(file);
        }
        mView.showAttachments(files);
        // Once the id is known, or preparing has failed, the selection is uploaded at once as its
        // own batch.
        if (memoId == null && !prepareFailed) {
            waitingFiles.addAll(selected);
        } else {
            upload(new ArrayList<>(selected));
        }
    }

    private void upload(ArrayList<FileInfo> batch) {
        // Counted and save disabled before subscribing, so a save cannot start while this batch is
        // in flight; uploadEnded undoes both.
        runningUploads++;
        mView.setSaveEnabled(false);
        mCompositeDisposable.add(interactor.uploadFiles(FileInfo.obtainPaths(batch), memoId, relationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Each response goes to the first still-unloaded batch file with the same
                    // name, and break stops at one match: with two files named a.jpg, the first
                    // response fills the first file, which is then loaded, so the second response
                    // fills the second.
                    for (FileInfo file : batch) {
                        if (!file.isLoaded() && file.name.equals(response.fileName)) {
                            file.id = response.fileId;
                            file.stream = response.mediaStreamUrl;
                            // Both preview paths come from relationId, memoId and the new file id
                            // and differ only in their last argument.
                            file.previewPath = IOUtils.getConverseFilePreview(relationId, "D", memoId, file.id, "Y", "T");
                            file.largePreviewPath = IOUtils.getConverseFilePreview(relationId, "D", memoId, file.id, "Y", "L");
                            file.setLoaded(true);
                            break;
                        }
                    }
                    mView.showAttachments(files);
                }, throwable -> {
                    // A subscription limit shows the dialog instead of an error message; either
                    // way the batch is then closed out as on completion.
                    if (throwable instanceof SubscriptionLimitException) {
                        mView.showSubscriptionLimitDialog();
                    } else {
                        showErrorMessage(throwable);
                    }
                    uploadEnded(batch);
                }, () -> uploadEnded(batch)));
    }

    /** Files of the batch that got no id are dropped. */
    private void uploadEnded(List<FileInfo> batch) {
        // Only files of this batch are checked: any that no response marked loaded are removed
        // from files, so failed uploads leave the list.
        for (FileInfo file : batch) {
            if (!file.isLoaded()) files.remove(file);
        }
        runningUploads--;
        // Example: two batches running gives runningUploads 2; when the first ends it drops to 1
        // and save stays disabled until the second ends.
        mView.setSaveEnabled(runningUploads == 0);
        mView.showAttachments(files);
    }

    public void saveClicked(String subject, String text) {
        // Returns silently, with no message, while any batch runs or files still wait for the memo
        // id.
        if (runningUploads > 0 || !waitingFiles.isEmpty()) return;
        // The text is HTML-encoded first and only then are newlines turned into <br>: a<b,
        // newline, c becomes a&lt;b<br>c.
        String body = TextUtils.htmlEncode(text).replace("\n", "<br>");
        mView.showLoading(true);
        mCompositeDisposable.add(interactor.saveMemo(relationId, memoId, subject, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    mView.hideLoading(true);
                    // Other subscribers of the shared subject learn of the change before this
                    // screen is left.
                    memoUpdateEventSubject.onNext(new MemoUpdateEvent());
                    router.navigateBack();
                }, throwable -> {
                    // On failure the screen stays open with its text, so save can be pressed
                    // again.
                    mView.hideLoading(true);
                    showErrorMessage(throwable);
                }));
    }
}
