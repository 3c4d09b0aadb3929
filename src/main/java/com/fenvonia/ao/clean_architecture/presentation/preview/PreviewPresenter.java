/*
 * Drives a file preview screen. viewCreated copies the PreviewItem and its entry-point flags,
 * attaches the transfer delegate, starts an async first-download query and chooses a view layout
 * from the local path and MIME type. Layout display, playback and downloads are gated by runtime
 * permissions; when one is missing the view requests it, and permissionGranted re-enters the
 * matching method. Delete, remove-from-device and download calls run on the io scheduler, deliver
 * results on the main thread, are added to mCompositeDisposable and report outcomes through the
 * shared PublishSubject. Menu visibility is derived from the same flags, the user's vault access
 * type and the stored connectivity flag.
 */
package com.fenvonia.ao.clean_architecture.presentation.preview;

import android.content.Intent;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.preview.PreviewInteractor;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewFileAction;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewItem;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewPresenterArguments;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFile;
import com.fenvonia.ao.clean_architecture.presentation.vault.utils.FileOptionsUtils;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.ui.delegate.LoadMediaUrlDelegate;
import com.fenvonia.ao.ui.delegate.TransferFilesToVaultDelegate;
import com.fenvonia.ao.utils.IOUtils;
import com.fenvonia.ao.utils.MimeTypes;
import com.fenvonia.ao.utils.UserController;
import com.fenvonia.ao.utils.mimetype.MimeType;
import com.fenvonia.ao.utils.mimetype.MimeTypeResolver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * mView comes from BasePresenter and is dereferenced without a null check everywhere except
 * internetStateChanged, so the other methods expect an attached view.
 */
public class PreviewPresenter extends BasePresenter<PreviewView> {

    private final PreviewInteractor mInteractor;
    private final ResourceManager mResourceManager;
    /**
     * Assigned only in viewCreated; setInitialMenuVisibility reads it, so that method must not run
     * before viewCreated.
     */
    private UserController mUserController;

    /**
     * Set in viewCreated and later mutated: updateLayout fills in its preview path, and
     * removeFromDeviceClicked clears its local and preview paths. Most public methods read it, so
     * viewCreated must come first.
     */
    private PreviewItem mItem;

    private boolean isOpenFromEmail;
    private boolean isOpenFromChat;
    /**
     * Defaults to false, is forced to true by viewCreated and is then updated by
     * internetStateChanged; it gates removeClicked and the enabling of the download and delete
     * buttons.
     */
    private boolean isInternetStateConnected;
    /**
     * Reset to false in viewCreated, then overwritten by the async isPreviewDownloadedFirstTime
     * result and set to true once downloadPreviewFinished has recorded the first download, which
     * stops that method from recording again.
     */
    private boolean isPubNubNeed;
    private boolean isOpenFromManagedOfflineFiles;
    private boolean isOpenFromQuickEmail;
    private boolean isOpenFromVersionHistory;
    private boolean isOpenFromVault;
    private boolean isOpenFromFileInfo;
    private boolean isOpenFromVersionedCreated;
    private boolean isOpenFromMemo;
    private boolean isOpenFromShare;

    /**
     * Shared with the caller that built this presenter; each delete or remove outcome is pushed
     * here as a PreviewFileAction carrying the file id and an action type.
     */
    private PublishSubject<PreviewFileAction> mPublishSubjectPreviewFileAction;
    /**
     * Supplied through setLoadMediaUrlDelegate, not the constructor; the play methods and
     * onViewDetached dereference it, so it must be set before they run.
     */
    private LoadMediaUrlDelegate mLoadMediaUrlDelegate;
    private Router router;

    /**
     * Supplied and attached in viewCreated; onViewDetached detaches it, so viewCreated must have
     * run first.
     */
    private TransferFilesToVaultDelegate mTransferFilesToVaultDelegate;

