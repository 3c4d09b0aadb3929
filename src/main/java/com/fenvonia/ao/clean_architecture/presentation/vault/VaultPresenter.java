/*
 * Drives the vault screen around a breadcrumb stack, mPath, whose last item is the open folder; an
 * empty stack means the root. loadFiles fetches that folder into mFiles and carries the selection
 * over, and showFilteredFiles applies the search before handing the list to the view.
 * toggleSelection and clearSelection keep mSelectedFiles and the choice mode in step with the
 * bottom-bar animations; animationCompleted is what finally leaves choice mode. Each action finds
 * its files through takeTargets, and flows that wait for a confirm dialog park them in mTargets
 * for the answer callback. Uploads pass through upload (account, count and size checks, then the
 * same-name question) into startUpload, with mPendingUploads holding the rest while a dialog is
 * open.
 */
package com.fenvonia.ao.clean_architecture.presentation.vault;

import android.text.TextUtils;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.auth.entities.PinCodeAction;
import com.fenvonia.ao.clean_architecture.domain.exceptions.AccountInactiveException;
import com.fenvonia.ao.clean_architecture.domain.exceptions.SubscriptionLimitException;
import com.fenvonia.ao.clean_architecture.domain.vault.VaultInteractor;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.UploadFileEvent;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.UploadFileSubscriptionLimitEvent;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.UploadedVaultFileEvent;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewData;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewItem;
import com.fenvonia.ao.clean_architecture.presentation.share.ShareContentBy;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.MovedVaultFileInfo;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFile;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFileClickInfo;
import com.fenvonia.ao.clean_architecture.presentation.vault.utils.FileOptionsUtils;
import com.fenvonia.ao.clean_architecture.presentation.vault.utils.VaultSortType;
import com.fenvonia.ao.clean_architecture.presentation.vault_versioned.create.VaultVersionedCreateArguments;
import com.fenvonia.ao.clean_architecture.presentation.vault_versioned.utils.VaultVersionAction;
import com.fenvonia.ao.eventbus.CancelUploadEvent;
import com.fenvonia.ao.eventbus.UpdateFilePreviewEvent;
import com.fenvonia.ao.io.models.ShareContent;
import com.fenvonia.ao.io.models.VaultPathItem;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.utils.IOUtils;
import com.fenvonia.ao.utils.PrefsUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The vault of one relationship (or of the user's own area): a folder at a time, with search,
 * sort, selection, uploads and the file actions. Files are picked through the system picker and
 * kept in the app's own folders, so only the camera (1005 photo, 1006 video) and the recorder
 * (1004) ask for permissions.
 */
public class VaultPresenter extends BasePresenter<VaultView> {

    private final VaultInteractor mInteractor;
    private final Router mRouter;
    private final ResourceManager mResourceManager;
    /**
     * Handed to the view with every chooser or capture intent; it is never emitted here.
     */
    private final PublishSubject<PinCodeAction> mPinCodeActionSubject;
    private final PublishSubject<CancelUploadEvent> mCancelUploadSubject;
    private final PublishSubject<UploadFileEvent> mUploadFileEventSubject;
    private final PublishSubject<UpdateFilePreviewEvent> mUpdateFilePreviewSubject;
    /**
     * Compared null-safely when upload events arrive, and passed as is to every interactor call.
     */
    private final String mRelId;
    private final boolean isMyArea;
    private final boolean isSelectMode;

    /**
     * Breadcrumb stack: pushed on entering a folder, popped by back, cut by a breadcrumb tap,
     * cleared by home.
     */
    private final ArrayList<VaultPathItem> mPath = new ArrayList<>();
    /**
     * Objects in this list are kept identical to the ones currently shown: loadFiles swaps in the
     * fresh object for each still-selected id, so clearSelection deselects what is on screen.
     */
    private final ArrayList<VaultFile> mSelectedFiles = new ArrayList<>();
    /**
     * Unfiltered contents of the open folder from the last load. Search, delete, preview updates
     * and the same-name check all look here, not at the shown list.
     */
    private List<VaultFile> mFiles = new ArrayList<>();
    /**
     * Files saved for a confirm dialog (remove, rename, attachment). Each confirm callback takes
     * the list and resets it, so it is used at most once. It is also the last fallback of
     * takeTargets.
     */
    private List<VaultFile> mTargets = new ArrayList<>();
    /**
     * Set when a single item's menu opens. takeTargets consumes it, so the next action applies to
     * that item even while others are selected.
     */
    private VaultFile mActionFile;
    private boolean isChoiceMode;
    /**
     * Kept trimmed and lower-cased; an empty query shows every file.
     */
    private String mSearchQuery = "";
    /**
     * Non-null when the screen was opened to receive shared content. It enables the share menu and
     * the upload-from-share button.
     */
    private ShareContent mShareContent;
    /**
     * Temporary camera file. uploadSelectedFiles substitutes it for a null result path and clears
     * it after one use.
     */
    private File mCapturedFile;
    /**
     * While set, the next picked file becomes a new version of this file instead of a plain
     * upload.
     */
    private VaultFile mNewVersionOf;
    /**
     * The picked path, remembered so nonMatchingDialogResultSelected can still build the version
     * arguments after the dialog.
     */
    private String mVersionUploadPath;
    /**
     * Paths that wait while a size-limit or create-version dialog is open. Each answer callback
     * copies and clears them.
     */
    private List<String> mPendingUploads = new ArrayList<>();
    /**
     * Remembered alongside mPendingUploads so the size-limit answer finishes the upload the same
     * way it started.
     */
    private boolean mPendingUploadsFromShare;

    public VaultPresenter(VaultInteractor interactor, Router router, ResourceManager resourceManager,
                          PublishSubject<PinCodeAction> pinCodeActionSubject,
                          PublishSubject<CancelUploadEvent> cancelUploadSubject,
                          PublishSubject<UploadFileEvent> uploadFileEventSubject,
                          PublishSubject<UpdateFilePreviewEvent> updateFilePreviewSubject,
                          String relId, boolean isMyArea, boolean isSelectMode) {
        mInteractor = interactor;
        mRouter = router;
        mResourceManager = resourceManager;
        mPinCodeActionSubject = pinCodeActionSubject;
        mCancelUploadSubject = cancelUploadSubject;
        mUploadFileEventSubject = uploadFileEventSubject;
        mUpdateFilePreviewSubject = updateFilePreviewSubject;
        mRelId = relId;
        this.isMyArea = isMyArea;
        this.isSelectMode = isSelectMode;
    }

    @Override
    protected void onViewAttached() {
        // Reloads only for uploads into this relationship. A subscription-limit event shows the
        // dialog without details.
        mCompositeDisposable.add(mUploadFileEventSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
            if (event instanceof UploadedVaultFileEvent && mRelId != null
                    && mRelId.equals(((UploadedVaultFileEvent) event).getRelId())) {
                loadFiles(false);
            } else if (event instanceof UploadFileSubscriptionLimitEvent) {
                mView.showSubscriptionLimitDialog(null);
            }
        }));
        // Refreshes an item only if it is in the open folder's list; other ids are ignored.
        mCompositeDisposable.add(mUpdateFilePreviewSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
            VaultFile file = findFile(event.getFileId());
            if (file != null) {
                mView.updateClickedItem(file);
            }
        }));
        // Cancelling stops the interactor's upload and hides the blocking loader at once, without
        // waiting for the upload stream to end.
        mCompositeDisposable.add(mCancelUploadSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
            mInteractor.cancelUpload();
            mView.hideLoading(true);
        }));
    }

    public void viewCreated(String folderId, String folderName) {
        // A folder passed in at start becomes the first breadcrumb, so the first load opens it
        // instead of the root. The id must be numeric, or Long.parseLong throws.
        if (folderId != null) {
            VaultPathItem item = new VaultPathItem(Long.parseLong(folderId), folderName != null ? folderName : "");
            mPath.add(item);
            mView.updateNavigationView(item);
        }
        if (isSelectMode) {
            mView.setBottomBarSelectAttachmentModeButtonsVisibility();
        }
        // The own area shows its name without a request. For another relationship, info is
        // fetched, and a failure falls back to showing just the name.
        if (isMyArea) {
            mView.showRelationshipName();
        } else {
            mCompositeDisposable.add(mInteractor.getRelationshipInfo(mRelId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(info -> mView.showRelationshipInfo(info), error -> mView.showRelationshipName()));
        }
        loadFiles(true);
    }

    public void openFromShare(ShareContent shareContent) {
        // Must come before onCreateOptionsMenu for the share menu to appear.
        mShareContent = shareContent;
    }

    public void onCreateOptionsMenu() {
        if (mShareContent != null) {
            mView.showShareMenu();
        }
    }

    public void permissionGranted(int requestCode) {
        // Re-enters the action that asked for the permission, so capture continues once the grant
        // arrives; unknown codes are ignored.
        switch (requestCode) {
            case 1004:
                recordAudioActionClicked();
                break;
            case 1005:
                takePictureActionClicked();
                break;
            case 1006:
                recordVideoActionClicked();
                break;
        }
    }

    public void vaultUpdated() {
        loadFiles(false);
    }

    public void onRefreshCalled() {
        loadFiles(true);
    }

    public void searchChanged(String query) {
        // For example, "  Report " becomes "report"; filtering is redone locally with no reload.
        mSearchQuery = query == null ? "" : query.trim().toLowerCase();
        showFilteredFiles();
    }

    /** The fragment drops one breadcrumb level after every back press, so the path drops one too. */
    public void backPressed() {
        // The selection is cleared first, so the leaving folder's choice mode does not carry over.
        if (isChoiceMode) {
            clearSelection();
        }
        // For example, a path of [A, B] becomes [A] and folder A reloads; an empty path leaves the
        // screen.
        if (mPath.isEmpty()) {
            mView.navigateBack();
        } else {
            mPath.remove(mPath.size() - 1);
            loadFiles(true);
        }
    }

    public void homeNavigationClicked() {
        clearSelection();
        mPath.clear();
        loadFiles(true);
    }

    public void navigationItemClicked(VaultPathItem pathItem) {
        clearSelection();
        // Cuts the path just after the tapped crumb: [A, B, C] with A tapped becomes [A]. An id
        // not in the path leaves it unchanged, but the folder still reloads.
        for (int i = 0; i < mPath.size(); i++) {
            if (mPath.get(i).getFolderId() == pathItem.getFolderId()) {
                mPath.subList(i + 1, mPath.size()).clear();
                break;
            }
        }
        loadFiles(true);
    }

    public void fileClicked(VaultFileClickInfo clickInfo, List<VaultFile> files) {
        VaultFile file = clickInfo.getFile();
        // Order matters: in choice mode every tap toggles, even on a folder. Otherwise folders
        // open, and in select mode files toggle instead of opening a preview.
        if (isChoiceMode) {
            toggleSelection(clickInfo);
        } else if (file.isFolder()) {
            VaultPathItem item = new VaultPathItem(Long.parseLong(file.getId()), file.getName());
            mPath.add(item);
            mView.updateNavigationView(item);
            loadFiles(true);
        } else if (isSelectMode) {
            toggleSelection(clickInfo);
        } else {
            openPreview(file, files);
        }
    }

    public void fileLongClicked(VaultFileClickInfo clickInfo) {
        // In select mode only files can be picked, so a long press on a folder does nothing.
        if (isSelectMode && clickInfo.getFile().isFolder()) {
            return;
        }
        toggleSelection(clickInfo);
    }

    public void fileMoreActionsClicked(VaultFile file) {
        // Remembered so the action chosen next applies to this item alone, whatever is selected.
        mActionFile = file;
        if (file.isFolder()) {
            mView.showFolderActionsDialog();
        } else {
            mView.showFileActionsDialog(!isSelectMode, file.getVersioned() != null && file.getVersioned().isVersioned(),
                    FileOptionsUtils.isSendByEmailVisible());
        }
    }

    public void bottomBarMoreActionsClicked() {
        // Cleared so the chosen action works on the selection. The dialog arguments differ for
        // several, exactly one ("D" folder, "F" file) or nothing selected.
        mActionFile = null;
        if (mSelectedFiles.size() > 1) {
            mView.showBottomBarActionsDialog(null, true, true, mShareContent != null, isSelectMode);
        } else if (mSelectedFiles.size() == 1) {
            mView.showBottomBarActionsDialog(mSelectedFiles.get(0).isFolder() ? "D" : "F", true, false,
                    mShareContent != null, isSelectMode);
        } else {
            mView.showBottomBarActionsDialog(null, false, false, mShareContent != null, isSelectMode);
        }
    }

    /** The bottom bar has slid away: the choice mode ends once nothing is selected. */
    public void animationCompleted() {
        // Nothing happens if files were selected again while the bar was sliding out.
        if (isChoiceMode && mSelectedFiles.isEmpty()) {
            isChoiceMode = false;
            mView.setChoiceMode(false);
        }
    }

    public void attachItemClicked() {
        // A stored account flag of "N" replaces the attach dialog with the inactive-account
        // dialog.
        if ("N".equals(PrefsUtils.getAccountActive())) {
            mView.showAccountInactiveDialog();
        } else {
            mView.showAttachDialog();
        }
    }

    /** Uploads the content shared into the app to the folder open now. */
    public void shareButtonClicked() {
        if (mShareContent == null || mShareContent.getFiles() == null) {
            return;
        }
        // Uploaded with fromShare set, so the same-name question is skipped and the view is told
        // the share is complete instead of reloading.
        List<String> paths = new ArrayList<>(FileInfo.obtainPaths(mShareContent.getFiles()));
        upload(paths, true);
    }

    public void shareClicked() {
        List<VaultFile> targets = takeTargets();
        // Only a single file can be shared; folders and multiple targets are ignored.
        if (targets.size() != 1 || targets.get(0).isFolder()) {
            return;
        }
        VaultFile file = targets.get(0);
        if (file.getLocalPath() != null) {
            share(file);
        } else {
            // Without a local copy, the file is downloaded and its local path looked up. A null
            // path after a finished download counts as a failed download.
            mCompositeDisposable.add(mInteractor.downloadFile(false, file, mRelId)
                    .andThen(mInteractor.getFileLocalPath(file.getId()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(d -> mView.showLoading(true))
                    .doFinally(() -> mView.hideLoading(true))
                    .subscribe(pair -> {
                        // The item is updated with whatever path came back, even null, before the
                        // success check.
                        file.setLocalPath(pair.second);
                        mView.updateDownloadedItem(file);
                        if (pair.second != null) {
                            share(file);
                        } else {
                            mView.showFileDownloadFailed();
                        }
                    }, this::showErrorMessage));
        }
    }

    private void share(VaultFile file) {
        mView.openShareActivity(file);
        // Records an "S" access in the background without waiting; any error is swallowed.
        mCompositeDisposable.add(mInteractor.storeFileAccessInfo("S", file, mRelId)
                .subscribeOn(Schedulers.io())
                .subscribe(() -> { }, error -> { }));
    }

    public void removeFiles() {
        // The parked targets are taken and reset before the request starts, so a repeated confirm
        // sends an empty list.
        List<VaultFile> targets = mTargets;
        mTargets = new ArrayList<>();
        mCompositeDisposable.add(mInteractor.deleteFiles(mRelId, targets)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> mView.showLoading(true))
                .doFinally(() -> mView.hideLoading(true))
                .subscribe(this::filesDeleted, this::showErrorMessage));
    }

    public void removeVersionedFilesConfirmed() {
        List<VaultFile> targets = mTargets;
        mTargets = new ArrayList<>();
        // Same one-shot use of mTargets as removeFiles, through the versioned delete.
        mCompositeDisposable.add(mInteractor.deleteVersionedFiles(targets)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> mView.showLoading(true))
                .doFinally(() -> mView.hideLoading(true))
                .subscribe(this::filesDeleted, this::showErrorMessage));
    }

    private void filesDeleted(List<String> ids) {
        // Only ids found in mFiles are dropped locally and named in the message. For example, ids
        // [a, b] where only a is known as "x.pdf" give the message for "x.pdf", yet both ids go to
        // the view.
        clearSelection();
        List<String> names = new ArrayList<>();
        for (String id : ids) {
            VaultFile file = findFile(id);
            if (file != null) {
                mFiles.remove(file);
                names.add(file.getName());
            }
        }
        mView.deleteFilesFromList(new ArrayList<>(ids));
        mView.showSuccessfullyDeleteMessage(String.format(
                mResourceManager.getLocalizedString(R.string.n_and_vault_successdeleted_msg), TextUtils.join(", ", names)));
        showFilteredFiles();
    }

    public void noActionSelected() {
        // The actions dialog closed without a choice, so neither the item nor the parked targets
        // may leak into a later action.
        mActionFile = null;
        mTargets = new ArrayList<>();
    }

    /** The answer of the create-versioned dialog: create a new version of the same-named file, or upload it as a new file. */
    public void versionedCreateClicked(boolean create, VaultVersionedCreateArguments arguments) {
        // The pending paths are copied and cleared first, so even a null answer drops them.
        List<String> others = new ArrayList<>(mPendingUploads);
        mPendingUploads.clear();
        if (arguments == null) {
            return;
        }
        // Creating a version sends this path to the version screen, and the rest upload as plain
        // files. Otherwise this path goes first and is uploaded as a new file too. The remaining
        // paths are not checked again for other same-named files.
        if (create) {
            mRouter.navigateFromFileInfoToVersionedCreated(arguments);
        } else {
            others.add(0, arguments.getLocalPath());
        }
        if (!others.isEmpty()) {
            startUpload(others, false);
        }
    }

    public void uploadFilesCanceled() {
        mPendingUploads.clear();
        mNewVersionOf = null;
        mCapturedFile = null;
    }

    public void nonMatchingDialogResultSelected(boolean keepOriginalName) {
        // keepOriginalName picks the existing file's name over the picked file's own name (see
        // versionedArguments).
        if (mNewVersionOf != null && mVersionUploadPath != null) {
            mRouter.navigateFromFileInfoToVersionedCreated(versionedArguments(mNewVersionOf, mVersionUploadPath, keepOriginalName));
        }
        mNewVersionOf = null;
    }

    public void selectAsAttachmentConfirmed(boolean sendByEmail, boolean sendByQuickEmail, boolean selectAsAttachment,
                                            boolean sendByMemo) {
        // Checked in this order: attachments return every target, folders included, while the
        // email and memo routes keep files only. mTargets is left as it was.
        if (selectAsAttachment) {
            mView.returnSelectAttachments(toFileInfos(mTargets));
        } else if (sendByEmail || sendByQuickEmail) {
            mRouter.navigateToQuickEmailForForwardMessage(null, null, null, toFileInfos(onlyFiles(mTargets)));
        } else if (sendByMemo) {
            mRouter.navigateToShare(ShareContentBy.MEMO, new ShareContent(toFileInfos(onlyFiles(mTargets)), null));
        }
    }

    /** A relationship was picked for sending the files: the email goes out from it. */
    public void relationForAttachmentSelected(String relId) {
        // The picked relationship is stored before the email screen opens, and the email gets all
        // parked targets.
        PrefsUtils.setPickedRelationshipId(relId);
        mRouter.navigateToQuickEmailForForwardMessage(null, null, null, toFileInfos(mTargets));
    }

    public void showSubscriptionClicked() {
        mRouter.navigateToSubscription();
    }

    /** The user goes on without the files over the size limit. */
    public void uploadFileExcludedExceedLimit() {
        // mPendingUploads holds only the files under the size limit here. They upload at once,
        // without the same-name question.
        List<String> paths = new ArrayList<>(mPendingUploads);
        mPendingUploads.clear();
        startUpload(paths, mPendingUploadsFromShare);
    }

    public void uploadSelectedFiles(List<String> paths) {
        List<String> files = new ArrayList<>();
        for (String path : paths) {
            // A null path is a capture result and stands for the camera file. Paths whose files do
            // not exist are dropped.
            if (path == null && mCapturedFile != null) {
                path = mCapturedFile.getAbsolutePath();
            }
            if (path != null && IOUtils.isFileExists(path)) {
                files.add(path);
            }
        }
        mCapturedFile = null;
        // If no usable file is left, the pending new-version target is dropped too, so the next
        // pick is a plain upload.
        if (files.isEmpty()) {
            mNewVersionOf = null;
            return;
        }
        // A new version uses only the first file, even if more were picked.
        if (mNewVersionOf != null) {
            uploadNewVersion(files.get(0));
        } else {
            upload(files, false);
        }
    }

    private void uploadNewVersion(String path) {
        // The target is captured before the async call because mNewVersionOf is cleared inside
        // some branches.
        VaultFile target = mNewVersionOf;
        mVersionUploadPath = path;
        mCompositeDisposable.add(mInteractor.isUploadFileSupportVersioned(target.getName(), path)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    // A different extension is refused. A matching name goes straight to the
                    // version screen. Any other result keeps mNewVersionOf for the
                    // non-matching-name dialog's answer.
                    if (pair.first == VaultVersionAction.DIFFERENT_EXTENSION) {
                        mNewVersionOf = null;
                        mView.showErrorMessage(mResourceManager.getLocalizedString(R.string.n_incorrect_file_extension));
                    } else if (pair.first == VaultVersionAction.SAME_NAME) {
                        mNewVersionOf = null;
                        mRouter.navigateFromFileInfoToVersionedCreated(versionedArguments(target, path, false));
                    } else {
                        mView.showNonMatchingFilenameDialog();
                    }
                }, this::showErrorMessage));
    }

    private VaultVersionedCreateArguments versionedArguments(VaultFile file, String path, boolean keepOriginalName) {
        // The version goes into the open folder. With keepOriginalName false, it takes the
        // uploaded file's own name from its path.
        return new VaultVersionedCreateArguments(file.getId(), path, currentFolderId(),
                keepOriginalName ? file.getName() : IOUtils.getFileNameFromPath(path));
    }

    /** Checks the account and the size limits, asks about same-named files, then uploads. */
    private void upload(List<String> paths, boolean fromShare) {
        if ("N".equals(PrefsUtils.getAccountActive())) {
            mView.showAccountInactiveDialog();
            return;
        }
        // The count is checked before any size. For example, with a limit of 10, picking 12 files
        // shows the dialog with 10 and 12 and uploads nothing.
        if (paths.size() > PrefsUtils.getNumberOfSFilesLimit()) {
            mView.showUploadInterruptedDialog(mResourceManager.getLocalizedString(R.string.n_number_of_files_limit_title),
                    String.format(mResourceManager.getLocalizedString(R.string.n_number_of_files_limit_body),
                            PrefsUtils.getNumberOfSFilesLimit(), paths.size()));
            return;
        }
        long totalBytes = 0;
        List<String> allowed = new ArrayList<>();
        StringBuilder tooBig = new StringBuilder();
        for (String path : paths) {
            int size = IOUtils.getFileSize(path);
            // Integer division floors to whole megabytes, so 5.9 MB counts as 5. A file passes
            // only when strictly under the limit: with a limit of 10, 9.99 MB passes and 10.0 MB
            // does not.
            int sizeMb = size / 1024 / 1024;
            totalBytes += size;
            if (sizeMb < PrefsUtils.getFileSizeLimitMb()) {
                allowed.add(path);
            } else {
                tooBig.append(IOUtils.getFileNameFromPath(path)).append("\n");
            }
        }
        // The total includes files too big to pass, and it is checked before the per-file dialog,
        // so going over the total stops everything.
        long totalMb = totalBytes / 1024 / 1024;
        if (totalMb > PrefsUtils.getTotalSizeLimit()) {
            mView.showUploadInterruptedDialog(mResourceManager.getLocalizedString(R.string.n_total_size_limit_title),
                    String.format(mResourceManager.getLocalizedString(R.string.n_total_size_limit_body),
                            PrefsUtils.getTotalSizeLimit(), totalMb));
            return;
        }
        if (tooBig.length() > 0) {
            // Only the passing files wait; the dialog lists each excluded name on its own line.
            // Continuing goes through uploadFileExcludedExceedLimit.
            mPendingUploads = allowed;
            mPendingUploadsFromShare = fromShare;
            mView.showFileSizeLimitationIsExceededDialog(mResourceManager.getLocalizedString(R.string.n_file_size_limit_exceeded_title),
                    String.format(mResourceManager.getLocalizedString(R.string.n_file_size_limit_exceeded_body_a),
                            PrefsUtils.getFileSizeLimitMb()) + "\n\n" + tooBig);
            return;
        }
        // Shared content skips this check. Otherwise the first file whose name matches a file in
        // the open folder (ignoring case) stops for the dialog, and all other passing files wait
        // in mPendingUploads.
        if (!fromShare) {
            for (String path : allowed) {
                VaultFile sameNamed = findByName(IOUtils.getFileNameFromPath(path));
                if (sameNamed != null) {
                    mPendingUploads = new ArrayList<>(allowed);
                    mPendingUploads.remove(path);
                    mView.showCreateVersionedDialog(new VaultVersionedCreateArguments(sameNamed.getId(), path,
                            currentFolderId(), sameNamed.getName()));
                    return;
                }
            }
        }
        startUpload(allowed, fromShare);
    }

    private void startUpload(List<String> paths, boolean fromShare) {
        if (paths.isEmpty()) {
            return;
        }
        // toList waits until every file has uploaded, and the blocking loader stays up the whole
        // time.
        mCompositeDisposable.add(mInteractor.uploadFiles(mRelId, currentFolderId(), paths)
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> mView.showLoading(true))
                .doFinally(() -> mView.hideLoading(true))
                .subscribe(uploaded -> {
                    if (fromShare) {
                        mView.shareCompleted();
                    } else {
                        loadFiles(false);
                    }
                }, error -> {
                    if (error instanceof SubscriptionLimitException) {
                        mView.showSubscriptionLimitDialog(((SubscriptionLimitException) error).getDetails());
                    } else if (error instanceof AccountInactiveException) {
                        mView.showAccountInactiveDialog();
                    } else {
                        showErrorMessage(error);
                    }
                    // The folder reloads after any error, so files uploaded before the failure
                    // still appear.
                    loadFiles(false);
                }));
    }

    public void transferToVaultCompleted() {
        clearSelection();
    }

    public void filesWasChanged() {
        loadFiles(false);
    }

    public void renameFileConfirmed(String newName, String oldName) {
        List<VaultFile> targets = mTargets;
        mTargets = new ArrayList<>();
        // The parked targets are consumed even when the rename is skipped. The unchanged check
        // uses the untrimmed text, so " a" against "a" still sends the rename.
        if (targets.size() != 1 || newName == null || newName.trim().isEmpty() || newName.equals(oldName)) {
            return;
        }
        VaultFile file = targets.get(0);
        String name = newName.trim();
        mCompositeDisposable.add(mInteractor.renameFile(mRelId, file, name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> mView.showLoading(true))
                .doFinally(() -> mView.hideLoading(true))
                .subscribe(localPath -> {
                    file.setName(name);
                    // An empty returned path means no local copy, which is stored as null.
                    file.setLocalPath(localPath.isEmpty() ? null : localPath);
                    clearSelection();
                    mView.showSuccessfullyRenameMessage(file.getId(), name);
                }, this::showErrorMessage));
    }

    public void createFolderConfirmed(String folderName) {
        if (folderName == null || folderName.trim().isEmpty()) {
            return;
        }
        // The name is trimmed and the folder goes into the open folder; a null id means the root.
        mCompositeDisposable.add(mInteractor.createFolder(mRelId, currentFolderId(), folderName.trim())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> mView.showLoading(true))
                .doFinally(() -> mView.hideLoading(true))
                .subscribe(folder -> {
                    mView.showSuccessfullyCreateFolderMessage(String.format(
                            mResourceManager.getLocalizedString(R.string.n_vault_folder_created), folder.getName()));
                    loadFiles(false);
                }, this::showErrorMessage));
    }

    public void newSortSelected(int sortType) {
        // Sorting happens in the view's adapter with the matching comparator; mFiles keeps its
        // loaded order.
        mView.sortAdapter(sortType, VaultSortType.comparator(sortType));
    }

    public void activityResultCanceled() {
        // Forgets the camera file and the version target, so the next pick starts plain.
        mCapturedFile = null;
        mNewVersionOf = null;
    }

    public void moveToActionClicked() {
        List<VaultFile> targets = takeTargets();
        if (!targets.isEmpty()) {
            // Each entry records the open folder as its source; the first target's name is passed
            // for display.
            mView.showMoveToActivity(toMoved(targets), targets.get(0).getName());
        }
    }

    public void copyToActionClicked() {
        List<VaultFile> targets = takeTargets();
        if (!targets.isEmpty()) {
            mView.showCopyToActivity(toMoved(targets), targets.get(0).getName());
        }
    }

    public void copyToOtherAreaActionClicked() {
        List<VaultFile> targets = takeTargets();
        if (!targets.isEmpty()) {
            mView.showCopyToOtherAreaActivity(toMoved(targets), targets.get(0).getName());
        }
    }

    public void moveToOtherAreaActionClicked() {
        List<VaultFile> targets = takeTargets();
        if (!targets.isEmpty()) {
            mView.showMoveToOtherAreaActivity(toMoved(targets), targets.get(0).getName());
        }
    }

    /** A current version of a versioned file asks whether its older versions go too. */
    public void removeActionClicked() {
        // Parked for removeFiles or removeVersionedFilesConfirmed, whichever confirm comes back.
        mTargets = takeTargets();
        if (mTargets.isEmpty()) {
            return;
        }
        VaultFile first = mTargets.get(0);
        // Only a single file that is a current version gets the versioned action sheet. Everything
        // else gets the plain dialog, with a name for one item and a count for several.
        if (mTargets.size() == 1 && first.isFile() && first.getVersioned() != null && first.getVersioned().isCurrentVersion()) {
            mView.showDeleteVersionedFileActionSheet();
        } else {
            mView.showRemoveDialog(mTargets.size() == 1
                    ? String.format(mResourceManager.getLocalizedString(R.string.n_vault_delete_item), first.getName())
                    : String.format(mResourceManager.getLocalizedString(R.string.n_vault_delete_items), mTargets.size()));
        }
    }

    public void renameActionClicked() {
        // Parked for renameFileConfirmed; any count but one shows nothing.
        mTargets = takeTargets();
        if (mTargets.size() == 1) {
            mView.showRenameDialog(mTargets.get(0).getId(), mTargets.get(0).getName());
        }
    }

    public void saveActionClicked() {
        List<VaultFile> targets = takeTargets();
        // Only a single file can be saved; folders and multiple targets are ignored.
        if (targets.size() != 1 || targets.get(0).isFolder()) {
            return;
        }
        mView.showSaveDialog(targets.get(0).getId(), targets.get(0).getName());
    }

    public void clearSelectedFilesActionClicked() {
        mActionFile = null;
        clearSelection();
    }

    public void openFileInfoActionClicked() {
        List<VaultFile> targets = takeTargets();
        if (targets.size() == 1) {
            mRouter.navigateFromVaultToFileInfo(targets.get(0).getId(), targets.get(0).isFolder());
        }
    }

    public void removeFromDeviceClicked() {
        List<VaultFile> targets = takeTargets();
        // Needs a local copy. On success the path is cleared and the item redrawn.
        if (targets.size() != 1 || targets.get(0).getLocalPath() == null) {
            return;
        }
        VaultFile file = targets.get(0);
        mCompositeDisposable.add(mInteractor.deleteLocalFile(file.getLocalPath())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    file.setLocalPath(null);
                    mView.updateClickedItem(file);
                }, this::showErrorMessage));
    }

    /** Downloads the file the actions are for; opened afterwards when asked. */
    public void downloadFile(boolean open) {
        List<VaultFile> targets = takeTargets();
        if (targets.size() != 1 || targets.get(0).isFolder()) {
            return;
        }
        VaultFile file = targets.get(0);
        // No loader, only a start message. A null path counts as a failure, and opening uses a
        // FileInfo built from the download.
        mCompositeDisposable.add(mInteractor.downloadFile(false, file, mRelId)
                .andThen(mInteractor.getFileLocalPath(file.getId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> mView.showStartDownloadMessage())
                .subscribe(pair -> {
                    if (pair.second == null) {
                        mView.showFileDownloadFailed();
                        return;
                    }
                    file.setLocalPath(pair.second);
                    mView.updateDownloadedItem(file);
                    mView.showFileDownloadFinished();
                    if (open) {
                        FileInfo info = new FileInfo();
                        info.id = file.getId();
                        info.name = file.getName();
                        info.localPath = pair.second;
                        mView.openFile(info, file.getMimeType());
                    }
                }, error -> {
                    mView.showFileDownloadFailed();
                    showErrorMessage(error);
                }));
    }

    public void versionedHistoryClicked() {
        List<VaultFile> targets = takeTargets();
        if (targets.size() == 1) {
            mRouter.navigateFromVaultToVersionHistory(targets.get(0));
        }
    }

    public void uploadNewVersionClicked() {
        List<VaultFile> targets = takeTargets();
        // The target is set before the chooser opens, so uploadSelectedFiles takes the version
        // route for the result.
        if (targets.size() == 1 && targets.get(0).isFile()) {
            mNewVersionOf = targets.get(0);
            uploadFileActionClicked();
        }
    }

    public void selectAsAttachmentClicked() {
        // Parked for selectAsAttachmentConfirmed. In select mode folders are filtered out and the
        // files return at once.
        mTargets = takeTargets();
        if (mTargets.isEmpty()) {
            return;
        }
        if (isSelectMode) {
            mView.returnSelectAttachments(toFileInfos(onlyFiles(mTargets)));
        } else {
            mView.showSelectAsAttachmentDialog(mResourceManager.getLocalizedString(R.string.n_attachment),
                    mResourceManager.getLocalizedString(R.string.n_vault_send_files_as),
                    FileOptionsUtils.isSendByEmailVisible(), true, false, true);
        }
    }

    public void sendByEmailClicked() {
        // Both email actions follow the same route.
        sendByQuickEmailClicked();
    }

    public void sendByQuickEmailClicked() {
        List<VaultFile> targets = onlyFiles(takeTargets());
        if (!targets.isEmpty()) {
            mRouter.navigateToQuickEmailForForwardMessage(null, null, null, toFileInfos(targets));
        }
    }

    public void sendByMemoClicked() {
        List<VaultFile> targets = onlyFiles(takeTargets());
        if (!targets.isEmpty()) {
            mRouter.navigateToShare(ShareContentBy.MEMO, new ShareContent(toFileInfos(targets), null));
        }
    }

    public void createFolderActionClicked() {
        mView.showCreateFolderDialog();
    }

    public void uploadFileActionClicked() {
        mView.showFileChooserForResult(mPinCodeActionSubject);
    }

    public void recordVideoActionClicked() {
        // Without the permission it is requested, and permissionGranted re-enters here. The temp
        // file is stored before the intent, so a null result path can later be mapped to it.
        if (!mView.isPermissionGranted(1006)) {
            mView.requestPermission(1006);
            return;
        }
        mCompositeDisposable.add(mInteractor.createTempVideoFile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    mCapturedFile = file;
                    mView.sendRecordVideoIntent(file, mPinCodeActionSubject);
                }, this::showErrorMessage));
    }

    public void recordAudioActionClicked() {
        // No temp file is made here; the recording's path comes back in the result.
        if (mView.isPermissionGranted(1004)) {
            mView.sendRecordAudioIntent();
        } else {
            mView.requestPermission(1004);
        }
    }

    public void takePictureActionClicked() {
        // Same flow as video: permission first, then a temp file stored before the intent.
        if (!mView.isPermissionGranted(1005)) {
            mView.requestPermission(1005);
            return;
        }
        mCompositeDisposable.add(mInteractor.createTempPhotoFile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    mCapturedFile = file;
                    mView.sendTakePhotoIntent(file, mPinCodeActionSubject);
                }, this::showErrorMessage));
    }

    private void loadFiles(boolean showProgress) {
        // The folder id is captured at request time and checked when the result arrives, so a
        // response for a folder the user has left is dropped. For example, folder 12 loads while
        // the user goes home, and the result is ignored.
        String folderId = currentFolderId();
        mCompositeDisposable.add(mInteractor.getVaultFiles(mRelId, folderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> {
                    if (showProgress) mView.showLoading(false);
                })
                .doFinally(() -> {
                    // mView is checked because the load can finish after the view has gone.
                    if (mView != null) mView.hideLoading(false);
                })
                .subscribe(files -> {
                    if (folderId == null ? currentFolderId() != null : !folderId.equals(currentFolderId())) {
                        return;
                    }
                    for (VaultFile file : files) {
                        // Preview addresses are set only for files: "T" for the thumbnail field,
                        // "L" for the large preview.
                        if (file.isFile()) {
                            file.setPreviewUrl(IOUtils.getVaultFilePreviewUrl(file.getId(), "T"));
                            file.setPreviewLargePath(IOUtils.getVaultFilePreviewUrl(file.getId(), "L"));
                        }
                        // A reloaded file whose id is selected is marked and replaces the old
                        // object in the selection. Selected ids missing from the new list stay in
                        // mSelectedFiles.
                        VaultFile selected = findSelected(file.getId());
                        if (selected != null) {
                            file.setSelected(true);
                            mSelectedFiles.set(mSelectedFiles.indexOf(selected), file);
                        }
                    }
                    mFiles = files;
                    showFilteredFiles();
                }, this::showErrorMessage));
    }

    private void showFilteredFiles() {
        List<VaultFile> shown = new ArrayList<>();
        for (VaultFile file : mFiles) {
            // Case-insensitive substring match on the name against the already lower-cased query.
            if (mSearchQuery.isEmpty() || file.getName().toLowerCase().contains(mSearchQuery)) {
                shown.add(file);
            }
        }
        mView.showFiles(shown);
        mView.showEmptyState(shown.isEmpty());
    }

    private void openPreview(VaultFile chosen, List<VaultFile> files) {
        ArrayList<PreviewItem> items = new ArrayList<>();
        int position = 0;
        for (VaultFile file : files) {
            // Folders are left out, and the position counts only files, matched by reference. For
            // example, with [folder, a, b] and b chosen, the items are [a, b] and the position is
            // 1; a chosen file not in the list gives 0.
            if (file.isFolder()) continue;
            if (file == chosen) position = items.size();
            PreviewItem item = new PreviewItem(mRelId, file.getId(), file.getName(),
                    IOUtils.getVaultFilePreviewUrl(file.getId(), "T"), null, null, file.getLocalPath(), "F",
                    null, String.valueOf(System.currentTimeMillis()));
            item.setVaultFile(true);
            item.setVaultFileVersioned(file.getVersioned());
            items.add(item);
        }
        // With no files in the list, no preview opens.
        if (!items.isEmpty()) {
            mRouter.navigateFromVaultToPreviewView(new PreviewData(items, String.valueOf(position)));
        }
    }

    private void toggleSelection(VaultFileClickInfo clickInfo) {
        VaultFile file = clickInfo.getFile();
        boolean select = !file.isSelected();
        file.setSelected(select);
        if (select) {
            mSelectedFiles.add(file);
        } else {
            mSelectedFiles.remove(file);
        }
        mView.notifyPressedItemChanged(clickInfo.getPosition());
        // The first selection starts choice mode and slides the bar in. The last deselection
        // slides it out, and choice mode ends later in animationCompleted. Anything in between
        // nods the bar.
        if (select && !isChoiceMode) {
            isChoiceMode = true;
            mView.setChoiceMode(true);
            mView.showFirstItemAnimation(clickInfo);
        } else if (mSelectedFiles.isEmpty()) {
            mView.showEndItemAnimation();
        } else {
            mView.showSecondItemAnimation(clickInfo);
        }
        mView.changeSelectedFilesBarInfo(mSelectedFiles.size());
    }

    private void clearSelection() {
        // Empty means no end animation, so animationCompleted is not triggered from here.
        if (mSelectedFiles.isEmpty()) {
            return;
        }
        for (VaultFile file : mSelectedFiles) {
            file.setSelected(false);
        }
        // A copy goes to the view because the list is cleared right after.
        List<VaultFile> deselected = new ArrayList<>(mSelectedFiles);
        mSelectedFiles.clear();
        mView.updateFilesAfterDeselection(deselected);
        mView.changeSelectedFilesBarInfo(0);
        mView.showEndItemAnimation();
    }

    /** The files an action is for: the one whose actions were opened, else the selected ones. */
    private List<VaultFile> takeTargets() {
        List<VaultFile> targets;
        // An opened item's menu wins, then the selection, then the parked list. mActionFile is
        // consumed on every call, and a single item comes back as an immutable list.
        if (mActionFile != null) {
            targets = Collections.singletonList(mActionFile);
        } else if (!mSelectedFiles.isEmpty()) {
            targets = new ArrayList<>(mSelectedFiles);
        } else {
            targets = mTargets;
        }
        mActionFile = null;
        return targets;
    }

    private String currentFolderId() {
        // Null for the root. Otherwise the last crumb's numeric id as text, used in every
        // folder-scoped call.
        return mPath.isEmpty() ? null : String.valueOf(mPath.get(mPath.size() - 1).getFolderId());
    }

    private VaultFile findFile(String id) {
        for (VaultFile file : mFiles) {
            if (file.getId().equals(id)) return file;
        }
        return null;
    }

    private VaultFile findSelected(String id) {
        for (VaultFile file : mSelectedFiles) {
            if (file.getId().equals(id)) return file;
        }
        return null;
    }

    private VaultFile findByName(String name) {
        for (VaultFile file : mFiles) {
            // Matches files only, ignoring case, and returns the first hit from the open folder's
            // list.
            if (file.isFile() && file.getName().equalsIgnoreCase(name)) return file;
        }
        return null;
    }

    private static List<VaultFile> onlyFiles(List<VaultFile> files) {
        List<VaultFile> result = new ArrayList<>();
        for (VaultFile file : files) {
            if (file.isFile()) result.add(file);
        }
        return result;
    }

    private ArrayList<MovedVaultFileInfo> toMoved(List<VaultFile> files) {
        ArrayList<MovedVaultFileInfo> moved = new ArrayList<>();
        for (VaultFile file : files) {
            // The source folder is always the open folder, for every file.
            moved.add(new MovedVaultFileInfo(file.getId(), currentFolderId()));
        }
        return moved;
    }

    private static ArrayList<FileInfo> toFileInfos(List<VaultFile> files) {
        ArrayList<FileInfo> infos = new ArrayList<>();
        for (VaultFile file : files) {
            FileInfo info = new FileInfo();
            info.id = file.getId();
            info.name = file.getName();
            // Type is "D" for folders and "F" for files, and each entry is flagged as a vault
            // file.
            info.type = file.isFolder() ? "D" : "F";
            info.sizeMB = file.getSizeMB();
            info.parentFolderId = file.getFolderId();
            info.localPath = file.getLocalPath();
            info.setVaultFile(true);
            infos.add(info);
        }
        return infos;
    }
}
