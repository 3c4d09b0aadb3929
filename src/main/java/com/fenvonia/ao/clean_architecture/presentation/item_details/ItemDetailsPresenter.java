/*
 * Turns user actions on a screen of file attachments, or of a single vault file, into interactor
 * calls that run on the io scheduler and deliver results on the main thread to the view or router.
 * The shared `files` list is kept in step with downloads, preview updates and e-sign changes by
 * two Rx streams subscribed in the constructor and by EventBus handlers registered only while a
 * view is attached. Callers must set context first, because relId, converseId, the receiver flag,
 * vaultFileVersioned and fileInfo are read later by the preview, delete, e-sign, move and upload
 * flows. Permission codes 1013, 1000 and 1014 resume their flow in permissionGranted from state
 * saved before the request, and every subscription is added to mCompositeDisposable.
 */
package com.fenvonia.ao.clean_architecture.presentation.item_details;

import android.net.Uri;
import android.util.Pair;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.exceptions.NoInternetException;
import com.fenvonia.ao.clean_architecture.domain.item_details.ItemDetailsInteractor;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.preview.PreviewFileActionType;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewData;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewFileAction;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewItem;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFile;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFileVersioned;
import com.fenvonia.ao.clean_architecture.presentation.vault_versioned.create.VaultVersionedCreateArguments;
import com.fenvonia.ao.clean_architecture.presentation.vault_versioned.utils.VaultVersionAction;
import com.fenvonia.ao.eventbus.BusProvider;
import com.fenvonia.ao.eventbus.FileToOpenDownloadedEvent;
import com.fenvonia.ao.eventbus.UpdateFilePreviewEvent;
import com.fenvonia.ao.eventbus.msgevents.MessageESignEvent;
import com.fenvonia.ao.eventbus.msgevents.MessageESignRecipientListUpdateEvent;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.utils.IOUtils;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.SendMessageHelper;
import com.fenvonia.ao.utils.Utils;
import com.fenvonia.ao.utils.mimetype.MimeTypeResolver;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ItemDetailsPresenter extends BasePresenter<ItemDetailsView> {

    private final ItemDetailsInteractor interactor;
    private final Router router;
    private final Observable<PreviewFileAction> observablePreviewFileAction;
    private final Observable<UpdateFilePreviewEvent> observableUpdateFilePreviewEvent;
    /**
     * The one list instance is cleared and refilled or replaced in place, never reassigned, and it
     * is the same object handed to the view, the router and the id lookups below.
     */
    private ArrayList<FileInfo> files;
    /**
     * Set only by the first adjustFileInfo result; upload, versioned-create arguments and
     * versionedFileUploaded dereference it, so those flows need adjustFileInfo to have delivered
     * first.
     */
    private FileInfo fileInfo;
    private boolean isOpenFromVault;
    private boolean isOpenFromVersionHistory;
    /**
     * Built before the storage permission check so permissionGranted(1013) can navigate with the
     * same data after the user grants it.
     */
    private PreviewData previewData;
    /**
     * Attached to every preview item and read by deleteClicked and deleteVaultFileConfirm, which
     * call methods on it, so fileVersionedSet must come before any delete flow.
     */
    private VaultFileVersioned vaultFileVersioned;
    /**
     * Kept between file selection and the non-matching-name dialog so
     * nonMatchingDialogResultSelected can reuse the chosen path.
     */
    private String uploadedFileLocalPath;
    /**
     * Built in deleteClicked and consumed later by whichever confirm method the shown dialog
     * calls.
     */
    private VaultFile deletedVaultFile;

    private final ResourceManager resourceManager;
    /**
     * Reply subject and body are prepared up front and kept so replyEmailConfirm can use them
     * after the reply options dialog closes.
     */
    private String replyMessageBody;
    private String replySubject;

    private String msgType;
    private String converseId;
    private FileInfo downloadedFileInfo;
    private String relId;
    /**
     * Pair of file id and ESignStatus name, staged by accept or reject and applied only in
     * eSignConfirmClicked.
     */
    private Pair<String, String> newESingStatus;
    private boolean isESignDialogDisplayed;
    /**
     * Starts false; it selects receiver-only preview flags in composePreviewData and is passed
     * through to downloadConverseFile.
     */
    private boolean isMsgRoleReceiver;
    /**
     * Filled only when getESignEmailId returns a non-empty id, and used by openESingEmailClicked.
     */
    private String msgDbId;

    /**
     * Forward fields are stored so navigateToQuickEmail can rebuild the message after a 1000
     * permission request returns.
     */
    private String forwardSubject;
    private String forwardMessageBody;
    private String msgRole;
    private String personalName;
    private long timestamp;

    public ItemDetailsPresenter(ItemDetailsInteractor interactor,
                                Observable<PreviewFileAction> observablePreviewFileAction,
                                Router router,
                                ResourceManager resourceManager,
                                Observable<UpdateFilePreviewEvent> observableUpdateFilePreviewEvent) {
        this.interactor = interactor;
        this.router = router;
        this.observablePreviewFileAction = observablePreviewFileAction;
        this.observableUpdateFilePreviewEvent = observableUpdateFilePreviewEvent;
        this.resourceManager = resourceManager;

        files = new ArrayList<>();
        isMsgRoleReceiver = false;

        // On a DOWNLOAD action the first file whose id matches gets the local path and is marked
        // "Y"; the view is told to refresh even when no file matches.
        mCompositeDisposable.add(observablePreviewFileAction
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((PreviewFileAction action) -> {
                    if (action.getActionType() == PreviewFileActionType.DOWNLOAD) {
                        for (FileInfo file : files) {
                            if (file.id.equals(action.getId())) {
                                file.localPath = action.getLocalPath();
                                file.hasDownloadedFlag = "Y";
                                break;
                            }
                        }

                        mView.updateOfflineFileState(action, files);
                    }

                }));

        // Only updates that carry the relId set by relIdInitialized and a file id present in
        // `files` refresh the view, and at most once per event.
        mCompositeDisposable.add(observableUpdateFilePreviewEvent
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((UpdateFilePreviewEvent updateEvent) -> {
                    if (updateEvent.getRelId().equals(relId)) {
                        for (FileInfo file : files) {
                            if (file.id.equals(updateEvent.getFileId())) {
                                mView.updateEvent();
                                break;
                            }
                        }
                    }
                }));

    }

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        // Registering only while attached keeps the @Subscribe handlers from calling a detached
        // view; the unregister below must stay paired with it.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onViewDetached() {
        super.onViewDetached();
        BusProvider.getInstance().unregister(this);
    }



    public void openFromVaultSet(boolean isOpenFromVault) {
        this.isOpenFromVault = isOpenFromVault;
    }

    public void openFromVersionHistorySet(boolean isOpenFromVersionHistory) {
        this.isOpenFromVersionHistory = isOpenFromVersionHistory;
    }

    public void itemClicked(final FileInfo fileInfo,
                            ArrayList<FileInfo> fileInfoList,
                            final String converseId,
                            final String relId) {

        // Local info is merged into the list before opening; if that lookup fails, the preview
        // still opens with the list as given, only without local data.
        mCompositeDisposable.add(interactor.getLocalInfo(fileInfoList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(localFileInfoList -> {
                            openPreview(fileInfo, new ArrayList<>(localFileInfoList), converseId, relId);
                        },
                        throwable -> {
                            openPreview(fileInfo, fileInfoList, converseId, relId);
                        }));
    }

    private void openPreview(FileInfo fileInfo,
                             ArrayList<FileInfo> fileInfoList,
                             final String converseId,
                             final String relId) {

        composePreviewData(fileInfo, fileInfoList, converseId, relId);

        // Without permission 1013 the request is sent and the flow resumes in permissionGranted,
        // which reads the previewData composed just above.
        if (mView.isPermissionGranted(1013)) {
            router.navigateFromItemDetailsToPreviewView(previewData, isOpenFromVault, isOpenFromVersionHistory);
        } else {
            mView.requestPermission(1013);
        }

    }

    private void composePreviewData(FileInfo fileInfo,
                                    ArrayList<FileInfo> fileInfoList,
                                    String converseId,
                                    String relId) {

        ArrayList<PreviewItem> items = new ArrayList<>();
        // The start index comes from indexOf, so it relies on FileInfo equality with an element of
        // this list; a file that is not found gives the string "-1".
        String index = String.valueOf(fileInfoList.indexOf(fileInfo));

        for (FileInfo file : fileInfoList) {
            // Each file maps to one item in the same order, so the index computed above points at
            // the clicked item.
            PreviewItem item = new PreviewItem(
                    PrefsUtils.getPickedRelationshipId(),
                    file.id,
                    file.name,
                    file.previewPath,
                    converseId,
                    relId,
                    file.localPath,
                    converseId,
                    file.largePreviewPath,
                    file.getLastUpdateDataInMillis()
            );

            // The record status is copied only when present, leaving the item's own default
            // otherwise.
            if(file.getRecordFileStatus() != null) {
                item.setRecordFileStatus(file.getRecordFileStatus());
            }

            // The same versioned info is attached to every item, not only to the clicked one.
            if (vaultFileVersioned != null) {
                item.setVaultFileVersioned(vaultFileVersioned);
            }

            // This tests the loop's file, so each item gets its own e-sign receiver flag. Both
            // flags must be non-null "Y"/"N" strings because equals is called on them.
            if (isMsgRoleReceiver
                    && file.reqESignFlag.equals("Y")
                    && file.hasDownloadedFlag.equals("N")) {
                item.setESignReceiverFile(true);
            }

            items.add(item);
        }

        this.previewData = new PreviewData(items, index);

    }

    public void permissionGranted(int requestCode) {
        // Each code resumes the flow that requested it; any other code is ignored.
        switch (requestCode) {
            case 1013:
                router.navigateFromItemDetailsToPreviewView(previewData, isOpenFromVault, isOpenFromVersionHistory);
                break;
            case 1000:
                navigateToQuickEmail();
                break;
            case 1014:
                // Uses the downloadedFileInfo saved by accept or reject before the 1014 request.
                downloadConverseFile(downloadedFileInfo);
                break;
        }
    }

    public void setAttachments(String relId,
                               String converseType,
                               String converseId,
                               List<String> ids,
                               List<String> names,
                               List<String> destVaultFileIds,
                               List<String> reqESignFlags,
                               List<String> eSignStatusInd,
                               List<String> hasDownloadedFlags,
                               String lastUpdateDataInMillis) {

        // The lists are parallel and indexed by the position in ids; a shorter list falls back to
        // "" for names and dest ids and to "N" for the flags. For example, ids [a, b] with names
        // [x] gives b the name "".
        mCompositeDisposable.add(interactor.getFilesLocalPath(ids, destVaultFileIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(map -> {
                    List<FileInfo> newFiles = new ArrayList<>();
                    boolean isPendingESignFlagExisted = false;
                    for (int i = 0; i < ids.size(); i++) {
                        FileInfo file = new FileInfo();
                        file.id = String.valueOf(ids.get(i));
                        file.destVaultFileId = i < destVaultFileIds.size()
                                ? String.valueOf(destVaultFileIds.get(i)) : "";
                        file.name = i < names.size()
                                ? names.get(i) : "";
                        file.previewPath = IOUtils.getConverseFilePreview(
                                relId,
                                converseType,
                                converseId,
                                file.id,
                                "Y",
                                "T"
                        );
                        file.largePreviewPath = IOUtils.getConverseFilePreview(
                                relId,
                                converseType,
                                converseId,
                                file.id,
                                "Y",
                                "L"
                        );
                        // The file's own id wins over its dest vault id, so a path stored under
                        // both keys comes from the id entry.
                        if (map.containsKey(file.id)) {
                            file.localPath = map.get(file.id);
                        } else if (map.containsKey(file.destVaultFileId)) {
                            file.localPath = map.get(file.destVaultFileId);
                        }

                        file.reqESignFlag = i < reqESignFlags.size()
                                ? reqESignFlags.get(i) : "N";
                        file.eSignStatusInd = i < eSignStatusInd.size()
                                ? eSignStatusInd.get(i) : "N";
                        file.hasDownloadedFlag = i < hasDownloadedFlags.size()
                                ? hasDownloadedFlags.get(i) : "N";
                        file.lastUpdateDataInMillis = lastUpdateDataInMillis;

                        newFiles.add(file);
                        // Once any file has status P the flag stays true and later files are not
                        // converted again.
                        if(!isPendingESignFlagExisted) {
                            isPendingESignFlagExisted =
                                    ESignStatus.valueOf(file.eSignStatusInd)
                                            == ESignStatus.P;
                        }
                    }
                    // The shared list is swapped only after the whole batch is built, so the view
                    // never sees a partly filled list.
                    files.clear();
                    files.addAll(newFiles);
                    mView.addAttachedFiles(files, isPendingESignFlagExisted);
                }));
    }

    public void fileVersionedSet(VaultFileVersioned fileVersioned) {
        this.vaultFileVersioned = fileVersioned;
    }

    public void adjustFileInfo(FileInfo fileInfo) {
        // The resolved local path from the pair's second value overwrites the file's path, and the
        // list is reduced to this one file.
        mCompositeDisposable.add(interactor.getFileLocalPath(fileInfo.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(idToLocalPath -> {
                    fileInfo.localPath = idToLocalPath.second;
                    // Only the first file passed in is kept as fileInfo; later calls update the
                    // list and view but not the upload target.
                    if (this.fileInfo == null) {
                        this.fileInfo = fileInfo;
                    }
                    files.clear();
                    files.add(fileInfo);
                    mView.addFile(fileInfo);
                }));
    }

    public void uploadNewVersionClicked() {
        mView.chooseFileToUpload();
    }

    public void uploadNewVersionFileSelected(List<FileInfo> attachedFiles) {
        // More than one file is refused; callers must pass at least one, since get(0) is read
        // otherwise.
        if (attachedFiles.size() > 1) {
            mView.showErrorMessage(
                    resourceManager.getLocalizedString(R.string.n_upload_new_version_error_message));
        } else {
            ArrayList<String> paths = composeUploadFiles(attachedFiles.get(0).localPath);
            // An empty result means a size limit blocked the upload and composeUploadFiles has
            // already shown its dialog.
            if (paths.size() == 0) {
                return;
            }
            uploadedFileLocalPath = attachedFiles.get(0).localPath;
            uploadFile();
        }
    }

    private void uploadFile() {
        mCompositeDisposable.add(interactor.isUploadFileSupportVersioned(
                fileInfo.name, uploadedFileLocalPath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    // The interactor's verdict picks the path: a different extension is an error,
                    // a same name goes straight to version creation, and anything else asks the
                    // user through a dialog that ends in nonMatchingDialogResultSelected.
                    if (pair.first == VaultVersionAction.DIFFERENT_EXTENSION) {
                        mView.showErrorMessage(
                                resourceManager.getLocalizedString(R.string.n_incorrect_file_extension));
                    } else if (pair.first == VaultVersionAction.SAME_NAME) {
                        router.navigateFromFileInfoToVersionedCreated(
                                composeVaultVersionedCreateArguments(false, uploadedFileLocalPath));
                    } else {
                        mView.showNonMatchingFilenameDialog();
                    }

                }, this :: showErrorMessage));
    }

    /**
     * Checks a single file against the per-file limit with a strict less-than and against the
     * total limit with a strict greater-than; the total check is tested first, so a file over both
     * shows only the total-size dialog. With a 10 MB per-file and a 25 MB total limit, a 12 MB
     * file passes the total check and fails the per-file one.
     */
    private ArrayList<String> composeUploadFiles(String uploadedFile) {
        ArrayList<String> pathes = new ArrayList<>();

        int sizeInMb = 0;
        ArrayList<String> namesOfFilesWithSizeLimitationAtticipation = new ArrayList<>();
        if (getUploadedFileSizeMb(uploadedFile) < PrefsUtils.getFileSizeLimitMb()) {
            pathes.add(uploadedFile);
        } else {
            namesOfFilesWithSizeLimitationAtticipation.add(IOUtils.getFileNameFromPath(uploadedFile));
        }

        sizeInMb += getUploadedFileSizeMb(uploadedFile);
        if (sizeInMb > PrefsUtils.getTotalSizeLimit()) {
            String title = resourceManager.getLocalizedString(R.string.n_total_size_limit_title);
            String message = String.format(
                    resourceManager.getLocalizedString(R.string.n_total_size_limit_body),
                    PrefsUtils.getTotalSizeLimit(),
                    sizeInMb
            );

            mView.showUploadInterruptedDialog(title, message);

            return new ArrayList<>();
        } else if (namesOfFilesWithSizeLimitationAtticipation.size() > 0) {
            String title = resourceManager.getLocalizedString(R.string.n_file_size_limit_exceeded_title);
            String message = composeMessageForFileSizeLimitationIsExceededDialog(
                    namesOfFilesWithSizeLimitationAtticipation);

            mView.showUploadInterruptedDialog(title, message);

            return new ArrayList<>();
        }

        return pathes;
    }

    private int getUploadedFileSizeMb(String uploadedFile) {
        // Both divisions truncate, so 3,500,000 bytes gives 3 MB and anything under 1 MB counts as
        // 0.
        return IOUtils.getFileSize(uploadedFile) / 1024 / 1024;
    }

    private String composeMessageForFileSizeLimitationIsExceededDialog(
            ArrayList<String> namesOfFilesWithSizeLimitationAtticipation) {

        StringBuilder builder = new StringBuilder();

        // The message is the formatted limit line, a blank line, then each blocked file name on
        // its own line.
        builder.append(String.format(
                resourceManager.getLocalizedString(R.string.n_file_size_limit_exceeded_body_a),
                PrefsUtils.getFileSizeLimitMb()));
        builder.append("\n");
        builder.append("\n");
        for (String fileName : namesOfFilesWithSizeLimitationAtticipation) {
            builder.append(fileName);
            builder.append("\n");
        }

        return builder.toString();
    }

    private VaultVersionedCreateArguments composeVaultVersionedCreateArguments(boolean keepOriginalName, String localPath) {
        // A parent folder id of "-1" is passed on as a null folder id.
        String folderId = fileInfo.parentFolderId.equals("-1")
                ? null : fileInfo.parentFolderId;
        // true keeps the vault file's current name; false takes the name from the selected file's
        // path.
        String newName = keepOriginalName ? fileInfo.name : IOUtils.getFileNameFromPath(localPath);
        return new VaultVersionedCreateArguments(
                fileInfo.id, localPath, folderId, newName);
    }

    public void nonMatchingDialogResultSelected(boolean replaceOriginalName) {
        // The dialog's answer is passed as keepOriginalName, so true keeps fileInfo's name and
        // false uses the chosen file's name.
        router.navigateFromFileInfoToVersionedCreated(
                composeVaultVersionedCreateArguments(replaceOriginalName, uploadedFileLocalPath));
    }

    public void versionedFileUploaded(String versionedFileId) {
        // The refresh is keyed by the original file's id, not by the id passed in.
        mView.updateFileInfo(fileInfo.id);
    }

    public void deleteClicked(FileInfo fileInfo) {
        // The delete target is captured here for the confirm step, with its mime type resolved
        // from the name using the "F" kind.
        deletedVaultFile = new VaultFile(fileInfo.id,
                fileInfo.type,
                MimeTypeResolver.getInstance().resolveMimeType(fileInfo.name, "F"),
                fileInfo.sizeMB,
                vaultFileVersioned);
        deletedVaultFile.setLocalPath(fileInfo.localPath);
        deletedVaultFile.setName(fileInfo.name);

        // Only the current version of a versioned file gets the dialog that leads to
        // deleteVaultVersionedFileConfirm; older versions and plain files get the plain dialog.
        if (vaultFileVersioned.isVersioned()) {
            if (vaultFileVersioned.isCurrentVersion()) {
                mView.showDeleteVersionedFileDialog();
            } else {
                mView.showDeleteDialog();
            }
        } else {
            mView.showDeleteDialog();
        }
    }

    public void deleteVaultFileConfirm() {
        mView.setDeleteFlow();
        // An older version confirmed from the plain dialog still goes through the versioned
        // delete, with copies kept.
        if (vaultFileVersioned.isVersioned()) {
            deleteVaultVersionedFile(deletedVaultFile, false);
        } else {
            deleteVaultFile(deletedVaultFile);
        }
    }

    private void deleteVaultVersionedFile(VaultFile deletedVaultFile,
                                          boolean alsoDeleteCopies) {
        mCompositeDisposable.add(interactor.deleteVersionedFile(deletedVaultFile, alsoDeleteCopies)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(copies -> {
                    String message = String.format(
                            resourceManager.getLocalizedString(
                                    R.string.n_and_vault_successdeleted_msg),
                            deletedVaultFile.getName());
                    // The first element of the returned list is passed on, so the interactor has
                    // to return at least one entry here.
                    mView.showDeleteFileSnackbar(message, copies.get(0));
                }, this::showErrorMessage));
    }

    private void deleteVaultFile(VaultFile deletedVaultFile) {
        mCompositeDisposable.add(interactor.deleteFile(deletedVaultFile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(copies -> {
                    String message = String.format(
                            resourceManager.getLocalizedString(
                                    R.string.n_and_vault_successdeleted_msg),
                            deletedVaultFile.getName());
                    // A plain delete has no copy to pass on, hence null.
                    mView.showDeleteFileSnackbar(message, null);
                }, this::showErrorMessage));
    }

    public void deleteVaultVersionedFileConfirm(boolean alsoDeleteCopies) {
        mView.setDeleteFlow();
        deleteVaultVersionedFile(deletedVaultFile, alsoDeleteCopies);
    }

    public void loadESignResponseInfoList(List<String> fileIds) {
        mCompositeDisposable.add(interactor.getESignRecipients(fileIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(eSignRecipientResponses -> {
                    mView.setESignResponseVisible(eSignRecipientResponses);
                }, this::showErrorMessage));
    }

    public void checkESignEmailExisted(String rcpntId) {
        mCompositeDisposable.add(interactor.getESignEmailId(rcpntId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(id -> {
                    // An empty id means no e-sign email exists, so nothing is stored and the open
                    // button stays hidden.
                    if(!id.isEmpty()) {
                        msgDbId = id;
                        mView.setOpenESignEmailVisible();
                    }
                }, this::showErrorMessage));
    }

    public void openESingEmailClicked() {
        router.navigateFromItemDetailsToMessageItemDetails(msgDbId);
    }

    public void converseIdInitialized(String converseId) {
        this.converseId = converseId;
    }

    public void relIdInitialized(String relId) {
        this.relId = relId;
    }

    public void downloadESignedFileClicked() {
        downloadConverseFile(downloadedFileInfo);
    }

    /**
     * downloadedFileInfo is set by the accept or reject click and reused by the 1014 permission
     * retry. A finished or failed download releases the e-sign dialog guard.
     */
    private void downloadConverseFile(FileInfo downloadedFileInfo) {
        if (mView.isPermissionGranted(1014)) {
            // Download start is announced before the request; success and failure both release the
            // e-sign dialog guard.
            mView.showStartDownloadMessage();
            mCompositeDisposable.add(interactor.downloadConverseFile(
                    true, relId, "E", converseId,
                    downloadedFileInfo.name, downloadedFileInfo.id, isMsgRoleReceiver)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> {
                        isESignDialogDisplayed = false;
                    }, t -> {
                        isESignDialogDisplayed = false;
                        showErrorMessage(t);
                    }));
        } else {
            mView.requestPermission(1014);
        }
    }

    @Subscribe
    public void onFileToOpenDownloaded(FileToOpenDownloadedEvent event) {
        FileInfo file = event.file;
        // A null local path is treated as a failed download; otherwise the first matching file is
        // marked downloaded and refreshed.
        if (file.localPath == null) {
            mView.showFileDownloadFailed();
        } else {
            mView.showFileDownloadFinished();
            for (FileInfo fileInfo : files) {
                if (fileInfo.id.equals(file.id)) {
                    fileInfo.localPath = file.localPath;
                    fileInfo.hasDownloadedFlag = "Y";
                    mView.updateFile(fileInfo);
                    break;
                }
            }
        }
    }

    @Subscribe
    public void onMessageESignEvent(MessageESignEvent event) {

        // Each update pairs a converse id with a file id; the details reload at most once, on the
        // first pair that matches both this conversation and a listed file.
        for (Pair<String, String> ESingData : event.getESingUpdates()) {
            if(ESingData.first.equals(converseId)) {
                List<String> ids = FileInfo.obtainIds(files);
                if(ids.contains(ESingData.second)) {
                    mView.updateItemDetails();
                    break;
                }
            }
        }

    }

    public void replyClicked(boolean isAnyMultipleRecipient,
                             String messageSubject,
                             String messageBody,
                             String msgRole,
                             String toRecipient,
                             String msgType,
                             long sendDt) {

        this.msgType = msgType;

        replySubject = SendMessageHelper.prepareReplySubject(
               messageSubject);

        replyMessageBody = SendMessageHelper.prepareReplyBody(
                resourceManager, msgRole, toRecipient, sendDt,
                messageSubject, messageBody);

        // With several recipients the view asks how to reply and calls replyEmailConfirm;
        // otherwise the quoted body is sent straight away.
        if (isAnyMultipleRecipient) {
            mView.showReplyOptionsDialog();
        } else {
            router.navigateToSendMessage(
                    replySubject, replyMessageBody, msgType, true);
        }
    }

    public void replyEmailConfirm(boolean quoteBody) {
        router.navigateToSendMessage(
                replySubject,
                quoteBody ? replyMessageBody : "",
                msgType,
                true);

    }


    /**
     * isESignDialogDisplayed blocks a second dialog. It is cleared by confirm, cancel, download
     * rejection or a finished or failed download. A file not yet downloaded must be downloaded before it can
     * be signed. Otherwise the new status is staged and applied only on confirm.
     */
    public void acceptESignClicked(FileInfo fileInfo) {
        if (isESignDialogDisplayed) {
            return;
        }
        isESignDialogDisplayed = true;
        // hasDownloadedFlag must be non-null here, since equals is called on it.
        if (fileInfo.hasDownloadedFlag.equals("N")) {
            downloadedFileInfo = fileInfo;
            mView.showESignRequestDownloadDialog();
        } else {
            newESingStatus = new Pair<>(fileInfo.id, ESignStatus.A.name());
            mView.showESignConfirmDialog(resourceManager
                    .getLocalizedString(R.string.msg_e_sign_confirmation_accept));
        }
    }

    /**
     * Mirrors acceptESignClicked, staging status R instead of A.
     */
    public void rejectESignClicked(FileInfo fileInfo) {
        if (isESignDialogDisplayed) {
            return;
        }
        isESignDialogDisplayed = true;
        if (fileInfo.hasDownloadedFlag.equals("N")) {
            downloadedFileInfo = fileInfo;
            mView.showESignRequestDownloadDialog();
        } else {
            newESingStatus = new Pair<>(fileInfo.id, ESignStatus.R.name());
            mView.showESignConfirmDialog(resourceManager
                    .getLocalizedString(R.string.msg_e_sign_confirmation_reject));
        }
    }

    public void eSignConfirmClicked() {
        // newESingStatus is only set on the downloaded branch of accept or reject, so confirm
        // assumes that branch ran; the guard is cleared at once, before the request completes.
        changeESignStatus(newESingStatus.first, newESingStatus.second);
        isESignDialogDisplayed = false;
    }

    private void changeESignStatus(String fileId, String eSingStatus) {
        mCompositeDisposable.add(interactor.changeESignStatus(
                relId, converseId, fileId, eSingStatus)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    // On success only the first local file with this id takes the new status and
                    // is redrawn; on failure the details are reloaded instead.
                    for(FileInfo info: files) {
                        if(info.id.equals(fileId)) {
                            info.eSignStatusInd = eSingStatus;
                            mView.updateFile(info);
                            break;
                        }
                    }
                }, t -> {
                    showErrorMessage(t);
                    mView.updateItemDetails();
                }));
    }

    public void eSignCanceled() {
        isESignDialogDisplayed = false;
    }

    public void downloadRejected() {
        isESignDialogDisplayed = false;
    }

    public void msgRoleReceiverInitialized(boolean msgRoleReceiver) {
        this.isMsgRoleReceiver = msgRoleReceiver;
    }

    @Subscribe
    public void onMessageESignRecipientListUpdateEvent(MessageESignRecipientListUpdateEvent event) {
        // Every matching message id triggers its own reload, so duplicate ids reload more than
        // once.
        for(String msgId: event.getMsgIds()) {
            if(msgId.equals(converseId)) {
                loadESignResponseInfoList(FileInfo.obtainIds(files));
            }
        }
    }

    public void moveToVaultClicked() {
        // A single file is moved directly; any other count, including zero, opens the move screen
        // with the whole list.
        if(files.size() == 1) {
            mCompositeDisposable.add(
                    interactor.transferConverseFileToVault(relId, "E", converseId,
                            FileInfo.obtainIds(files))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnEvent(throwable -> mView.hideLoading(true))
                            .doOnSubscribe(disposable -> mView.showLoading(true))
                            .subscribe(() -> {
                                        mView.hideLoading(true);
                                        mView.showSucceededMessage(resourceManager.getLocalizedString(
                                                R.string.n_and_vault_successmoved_msg));
                            }, this::showErrorMessage));
        } else {
            router.navigateFromItemDetailsToMoveToVault(
                    converseId, "E", relId, files);
        }
    }

    public void checkESignDataCorrect(Uri data) {
        mCompositeDisposable.add(interactor.checkESignDataCorrect(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> mView.updateEvent(),
                        throwable -> {
                            // A missing connection gets its own dialog; any other error uses the
                            // generic message.
                            if(throwable instanceof NoInternetException) {
                                mView.showESignUpdateFailedDialog();
                            } else {
                                showErrorMessage(throwable);
                            }
                         }   ));
    }

    public void forwardEmail(String messageSubject,
                             String messageBody,
                             String msgRole,
                             String personalName,
                             long timestamp,
                             String converseId) {
        // All forward fields, including converseId, are stored before any check so the 1000
        // permission retry can rebuild the message.
        this.forwardSubject = messageSubject;
        this.forwardMessageBody = messageBody;
        this.msgRole = msgRole;
        this.converseId = converseId;
        this.personalName = personalName;
        this.timestamp = timestamp;

        // A personal company with registration level "N" must register first; otherwise the
        // permission check applies only when invite capture is "Y".
        if (Utils.isPersonalCompany() && PrefsUtils.getRegistrationLevelCode().equals("N")) {
            mView.showRegistrationNowDialog();
        } else if (PrefsUtils.getInviteCaptureMobile().equals("Y")) {
            if (mView.isPermissionGranted(1000)) {
                navigateToQuickEmail();
            } else {
                mView.requestPermission(1000);
            }
        } else {
            navigateToQuickEmail();
        }
    }

    private void navigateToQuickEmail() {
        // Builds subject and body from the stored forward fields and passes the current files list
        // along.
        router.navigateToQuickEmailForForwardMessage(
               SendMessageHelper.prepareForwardSubject(
                       forwardSubject),
                SendMessageHelper.prepareForwardBody(
                        resourceManager,
                        msgRole,
                        personalName,
                        timestamp,
                        forwardSubject,
                        forwardMessageBody),
                converseId, files);
    }

    public void onRegistrationNowClicked() {
        router.navigateToRegistration();
    }
}