    /**
     * Only the long-lived collaborators are injected here; the user controller and both delegates
     * arrive later through viewCreated and setLoadMediaUrlDelegate.
     */
    public PreviewPresenter(ResourceManager resourceManager,
                            PreviewInteractor interactor,
                            PublishSubject<PreviewFileAction> publishSubjectPreviewFileAction,
                            Router router) {
        this.mInteractor = interactor;
        this.mResourceManager = resourceManager;
        this.mPublishSubjectPreviewFileAction = publishSubjectPreviewFileAction;
        this.router = router;
    }

    @Override
    protected void onViewDetached() {
        super.onViewDetached();
        // Both delegates are detached together, mirroring the onAttach calls made in viewCreated
        // and setLoadMediaUrlDelegate.
        mTransferFilesToVaultDelegate.onDetach();
        mLoadMediaUrlDelegate.onDetach();
    }

    public void setLoadMediaUrlDelegate(LoadMediaUrlDelegate loadMediaUrlDelegate) {
        this.mLoadMediaUrlDelegate = loadMediaUrlDelegate;
        // The delegate is attached as soon as it is handed over, so one onAttach call is paired
        // with each setter call.
        loadMediaUrlDelegate.onAttach();
    }

    public void viewCreated(PreviewPresenterArguments previewItem,
                            UserController userController,
                            TransferFilesToVaultDelegate transferFilesToVaultDelegate) {
        mItem = previewItem.getPreviewItem();
        mTransferFilesToVaultDelegate = transferFilesToVaultDelegate;
        mTransferFilesToVaultDelegate.onAttach();
        // Connectivity is assumed until internetStateChanged reports otherwise.
        isInternetStateConnected = true;
        isPubNubNeed = false;
        mUserController = userController;
        isOpenFromEmail = previewItem.isOpenFromEmail();
        isOpenFromChat = previewItem.isOpenFromChat();
        isOpenFromManagedOfflineFiles = previewItem.isOpenFromManagedOfflineFiles();
        isOpenFromQuickEmail = previewItem.isOpenFromQuickEmail();
        isOpenFromVersionHistory = previewItem.isOpenFromVersionHistory();
        isOpenFromVault = previewItem.isOpenFromVault();
        isOpenFromFileInfo = previewItem.isOpenFromFileInfo();
        isOpenFromVersionedCreated = previewItem.isOpenFromVersionedCreated();
        isOpenFromMemo = previewItem.isOpenFromMemo();
        isOpenFromShare = previewItem.isOpenFromShare();
        // For items opened from a newly created version the first-download query is skipped, so
        // isPubNubNeed stays false.
        if (!isOpenFromVersionedCreated) {
            getPreviewInfo();
        }
        mView.setPreviewName(previewItem.getPreviewItem().getFileName());
        composeLayout(previewItem.getPreviewItem().getLocalPath(),
                previewItem.getPreviewItem().getMimeType());
    }

    //sets up the views depending on localPath and mimeType
    private void composeLayout(String localPath, MimeType mimeType) {
        // Without a local copy, audio gets the audio layout and every other type gets the image
        // layout with a server thumbnail; the offline icon is hidden. With a local copy, say a
        // PDF, the type-specific layout is chosen and the offline icon shows unless the item comes
        // from a newly created version.
        if (localPath == null) {
            if (MimeTypeResolver.isAudio(mimeType)) {
                mView.setViewVisibilityForAudio();
            } else {
                mView.setViewVisibilityForImage(true);
                mView.displayPreviewThumbnail(mItem.getPreviewThumbnailUrl(),
                        mItem.getLastUpdateDataInMillis());
            }
            mView.setOfflineFileIconVisible(false);
        } else {
            refreshViewVisibility(mimeType);
            if (isOpenFromVersionedCreated) {
                mView.setOfflineFileIconVisible(false);
            } else {
                mView.setOfflineFileIconVisible(true);
            }
        }
    }

    /**
     * The checks run in a fixed order and stop at the first match; any type matching none of them,
     * unsupported ones included, falls back to the image layout.
     */
    private void refreshViewVisibility(MimeType mimeType) {
        if (MimeTypeResolver.isAudio(mimeType)) {
            mView.setViewVisibilityForAudio();
        } else if (MimeTypeResolver.isPdf(mimeType)) {
            mView.setViewVisibilityForPdf();
        } else if (MimeTypeResolver.isHtml(mimeType)) {
            mView.setViewVisibilityForHtml();
        } else if (MimeTypeResolver.isVideo(mimeType)) {
            mView.setViewVisibilityForVideo(true);
        } else if (MimeTypeResolver.isTxt(mimeType)) {
            mView.setViewVisibilityForTxt();
        } else {
            mView.setViewVisibilityForImage(true);
        }
    }

    /**
     * The Boolean result is written straight into isPubNubNeed on the main thread; a failure
     * leaves the flag unchanged and goes to showErrorMessage.
     */
    private void getPreviewInfo() {
        mCompositeDisposable.add(
                mInteractor.isPreviewDownloadedFirstTime(mItem.getFileId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(isFirstTime -> isPubNubNeed = isFirstTime,
                                this::showErrorMessage)
        );
    }

    /**
     * Without permission 1013 it only asks for it, and permissionGranted calls this method again
     * once granted. With a local copy, images, PDF, HTML and text are rendered from the device,
     * and other non-audio types get a server preview.
     */
    public void updateLayout() {
        if (mView.isPermissionGranted(1013)) {
            if (mItem.getLocalPath() != null) {
                if (MimeTypeResolver.isImage(mItem.getMimeType())) {
                    mView.displayLocalFilePreview(mItem.getLocalPath());
                } else if (MimeTypeResolver.isPdf(mItem.getMimeType())) {
                    mView.displayPdf();
                } else if (MimeTypeResolver.isHtml(mItem.getMimeType())) {
                    mView.displayHtml();
                } else if (MimeTypeResolver.isTxt(mItem.getMimeType())) {
                    mView.displayTxt();
                } else if (!MimeTypeResolver.isAudio(mItem.getMimeType())) {
                    // A converse preview URL is used only when both converse type and id are
                    // present; otherwise the vault preview URL for the file id is used. In this
                    // branch the path is rebuilt on every call.
                    if (mItem.getConverseType() != null && mItem.getConverseId() != null) {
                        mItem.setPreviewPath(IOUtils.getConverseFilePreview(mItem.getRelId(), mItem.getConverseType(), mItem.getConverseId(), mItem.getFileId(), "Y", "L"));
                    } else {
                        mItem.setPreviewPath(IOUtils.getVaultFilePreviewUrl(mItem.getFileId(), "L"));
                    }
                    // The Boolean passed to displayPreview is true only for video; the other
                    // arguments are identical.
                    if (MimeTypeResolver.isVideo(mItem.getMimeType())) {
                        mView.displayPreview(mItem.getPreviewPath(), mItem.getPreviewThumbnailUrl(), true, mItem.getLastUpdateDataInMillis());
                    } else {
                        mView.displayPreview(mItem.getPreviewPath(), mItem.getPreviewThumbnailUrl(), false, mItem.getLastUpdateDataInMillis());
                    }
                }
                if (isOpenFromVersionedCreated) {
                    mView.setOfflineFileIconVisible(false);
                } else {
                    mView.setOfflineFileIconVisible(true);
                }
            } else {
                // Audio shows no preview here. For other types the preview path is built only when
                // still null, so a path set earlier, for example by a previous call, is reused.
                if (!MimeTypeResolver.isAudio(mItem.getMimeType())) {
                    if (mItem.getPreviewPath() == null) {
                        if (mItem.getConverseType() != null && mItem.getConverseId() != null) {
                            mItem.setPreviewPath(IOUtils.getConverseFilePreview(mItem.getRelId(), mItem.getConverseType(), mItem.getConverseId(), mItem.getFileId(), "Y", "L"));
                        } else {
                            mItem.setPreviewPath(IOUtils.getVaultFilePreviewUrl(mItem.getFileId(), "L"));
                        }
                    }
                    if (MimeTypeResolver.isVideo(mItem.getMimeType())) {
                        mView.displayPreview(mItem.getPreviewPath(), mItem.getPreviewThumbnailUrl(), true, mItem.getLastUpdateDataInMillis());
                    } else {
                        mView.displayPreview(mItem.getPreviewPath(), mItem.getPreviewThumbnailUrl(), false, mItem.getLastUpdateDataInMillis());
                    }
                }
                // With no local copy, there is no offline file to signal.
                mView.setOfflineFileIconVisible(false);
            }
        } else {
            mView.requestPermission(1013);
        }
    }

    // request codes: 1008 audio, 1013 preview layout, 1014 download, 1015 video
    public void permissionGranted(int requestCode) {
        switch (requestCode) {
            case 1008:
                playAudioSelected();
                break;
            case 1013:
                updateLayout();
                break;
            case 1014:
                downloadFile(true);
                break;
            case 1015:
                playVideoSelected();
                break;
        }
    }

    /**
     * For a local copy only unsupported types add a message (argument true). Without one, text,
     * PDF and HTML add the text-file message and unsupported types add the message with false.
     * When offline, the download and delete buttons are disabled afterwards.
     */
    public void previewDownloaded() {
        if (mItem.getLocalPath() != null) {
            if (MimeTypeResolver.isUnsupported(mItem.getMimeType())) {
                mView.addInfoMessageForUnsupportedFile(true);
            }
        } else if (MimeTypeResolver.isTxt(mItem.getMimeType()) || MimeTypeResolver.isPdf(mItem.getMimeType()) || MimeTypeResolver.isHtml(mItem.getMimeType())) {
            mView.addInfoMessageForTextFile();
        } else if (MimeTypeResolver.isUnsupported(mItem.getMimeType())) {
            mView.addInfoMessageForUnsupportedFile(false);
        }
        if (!isInternetStateConnected) {
            mView.setDownloadButtonEnabled(false);
            mView.setDeleteButtonEnabled(false);
        }
    }

    /**
     * Fallback when the server preview fails. If a local copy exists and no preview path was ever
     * set, the file is shown from the device instead. A missing permission is requested, but its
     * grant runs updateLayout, not this method.
     */
    public void previewDownloadFailed() {
        if (mItem.getLocalPath() != null && mItem.getPreviewPath() == null) {
            if (mView.isPermissionGranted(1013)) {
                if (MimeTypeResolver.isImage(mItem.getMimeType())) {
                    mView.displayLocalFilePreview(mItem.getLocalPath());
                } else if (MimeTypeResolver.isPdf(mItem.getMimeType())) {
                    mView.displayPdf();
                } else if (MimeTypeResolver.isHtml(mItem.getMimeType())) {
                    mView.displayHtml();
                } else if (MimeTypeResolver.isTxt(mItem.getMimeType())) {
                    mView.displayTxt();
                } else if (MimeTypeResolver.isUnsupported(mItem.getMimeType())) {
                    mView.addInfoMessageForUnsupportedFile(true);
                } else if (MimeTypeResolver.isVideo(mItem.getMimeType())) {
                    // The first argument of setEnablePlayButton separates video (true) from audio
                    // (false), as the local branches show.
                    mView.setEnablePlayButton(true, true);
                } else if (MimeTypeResolver.isAudio(mItem.getMimeType())) {
                    mView.setEnablePlayButton(false, true);
                }
            } else {
                mView.requestPermission(1013);
            }
        } else {
            // Without a usable local copy, audio passes false as the second argument, unlike the
            // local branch. Video passes connectivity to its layout. Other supported types offer a
            // refresh whose message depends on connectivity.
            if (MimeTypeResolver.isAudio(mItem.getMimeType())) {
                mView.setEnablePlayButton(false, false);
            } else if (MimeTypeResolver.isVideo(mItem.getMimeType())) {
                mView.setViewVisibilityForVideo(isInternetStateConnected);
                mView.setEnablePlayButton(true, true);
            } else if (MimeTypeResolver.isUnsupported(mItem.getMimeType())) {
                mView.addInfoMessageForUnsupportedFile(false);
            } else {
                mView.showRefreshPreviewMessage(true, isInternetStateConnected);
            }
        }
    }

    /**
     * A local copy is opened directly. Otherwise the method returns early if the delegate already
     * has media loaded. It then builds a FileInfo from the item id and name, and either asks the
     * delegate to resolve an audio stream URL using the record status or opens the stream URL
     * already known.
     */
    public void playAudioSelected() {
        if (mView.isPermissionGranted(1008)) {
            if (mItem.getLocalPath() != null) {
                IOUtils.openFile(mView.context(), mItem.getFileName(), mItem.getLocalPath(), mItem.getMimeType());
            } else {
                if (mLoadMediaUrlDelegate.isMediaLoaded()) {
                    return;
                }
                FileInfo info = new FileInfo();
                info.id = mItem.getFileId();
                info.name = mItem.getFileName();
                if (mItem.getStreamUrl() == null) {
                    info.setRecordFileStatus(mItem.getRecordFileStatus());
                    mLoadMediaUrlDelegate.startLoadMediaStreamUrl(info, MimeTypes.AUDIO, true);
                } else {
                    info.stream = mItem.getStreamUrl();
                    mLoadMediaUrlDelegate.openFile(info);
                }
            }
        } else {
            mView.requestPermission(1008);
        }

    }

    /**
     * Same flow as playAudioSelected, but it uses permission code 1015 and asks the delegate for a
     * video stream.
     */
    public void playVideoSelected() {
        if (mView.isPermissionGranted(1015)) {
            if (mItem.getLocalPath() != null) {
                IOUtils.openFile(mView.context(), mItem.getFileName(), mItem.getLocalPath(), mItem.getMimeType());
            } else {
                if (mLoadMediaUrlDelegate.isMediaLoaded()) {
                    return;
                }
                FileInfo info = new FileInfo();
                info.id = mItem.getFileId();
                info.name = mItem.getFileName();
                if (mItem.getStreamUrl() == null) {
                    info.setRecordFileStatus(mItem.getRecordFileStatus());
                    mLoadMediaUrlDelegate.startLoadMediaStreamUrl(info, MimeTypes.VIDEO, true);
                } else {
                    info.stream = mItem.getStreamUrl();
                    mLoadMediaUrlDelegate.openFile(info);
                }
            }
        } else {
            mView.requestPermission(1015);
        }
    }

    /**
     * Gated by permission 1014. Because permissionGranted always passes true, a retry after a
     * grant runs with forPlay true whatever the original argument was. Items opened from file info
     * are first checked with canFileBeDownloaded; false shows a localized error instead of
     * downloading.
     */
    public void downloadFile(boolean forPlay) {
        if (mView.isPermissionGranted(1014)) {
            if (!isOpenFromFileInfo) {
                downloadFileInternal(forPlay);
            } else {
                mCompositeDisposable.add(
                        mInteractor.canFileBeDownloaded(mItem.getConverseType(), mItem.getConverseId(), mItem.getFileId())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(canFileBeDownloaded -> {
                                    if (canFileBeDownloaded) {
                                        downloadFileInternal(forPlay);
                                    } else {
                                        mView.showErrorMessage(mResourceManager.getLocalizedString(R.string.msg_file_can_not_be_downloaded));
                                    }
                                }, this::showErrorMessage)
                );
            }
        } else {
            mView.requestPermission(1014);
        }

    }

    private void downloadFileInternal(boolean forPlay) {
        // The content URI built from the file id is passed to the interactor as a string.
        String fileUriString = String.valueOf(AoContract.FileAccessLogContract.buildVaultFileUri(mItem.getFileId()));
        // The start message appears on subscription, before the work finishes. Completion needs no
        // handling here, and errors go to showErrorMessage.
        mCompositeDisposable.add(
                mInteractor.downloadFile(forPlay, fileUriString, mItem.getRelId(), mItem.getConverseType(), mItem.getConverseId(), mItem.getFileName(), mItem.getFileId(), mItem.isESignReceiverFile())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(disposable -> mView.showStartDownloadMessage())
                        .subscribe(() -> {
                                },
                                this::showErrorMessage)
        );
    }

    /**
     * The flag is stored even with no view attached, so later calls such as removeClicked see the
     * current state. Reconnecting also hides the refresh message; losing the connection leaves
     * that message as it is.
     */
    public void internetStateChanged(boolean isConnected) {
        isInternetStateConnected = isConnected;
        if (mView != null) {
            if (isConnected) {
                mView.setDownloadButtonEnabled(true);
                mView.setDeleteButtonEnabled(true);
                mView.showRefreshPreviewMessage(false, isConnected);
            } else {
                mView.setDownloadButtonEnabled(false);
                mView.setDeleteButtonEnabled(false);
            }
        }
    }

    /**
     * A null converse type is what marks a vault file here; mItem.isVaultFile(), used in
     * removeFilesConfirmed, is a separate flag.
     */
    public boolean isVaultFile() {
        return mItem.getConverseType() == null;
    }

    public boolean isEmailFile() {
        // Needs both converse type "E" and an email entry point; isChatFile applies the same rule
        // with "T" and the chat entry point.
        return mItem.getConverseType() != null && mItem.getConverseType().equals("E") && isOpenFromEmail;
    }

    public boolean isChatFile() {
        return mItem.getConverseType() != null && mItem.getConverseType().equals("T") && isOpenFromChat;
    }

    public boolean isUnsupportedFile() {
        return MimeTypeResolver.isUnsupported(mItem.getMimeType());
    }

    public boolean isManagedOfflineFiles() {
        return isOpenFromManagedOfflineFiles;
    }

    /**
     * Branches are tried in order. A vault file at a previous version goes through the versioned
     * delete without removing history. Email items already flagged as vault files make no server
     * call: the screen refreshes and DELETE_FROM_SERVER is emitted. All other items use
     * deleteFile.
     */
    public void removeFilesConfirmed() {
        if (isVaultFile() && mItem.getVaultFileVersioned().isPreviousVersion()) {
            deleteVaultVersionedFile(composeVaultFile(), false);
        } else if (isEmailFile() || isOpenFromQuickEmail) {
            if (mItem.isVaultFile()) {
                mView.refreshActivity();
                mPublishSubjectPreviewFileAction.onNext(new PreviewFileAction(mItem.getFileId(), null, PreviewFileActionType.DELETE_FROM_SERVER));
            } else {
                deleteFile();
            }
        } else {
            deleteFile();
        }
    }

    /**
     * The loading indicator is shown on subscription and hidden on both success and error. Only
     * success refreshes the screen and emits DELETE_FROM_SERVER.
     */
    private void deleteFile() {
        mCompositeDisposable.add(
                mInteractor.deleteFile(mItem.getFileId(), mItem.getPreviewPath(), mItem.getConverseType(), mItem.getConverseId(), mItem.getLocalPath(), isEmailFile(), isOpenFromQuickEmail)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(disposable -> mView.showLoading(true))
                        .subscribe(result -> {
                            mView.hideLoading(true);
                            mView.refreshActivity();
                            mPublishSubjectPreviewFileAction.onNext(new PreviewFileAction(mItem.getFileId(), null, PreviewFileActionType.DELETE_FROM_SERVER));
                        }, error -> {
                            mView.hideLoading(true);
                            showErrorMessage(error);
                        })
        );
    }

    /**
     * Entry point for the versioned-delete dialog; the argument carries the user's choice of
     * whether the whole history is removed too.
     */
    public void deleteVaultVersionedFileConfirm(boolean deleteAllHistory) {
        deleteVaultVersionedFile(composeVaultFile(), deleteAllHistory);
    }

    private VaultFile composeVaultFile() {
        // The fourth constructor argument is passed as null; local path and name are copied
        // afterwards through setters.
        VaultFile vaultFile = new VaultFile(
                mItem.getFileId(),
                mItem.getItemType(),
                mItem.getMimeType(),
                null,
                mItem.getVaultFileVersioned()
        );
        vaultFile.setLocalPath(mItem.getLocalPath());
        vaultFile.setName(mItem.getFileName());
        return vaultFile;
    }

    /**
     * doOnEvent hides the loading indicator whether the call succeeds or fails. Only a current
     * version opened from version history gets a special outcome: with full history it emits
     * DELETE_VERSION_HISTORY and finishes the screen, and without it it refreshes and emits
     * DELETE_CURRENT_VERSION. Every other case refreshes and emits DELETE_FROM_SERVER.
     */
    private void deleteVaultVersionedFile(VaultFile vaultFile, boolean deleteVersionHistory) {
        mCompositeDisposable.add(
                mInteractor.deleteVersionedFile(vaultFile, deleteVersionHistory)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnEvent((deleted, error) -> mView.hideLoading(true))
                        .doOnSubscribe(disposable -> mView.showLoading(true))
                        .subscribe(deleted -> {
                            if (vaultFile.getVersioned().isCurrentVersion() && isOpenFromVersionHistory) {
                                if (deleteVersionHistory) {
                                    mPublishSubjectPreviewFileAction.onNext(new PreviewFileAction(mItem.getFileId(), null, PreviewFileActionType.DELETE_VERSION_HISTORY));
                                    mView.finishActivityAfterDeleteVersionHistory();
                                } else {
                                    mView.refreshActivity();
                                    mPublishSubjectPreviewFileAction.onNext(new PreviewFileAction(mItem.getFileId(), null, PreviewFileActionType.DELETE_CURRENT_VERSION));
                                }
                            } else {
                                mView.refreshActivity();
                                mPublishSubjectPreviewFileAction.onNext(new PreviewFileAction(mItem.getFileId(), null, PreviewFileActionType.DELETE_FROM_SERVER));
                            }
                        }, this::showErrorMessage)
        );
    }

    public void removeClicked() {
        // When offline nothing happens, so no dialog opens.
        if (isInternetStateConnected) {
            if (isVaultFile() ||
                    (isOpenFromVault && isOpenFromFileInfo) ||
                    (isOpenFromVault && isOpenFromVersionHistory)) {
                // Only the current version gets the versioned dialog; a previous version falls
                // through to the plain dialog, and removeFilesConfirmed then routes it to the
                // versioned delete.
                if (mItem.getVaultFileVersioned().isCurrentVersion()) {
                    mView.showDeleteVersionedFileDialog();
                    return;
                }
            }
            mView.showRemoveDialog("Delete selected file?");
        }
    }

    public void shareClicked() {
        mView.openShareActivity();
    }

    public void moveToVaultClicked() {
        FileInfo fileInfo = new FileInfo();
        fileInfo.id = mItem.getFileId();
        fileInfo.name = mItem.getFileName();
        // The single FileInfo is placed in a new ArrayList, giving a mutable list rather than the
        // immutable singleton list.
        ArrayList<FileInfo> fileInfos = new ArrayList<>(Collections.singletonList(fileInfo));
        mTransferFilesToVaultDelegate.setMsgType("T");
        mTransferFilesToVaultDelegate.setConverseId(mItem.getConverseId());
        // The delegate's answer returns through moveToVaultConfirmed, which forwards the activity
        // result back to it.
        mTransferFilesToVaultDelegate.transferToVault(fileInfos, 103);
    }

    public void openFileClicked(String fileName, String filePath, MimeType mimeType) {
        mView.openFile(fileName, filePath, mimeType);
    }

    public void moveToVaultConfirmed(int requestCode, int resultCode, Intent data) {
        mTransferFilesToVaultDelegate.onActivityResult(requestCode, resultCode, data);
    }

    public void downloadPreviewFinished() {
        // Records the first preview download only once per item: it is skipped when isPubNubNeed
        // is already true or when the file is stored locally. On completion the view is told and
        // the flag is set, so later calls do nothing.
        if (!isPubNubNeed && mItem.getLocalPath() == null) {
            mCompositeDisposable.add(
                    mInteractor.setPreviewDownloadedFirstTime(mItem.getFileId())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(() -> {
                                mView.setIsPubNubNeed();
                                isPubNubNeed = true;
                            }, this::showErrorMessage)
            );
        }
    }

    /**
     * Acts only when an image preview can be built and a local copy exists; otherwise the menu
     * stays as setInitialMenuVisibility left it. The open-in item is only ever shown here, never
     * hidden.
     */
    public void refreshMenuVisibility(boolean supportToCreateImagePreviewByGlide, boolean supportToCreateVideoPreviewByGlide) {
        if (supportToCreateImagePreviewByGlide && mItem.getLocalPath() != null) {
            mView.setDownloadMenuItemVisible(false);
            mView.setRemoveFromDeviceMenuItemVisible(true);

            if (FileOptionsUtils.isShareVisible()) {
                mView.setShareMenuItemVisible(true);
            } else {
                mView.setShareMenuItemVisible(false);
            }
            if (supportToCreateVideoPreviewByGlide && !isUnsupportedFile()) {
                mView.setOpenInMenuItemVisible(true);
            }
        }
    }

    /**
     * Every item is reset first, then rules are applied in order and later ones override earlier
     * ones. For example, an email file with a local copy ends with delete visible, download hidden
     * and remove-from-device hidden. The versioned-created rule runs last and hides everything.
     */
    public void setInitialMenuVisibility() {
        mView.setDownloadMenuItemVisible(true);
        mView.setDeleteMenuItemVisible(false);
        mView.setMoveToVaultMenuItemVisible(false);
        mView.setShareMenuItemVisible(false);
        mView.setOpenInMenuItemVisible(false);
        mView.setRemoveFromDeviceMenuItemVisible(false);

        if (!isInternetStateConnected) {
            mView.setDeleteButtonEnabled(false);
            mView.setDownloadButtonEnabled(false);
        }
        if (isVaultFile() && mUserController.isVaultAccessTypeFull() && !isOpenFromManagedOfflineFiles) {
            mView.setDeleteMenuItemVisible(true);
        }
        if (isEmailFile() || isOpenFromQuickEmail) {
            mView.setDeleteMenuItemVisible(true);
            mView.setDownloadMenuItemVisible(false);
        }

        if (isChatFile() && (mUserController.isVaultAccessTypeUploadNew() || mUserController.isVaultAccessTypeFull())) {
            mView.setMoveToVaultMenuItemVisible(true);
        }

        if (mItem.getLocalPath() != null) {
            mView.setDownloadMenuItemVisible(false);

            if (FileOptionsUtils.isShareVisible()) {
                mView.setShareMenuItemVisible(true);
            }

            // Email, quick email and memo items keep their local copy out of the
            // remove-from-device option.
            if (!isEmailFile() && !isOpenFromQuickEmail && !isOpenFromMemo) {
                mView.setRemoveFromDeviceMenuItemVisible(true);
            }
            if (!isUnsupportedFile()) {
                mView.setOpenInMenuItemVisible(true);
            }
        }

        if (isOpenFromVersionedCreated) {
            mView.setDownloadMenuItemVisible(false);
            mView.setDeleteMenuItemVisible(false);
            mView.setMoveToVaultMenuItemVisible(false);
            mView.setShareMenuItemVisible(false);
            mView.setOpenInMenuItemVisible(false);
            mView.setRemoveFromDeviceMenuItemVisible(false);
        }
    }

    /**
     * Outside managed offline files, the preview path is also cleared if it pointed at the deleted
     * file, and then the local path is cleared. The emitted action therefore carries a null path,
     * while in the managed offline case it still carries the old path.
     */
    public void removeFromDeviceClicked() {
        mCompositeDisposable.add(
                mInteractor.deleteFileFromDevice(mItem.getLocalPath())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(() -> {
                            if (!isOpenFromManagedOfflineFiles) {
                                if (mItem.getLocalPath().equals(mItem.getPreviewPath())) {
                                    mItem.setPreviewPath(null);
                                }
                                mItem.setLocalPath(null);
                                mView.refreshActivityAfterRemoveFileFromDevice();
                            } else {
                                mView.refreshActivity();
                            }
                            mPublishSubjectPreviewFileAction.onNext(new PreviewFileAction(mItem.getFileId(), mItem.getLocalPath(), PreviewFileActionType.REMOVE_FROM_DEVICE));
                        }, this::showErrorMessage)
        );
    }

    public boolean isSetHasOptionsMenu() {
        // The options menu is suppressed only when the preview was opened from share.
        return !isOpenFromShare;
    }
}
