/*
 * Drives a compose-email screen. It gathers recipients as contact chips, attaches files by
 * uploading local files or copying vault and forwarded files into a message id obtained from the
 * interactor, checks count and size limits, and then sends the message or saves it as a draft.
 * Work runs as RxJava streams on the io scheduler and returns to the main thread, where results
 * change the shared files, selectedContacts and contacts lists and are pushed to the view. Files
 * that arrive before msgId is known are parked in presetVaultFiles or presetShareFiles and handled
 * later by massageIdPrepared. The isFileUploading and isFilesAddedFromVault flags gate saving,
 * discarding and cancelling, and the init* fields let backPressed and saveToDraft tell whether
 * anything changed.
 */
package com.fenvonia.ao.clean_architecture.presentation.quick_email;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.exceptions.RelationshipNotFoundException;
import com.fenvonia.ao.clean_architecture.domain.exceptions.SubscriptionLimitException;
import com.fenvonia.ao.clean_architecture.domain.exceptions.UploadFileFailedException;
import com.fenvonia.ao.clean_architecture.domain.invite.entity.InviteContactSourceType;
import com.fenvonia.ao.clean_architecture.domain.quick_email.QuickEmailInteractor;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.email_encryption.entities.EmailEncryptionTypeItem;
import com.fenvonia.ao.clean_architecture.presentation.email_encryption.entities.EncryptionType;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.UploadFileEvent;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.UploadFileSubscriptionLimitEvent;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.UploadedConverseFileEvent;
import com.fenvonia.ao.clean_architecture.presentation.invite.InviteContactsResult;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewData;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewFileAction;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewItem;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.draft.entities.DraftMessage;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.draft.entities.DraftMessageMapper;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.entities.ContactChipItem;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.entities.ContactChipsMapper;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.view.Chip;
import com.fenvonia.ao.eventbus.UpdateFilePreviewEvent;
import com.fenvonia.ao.io.models.InvitedUserInfo;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.utils.IOUtils;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.UserController;
import com.fenvonia.ao.utils.Utils;
import com.fenvonia.ao.utils.mimetype.MimeType;
import com.fenvonia.ao.utils.mimetype.MimeTypeResolver;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class QuickEmailPresenter extends BasePresenter<QuickEmailView> {
    private final QuickEmailInteractor interactor;
    private final ContactChipsMapper contactChipsMapper;
    private final ResourceManager resourceManager;
    private final Observable<PreviewFileAction> observablePreviewFileAction;
    private final Router router;
    private final UserController userController;
    private final Observable<UploadFileEvent> observableUploadFileEvent;
    private final Observable<UpdateFilePreviewEvent> observableUpdateFilePreviewEvent;

    /**
     * Raised once sendQuickEmail starts; sendClicked returns early while it is true, so repeated
     * taps send nothing more.
     */
    private boolean isEmailSending = false;
    /**
     * Turns true when an initial subject, message, group, encryption value, vault or share file,
     * or forwarded file is supplied; backPressed and saveToDraft then compare against the init*
     * fields instead of only checking for emptiness.
     */
    private boolean hasInitialArgs = false;
    /**
     * True from the start of a local upload until uploadFile's stream ends or cancelUpload stops
     * it; it blocks saving without confirmation and the completion sweep in addFilesFromVault.
     */
    private boolean isFileUploading = false;
    /**
     * True while a vault copy runs; it blocks saving without confirmation and the completion sweep
     * in uploadFile.
     */
    private boolean isFilesAddedFromVault = false;
    private boolean isOpenFromShare = false;
    /**
     * Picked relationship id, or null when viewCreated found none picked; passed to the
     * message-id, upload and delete calls.
     */
    private String relId;
    /**
     * Message id from prepareMessageId, or a draft's id after draftClicked; null until the first
     * arrives, and vault copies and share uploads wait for it.
     */
    private String msgId;
    /**
     * Attach mode stamped on every file added afterwards: "Y" after attachTypeSelected(true),
     * otherwise "N".
     */
    private String reqESignFlag = "N";
    /**
     * Index in files of the forwarded file chosen for preview, or -1 when the chosen file is not
     * forwarded.
     */
    private int forwardFile = -1;
    /**
     * Set by initSrcConverseId and handed to sendQuickEmail together with srcConverseType; both
     * stay null for a new message.
     */
    private String srcConverseId = null;
    private String srcConverseType = null;
    private String initSubject = "";
    private String initMessage = "";
    private String initGroupName = "";
    private String initTrustedDomainFwdInd = "";
    private String initInternalOnlyFlag = "";
    /**
     * Every attachment the view shows, loaded or pending; entries whose isLoaded() is false are
     * placeholders waiting for an upload event or a vault copy result.
     */
    private ArrayList<FileInfo> files = new ArrayList<>();
    /**
     * Files accepted by the last composeUploadFiles call; uploadFileExcludedExceedLimit reuses it,
     * so it must not be cleared between the dialog and that call.
     */
    private ArrayList<FileInfo> uploadList = new ArrayList<>();
    /**
     * Attachments that backPressed and saveToDraft compare files against when hasInitialArgs is
     * set.
     */
    private ArrayList<FileInfo> initFiles = new ArrayList<>();
    /**
     * Share files collected before msgId exists; massageIdPrepared uploads them once the id
     * arrives.
     */
    private ArrayList<FileInfo> presetShareFiles = new ArrayList<>();
    /**
     * Vault files received before msgId exists; stays null until such a batch is parked.
     */
    private ArrayList<FileInfo> presetVaultFiles = null;
    /**
     * Forwarded files: they are never uploaded here, are left out of the preview list, are deleted
     * locally, and supply the ids in composeConvFileIds.
     */
    private Set<FileInfo> forwardFiles = new HashSet<>();
    /**
     * Built by composePreviewData on each item click and read by the preview actions and by
     * permissionGranted.
     */
    private PreviewData previewData;
    /**
     * Draft picked by the last long click; deleteDraftClicked deletes this one.
     */
    private DraftMessage draftMessage;
    private final DraftMessageMapper draftMessageMapper;
    private boolean canDisplayManagedUsers;
    /**
     * Handle of the running vault copy, kept so cancelUpload can remove and dispose it.
     */
    private Disposable addFilesFromVault = null;
    /**
     * Every contact loaded so far; used to resolve chips typed or picked in the view to full
     * contact items.
     */
    private ArrayList<ContactChipItem> contacts = new ArrayList<>();
    /**
     * Recipients in the order chips were added; read by sendQuickEmail, saveToDraft and
     * composeContacts.
     */
    private ArrayList<ContactChipItem> selectedContacts = new ArrayList<>();
    /**
     * When true, the next contact load pushes selectedContacts back to the view and then clears
     * the flag.
     */
    private boolean isContactsReload;
    /**
     * Copies the isLoaded argument of viewCreated and turns true after an online reload; once set,
     * reloadContacts does nothing.
     */
    private boolean isPrivateContactsLoaded;
    /**
     * Updated by internetConnectedStateChanged and false until then; uploadFileSelected returns at
     * once while it is false.
     */
    private boolean isInternetConnected;


    public QuickEmailPresenter(QuickEmailInteractor interactor, ContactChipsMapper contactChipsMapper,
                               ResourceManager resourceManager,
                               Observable<PreviewFileAction> observablePreviewFileAction,
                               Router router,
                               UserController userController,
                               Observable<UploadFileEvent> observableUploadFileEvent,
                               Observable<UpdateFilePreviewEvent> observableUpdateFilePreviewEvent,
                               DraftMessageMapper draftMessageMapper) {
        this.interactor = interactor;
        this.contactChipsMapper = contactChipsMapper;
        this.resourceManager = resourceManager;
        this.observablePreviewFileAction = observablePreviewFileAction;
        this.router = router;
        this.userController = userController;
        this.observableUploadFileEvent = observableUploadFileEvent;
        this.observableUpdateFilePreviewEvent = observableUpdateFilePreviewEvent;
        this.draftMessageMapper = draftMessageMapper;
        // Managed users are included in contact loads only when the user may both edit and delete
        // relations.
        if (userController.canEditRelation() && userController.canDeleteRelation()) {
            canDisplayManagedUsers = true;
        } else {
            canDisplayManagedUsers = false;
        }
    }

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        // Subscriptions go into mCompositeDisposable from BasePresenter, so they end with it;
        // preview actions are handled on whatever thread the source emits on, while the two
        // streams below switch to the main thread first.
        mCompositeDisposable.add(observablePreviewFileAction
                .subscribe(this::handleLocalState));

        mCompositeDisposable.add(observableUploadFileEvent
                .observeOn(AndroidSchedulers.mainThread()).subscribe(uploadFileEvent -> {
                    // A finished upload is matched back to its placeholder by name: the
                    // attachment's name without its last extension, with dots and colons turned
                    // into underscores, must appear in the uploaded file's local path. For
                    // "report.v2.pdf" the key is "report_v2". Only the first match is updated.
                    if (uploadFileEvent instanceof UploadedConverseFileEvent) {
                        for (FileInfo file : files) {
                            String fileName = file.name.lastIndexOf(".") < 0 ? file.name : file.name.substring(0, file.name.lastIndexOf("."));
                            fileName = fileName.replace(".", "_").replace(":", "_");

                            // Requiring file.id to be null keeps an entry that already received
                            // its id from being claimed again when two names share a key.
                            if (((UploadedConverseFileEvent) uploadFileEvent).getFileInfo().localPath.contains(fileName) && file.id == null) {
                                file.id = (((UploadedConverseFileEvent) uploadFileEvent).getFileInfo().id);
                                file.localPath = ((UploadedConverseFileEvent) uploadFileEvent).getFileInfo().localPath;
                                // Audio files get no preview paths; other files get small and
                                // large preview paths built from relId and msgId.
                                if (!MimeTypeResolver.isAudio(MimeTypeResolver.getInstance().resolveMimeType(file.name, "F"))) {
                                    file.previewPath = IOUtils.getConverseFilePreview(relId, "E", msgId, file.id, "Y", "T");
                                    file.largePreviewPath = IOUtils.getConverseFilePreview(relId, "E", msgId, file.id, "Y", "L");
                                }
                                // Marking the entry loaded is what lets validateInfo enable send,
                                // itemClicked open it, and the completion sweeps keep it.
                                file.setLoaded(true);
                                mView.updateAttachments(files);
                                break;
                            }
                        }
                    } else if (uploadFileEvent instanceof UploadFileSubscriptionLimitEvent) {
                        // The upload was refused for the subscription limit; this event carries no
                        // details, so the dialog is shown without them.
                        mView.showSubscriptionLimitDialog(null);
                    }
                }));

        mCompositeDisposable.add(observableUpdateFilePreviewEvent
                .observeOn(AndroidSchedulers.mainThread()).subscribe(updateFilePreviewEvent -> {
                    // Only events for the solo relationship id count; the new timestamp is copied
                    // onto the matching attachment, and the list is pushed to the view even when
                    // no id matched.
                    String pickedRelId = updateFilePreviewEvent.getRelId();
                    if (pickedRelId.equals(PrefsUtils.getSoloRelId())) {
                        for (FileInfo file : files) {
                            if (file.id != null && file.id.equals(updateFilePreviewEvent.getFileId())) {
                                file.lastUpdateDataInMillis = updateFilePreviewEvent.getLastUpdateDataInMillis();
                                break;
                            }
                        }
                        mView.updateAttachments(files);
                    }
                }));
    }

    /**
     * Applies results from the preview screen to files: a server delete removes the matching
     * attachment and hides the area when none remain, a download records the new local path. Each
     * loop breaks right after its change, so the for-each never continues over a list it has just
     * modified. Other action types are ignored.
     */
    private void handleLocalState(PreviewFileAction previewFileAction) {

        switch (previewFileAction.getActionType()) {

            case DELETE_FROM_SERVER:

                for (FileInfo attachedFile : files) {
                    if (attachedFile.id != null && attachedFile.id.equals(previewFileAction.getId())) {
                        files.remove(attachedFile);
                        if (files.size() == 0) {
                            mView.setAttachmentsVisibility(false);
                        }
                        mView.updateAttachments(files);
                        break;
                    }
                }

                break;

            case DOWNLOAD:

                for (FileInfo file : files) {
                    if (file.id != null && file.id.equals(previewFileAction.getId())) {
                        file.localPath = previewFileAction.getLocalPath();
                        mView.updateAttachment(file);
                        break;
                    }
                }

                break;
        }
    }

    /**
     * Sets up the compose tab. The order matters: relId is fixed before the draft count, relation
     * chip and message-id requests use it, and setRelationContact raises isContactsReload before
     * loadContacts so the preselected relation chip is restored once contacts arrive.
     */
    public void viewCreated(boolean isLoaded, boolean relationPicked, boolean isOpenFromShare) {
        mView.showEmailTab();

        // Without a picked relation the stored picked id is cleared, so later reads of it, such as
        // in loadDraftMessage, see null.
        relId = relationPicked ? PrefsUtils.getPickedRelationshipId() : null;
        // Users who cannot send quick email count drafts in solo mode.
        setDraftMessagesCount(!userController.canSendQuickEmail(), relId);
        if (relationPicked) {
            setRelationContact();
        } else {
            PrefsUtils.setPickedRelationshipId(null);
        }
        massageIdPrepared();
        loadContacts(isLoaded);
        isPrivateContactsLoaded = isLoaded;
        // The stored signature is shown only if present; sendClicked appends the same HTML to the
        // body.
        if (PrefsUtils.getSignatureHtml() != null) {
            mView.setEmailSignature(PrefsUtils.getSignatureHtml());
        }

        mView.setAddingContactAreaVisibility(userController.canSendQuickEmail());

        // The To field is locked when a relation is preselected for a personal company whose
        // registration level code is "N".
        if (!TextUtils.isEmpty(relId) && Utils.isPersonalCompany() && PrefsUtils.getRegistrationLevelCode().equals("N")) {
            mView.disableToField();
        }
    }

    /**
     * Shows the drafts tab title with the count appended: a localized title T and 3 drafts give "T
     * (3)".
     */
    private void setDraftMessagesCount(boolean isSolo, String pickedRelId) {
        mCompositeDisposable.add(interactor.getDraftMessagesCount(isSolo, pickedRelId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(draftsCount -> {
                    String tabTitle = resourceManager.getLocalizedString(R.string.ao_messages_drafts_tab_title);
                    mView.setDraftMessagesCount(tabTitle + " (" + draftsCount + ")");
                }, throwable -> showErrorMessage(throwable)));
    }

    /**
     * Builds a chip for the picked relation. Users who may send quick email get the relation
     * expanded into its members through relationAdded; others keep the single relation chip in
     * selectedContacts, which loadContacts later hands to the view.
     */
    private void setRelationContact() {
        ContactChipItem relationChipItem = new ContactChipItem(PrefsUtils.getPickedRelationshipName(),
                PrefsUtils.getPickedRelationshipId(), null, null, null);
        relationChipItem.setFilterable(true);
        isContactsReload = true;
        if (userController.canSendQuickEmail()) {
            relationAdded(relationChipItem);
        } else {
            selectedContacts.add(relationChipItem);
        }
    }

    private void loadContacts(boolean showLoader) {
        // Phone-book contacts are offered only when the invite-capture pref is "Y" and request
        // code 1000 is granted.
        boolean canInviteFromContacts = PrefsUtils.getInviteCaptureMobile().equals("Y") && mView.isPermissionGranted(1000);
        mCompositeDisposable.add(interactor.loadContacts(canDisplayManagedUsers, showLoader, canInviteFromContacts).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map(contactChipsMapper::transform)
                .subscribe(contactChipItems -> {
                    mView.setContacts(contactChipItems);
                    // Results are appended to contacts; when a reload was requested the current
                    // selection is re-applied after the list is set.
                    contacts.addAll(contactChipItems);
                    if (isContactsReload) {
                        mView.setSelectedChips(selectedContacts);
                        isContactsReload = false;
                    }
                }, throwable -> showErrorMessage(throwable)));

    }

    /**
     * Requests a message id for relId. Once it arrives, vault files and share files received
     * earlier are handled the way receivedFilesFromVault and receivedFilesFromShare handle them
     * with a known id, since both the copy and the upload calls need msgId.
     */
    private void massageIdPrepared() {
        mCompositeDisposable.add(interactor.prepareMessageId("E", null, null, relId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(msgId -> {
                    this.msgId = msgId;
                    if (presetVaultFiles != null) {
                        for (FileInfo file : presetVaultFiles) {
                            file.reqESignFlag = reqESignFlag;
                            file.setLoaded(false);
                        }
                        files.addAll(presetVaultFiles);
                        mView.setAttachmentsVisibility(true);
                        mView.updateAttachments(files);
                        isFilesAddedFromVault = true;
                        addFilesFromVault(presetVaultFiles);
                    }
                    // presetShareFiles holds non-image share files at once and transformed images
                    // only after transformShareFiles finishes; images still being transformed are
                    // uploaded by that callback instead.
                    if (presetShareFiles != null && !presetShareFiles.isEmpty()) {
                        uploadFileSelected(presetShareFiles);
                    }
                }, throwable -> showErrorMessage(throwable)));
    }

    /**
     * Each init setter marks hasInitialArgs, so backPressed and saveToDraft compare against the
     * stored initial values.
     */
    public void setInitSubject(String initSubject) {
        if (!hasInitialArgs) hasInitialArgs = true;
        this.initSubject = initSubject;
    }

    public void setInitMessage(String initMessage) {
        if (!hasInitialArgs) hasInitialArgs = true;
        this.initMessage = initMessage;
    }

    public void setInitGroupName(String initGroupName) {
        if (!hasInitialArgs) hasInitialArgs = true;
        this.initGroupName = initGroupName;
    }

    /**
     * The previous list object is emptied, then the field points to the given list, so later
     * changes to that list show here too; unlike the other setters this one leaves hasInitialArgs
     * unchanged.
     */
    public void setInitFiles(ArrayList<FileInfo> initFiles) {
        this.initFiles.clear();
        this.initFiles = initFiles;
    }

    public void setInitTrustedDomainFwdInd(String trustedDomainFwdInd) {
        if (!hasInitialArgs) hasInitialArgs = true;
        this.initTrustedDomainFwdInd = trustedDomainFwdInd;
    }

    public void setInitInternalOnlyFlag(String internalOnlyFlag) {
        if (!hasInitialArgs) hasInitialArgs = true;
        this.initInternalOnlyFlag = internalOnlyFlag;
    }


    /**
     * Vault files chosen before msgId exists are parked for massageIdPrepared; otherwise they are
     * shown at once as pending entries and copied into the message.
     */
    public void receivedFilesFromVault(ArrayList<FileInfo> files) {
        if (!hasInitialArgs) hasInitialArgs = true;
        if (msgId == null) {
            presetVaultFiles = files;
        } else {
            for (FileInfo file : files) {
                file.reqESignFlag = reqESignFlag;
                file.setLoaded(false);
            }
            this.files.addAll(files);
            mView.setAttachmentsVisibility(true);
            mView.updateAttachments(this.files);
            isFilesAddedFromVault = true;
            addFilesFromVault(files);
        }
    }

    /**
     * Shared content shows the recipient area and hides the add-attachment control. Without msgId
     * the files are first split and images transformed; with it they go straight to
     * uploadFileSelected without the photo transform.
     */
    public void receivedFilesFromShare(ArrayList<FileInfo> files) {
        if (!hasInitialArgs) hasInitialArgs = true;
        mView.setAddingContactAreaVisibility(true);
        mView.setAddAttachmentVisibility(false);
        if (msgId == null) {
            transformShareFiles(files);
        } else {
            uploadFileSelected(files);
        }
    }

    /**
     * Non-image files go to presetShareFiles at once; images are transformed together and added
     * afterwards. If the transform fails the original image URIs are added instead. The upload
     * starts here only when msgId already exists; otherwise massageIdPrepared starts it.
     */
    private void transformShareFiles(ArrayList<FileInfo> files) {
        ArrayList<Uri> photoUris = new ArrayList<>();
        for (FileInfo file : files) {
            MimeType mimeType = MimeTypeResolver.getInstance().resolveMimeType(file.name, "F");
            if (MimeTypeResolver.isImage(mimeType)) {
                photoUris.add(Uri.fromFile(new File(file.localPath)));
            } else {
                presetShareFiles.add(file);
            }
        }
        if (photoUris.size() > 0) {
            mCompositeDisposable.add(interactor.transformPhotos(photoUris)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(transformedUris -> {
                        for (Uri uri : transformedUris) {
                            presetShareFiles.add(FileInfo.from(uri));
                        }
                        if (msgId != null) {
                            uploadFileSelected(presetShareFiles);
                        }
                    }, throwable -> {
                        for (Uri uri : photoUris) {
                            presetShareFiles.add(FileInfo.from(uri));
                        }
                        if (msgId != null) {
                            uploadFileSelected(presetShareFiles);
                        }
                    }));
        }
    }

    /**
     * Send starts disabled. The encryption control is hidden when both forwarding controls are
     * "N"; otherwise the prefs are reset to internal-only "Y" and forward "F", which
     * composeEncryptionTypeItem maps to standard security, selected.
     */
    public void menuCreated() {
        mView.setSendEmailButtonEnabled(false);
        if (PrefsUtils.getShowNonTrustFwdCtrl().equals("N") && PrefsUtils.getShowTrustFwdCtrl().equals("N"))
            mView.setEmailEncryption(false, null);
        else {
            PrefsUtils.setInternalOnlyFlag("Y");
            PrefsUtils.setTrustedDomainFwdInd("F");
            mView.setEmailEncryption(true, composeEncryptionTypeItem());
        }
    }

    /**
     * Entry for newly picked or shared local files. The count limit is checked first: with a limit
     * of 10 and 12 files the dialog reports 10 and 12 and nothing is uploaded. composeUploadFiles
     * then applies the size limits and fills uploadList; its placeholders join files and send
     * stays disabled until validateInfo sees them loaded.
     */
    public void uploadFileSelected(ArrayList<FileInfo> filesAdded) {

        // Without a reported connection the call returns silently and the picked files are not
        // kept.
        if(!isInternetConnected)
            return;

        for (FileInfo file : filesAdded) {
            // The current attach mode is stamped on every picked file, including ones the limits
            // reject later.
            file.reqESignFlag = reqESignFlag;
        }
        if (filesAdded.size() > PrefsUtils.getNumberOfSFilesLimit()) {
            String body = String.format(resourceManager.getLocalizedString(R.string.n_number_of_files_limit_body),
                    PrefsUtils.getNumberOfSFilesLimit(), filesAdded.size());
            mView.showUploadInterruptedDialog(resourceManager.getLocalizedString(R.string.n_number_of_files_limit_title),
                    body);
        } else {

            ArrayList<String> paths = composeUploadFiles(filesAdded);

            if (paths.size() == 0) {
                return;
            }

            // uploadList, not filesAdded, is added, so files rejected by the size checks never
            // appear as attachments.
            files.addAll(uploadList);

            mView.setAttachmentsVisibility(true);
            mView.updateAttachments(files);
            isFileUploading = true;
            uploadFile(paths);

            mView.setSendEmailButtonEnabled(false);
        }
    }

    /**
     * Per-file results arrive through observableUploadFileEvent, so the success callback here does
     * nothing and this stream only cleans up. On error, placeholders that never loaded are
     * removed, the area visibility is updated and isFileUploading is cleared.
     */
    private void uploadFile(ArrayList<String> paths) {
        mCompositeDisposable.add(interactor.uploadFile(paths, msgId, reqESignFlag, relId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((sResponse) -> {
                }, throwable -> {
                    if (throwable instanceof SubscriptionLimitException) {
                        mView.showSubscriptionLimitDialog(((SubscriptionLimitException) throwable).getDetails());

                        Iterator<FileInfo> iterator = files.iterator();
                        while (iterator.hasNext()) {
                            if (!iterator.next().isLoaded()) {
                                iterator.remove();
                            }
                        }

                    } else if (throwable instanceof UploadFileFailedException) {
                        // For a named failure only matching placeholders go: the base name is the
                        // name without its last extension, so a pending "photo.jpg" is dropped
                        // when the reported name contains "photo".
                        FileInfo failedFile;
                        Iterator<FileInfo> iterator = files.iterator();
                        String errorFileName = ((UploadFileFailedException) throwable).getFileName();
                        while (iterator.hasNext()) {
                            failedFile = iterator.next();
                            String fileName = failedFile.name.lastIndexOf(".") < 0 ? failedFile.name : failedFile.name.substring(0, failedFile.name.lastIndexOf("."));
                            if (errorFileName.contains(fileName)) {
                                if (!failedFile.isLoaded()) {
                                    iterator.remove();
                                }
                            }
                        }
                    } else {
                        showErrorMessage(throwable);
                        Iterator<FileInfo> iterator = files.iterator();
                        while (iterator.hasNext()) {
                            if (!iterator.next().isLoaded()) {
                                iterator.remove();
                            }
                        }
                    }
                    if (files.size() == 0) {
                        mView.setAttachmentsVisibility(false);
                    } else {
                        mView.setAttachmentsVisibility(true);
                    }
                    isFileUploading = false;
                    mView.updateAttachments(files);
                }, () -> {
                    // On completion any entry still not loaded got no matching upload event and is
                    // removed; while a vault copy runs its pending entries must stay, so the sweep
                    // is skipped.
                    if (!isFilesAddedFromVault) {
                        Iterator<FileInfo> iterator = files.iterator();
                        while (iterator.hasNext()) {
                            if (!iterator.next().isLoaded()) {
                                iterator.remove();
                            }
                        }
                    }
                    isFileUploading = false;
                    mView.updateAttachments(files);
                }));
    }

    /**
     * Returns the paths to upload, or an empty list when a check fails. One oversized file stops
     * the whole batch: if every file is too big a plain interrupted dialog appears, otherwise a
     * dialog that lets the user continue with the rest through uploadFileExcludedExceedLimit,
     * which uses the uploadList built here.
     */
    private ArrayList<String> composeUploadFiles(ArrayList<FileInfo> filesAdded) {
        ArrayList<String> listOfExceeded = new ArrayList<>();
        uploadList.clear();
        long totalBytes = 0;
        for (FileInfo file : filesAdded) {
            // Sizes are truncated to whole megabytes first: 5,767,168 bytes is 5632 KB, which is 5
            // MB, so with a 5 MB limit the file is rejected because the test is strictly less
            // than.
            if (getUploadedFileSizeMb(file.localPath) < PrefsUtils.getFileSizeLimitMb()) {
                file.setLoaded(false);
                uploadList.add(file);
            } else {
                listOfExceeded.add(IOUtils.getFileNameFromPath(file.localPath));
            }
            // The total adds the byte size of every file, including rejected ones, and is
            // truncated to whole megabytes only once, after the loop.
            totalBytes += IOUtils.getFileSize(file.localPath);
        }
        // For example 4,718,592 bytes gives 4 MB, and 4,194,303 bytes truncates to 3.
        int totalSize = (int) (totalBytes / 1024 / 1024);
        if (listOfExceeded.size() > 0) {
            if (listOfExceeded.size() == filesAdded.size()) {
                mView.showUploadInterruptedDialog(resourceManager.getLocalizedString(R.string.
                        n_file_size_limit_exceeded_title), composeMessageForFileSizeLimitationIsExceededDialog(listOfExceeded, false));
            } else {
                mView.showFileSizeLimitationIsExceededDialog(resourceManager.getLocalizedString(R.string.
                        n_file_size_limit_exceeded_title), composeMessageForFileSizeLimitationIsExceededDialog(listOfExceeded, true));
            }
            return new ArrayList<>();
        } else {
            // The total is checked only when no single file exceeded its own limit.
            if (totalSize > PrefsUtils.getTotalSizeLimit()) {
                String body = String.format(resourceManager.getLocalizedString(R.string.n_total_size_limit_body),
                        PrefsUtils.getTotalSizeLimit(), totalSize);
                mView.showUploadInterruptedDialog(resourceManager.getLocalizedString(R.string.n_total_size_limit_title),
                        body);
                return new ArrayList<>();
            } else {
                return FileInfo.obtainPaths(uploadList);
            }
        }

    }

    /**
     * Two integer divisions, each truncating toward zero, so 1,048,575 bytes count as 0 MB.
     */
    private int getUploadedFileSizeMb(String path) {
        int sizeKb = IOUtils.getFileSize(path) / 1024;
        return sizeKb / 1024;
    }

    /**
     * Builds the dialog body: the per-file limit line, a blank line, one rejected name per line,
     * and, when some files can still be uploaded, a closing line from
     * n_file_size_limit_exceeded_body_b.
     */
    private String composeMessageForFileSizeLimitationIsExceededDialog(ArrayList<String> list, boolean isUploadsNameRequired) {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format(resourceManager.getLocalizedString(R.string.n_file_size_limit_exceeded_body_a),
                PrefsUtils.getFileSizeLimitMb()));
        builder.append("\n").append("\n");
        for (String fileName : list) {
            builder.append(fileName).append("\n");
        }
        if (isUploadsNameRequired) {
            builder.append("\n").append(resourceManager.getLocalizedString(R.string.
                    n_file_size_limit_exceeded_body_b));
        }
        return builder.toString();
    }

    /**
     * Continues after the partial-limit dialog with the files in uploadList, so it relies on the
     * last composeUploadFiles call having filled that list.
     */
    public void uploadFileExcludedExceedLimit() {
        mView.setAttachmentsVisibility(true);
        files.addAll(uploadList);
        mView.updateAttachments(files);
        isFileUploading = true;
        uploadFile(FileInfo.obtainPaths(uploadList));
    }

    /**
     * Users allowed to send e-sign email first pick an attach type, which sets reqESignFlag in
     * attachTypeSelected; others go straight to the attach dialog and keep the current flag.
     */
    public void attachItemClicked() {
        if (userController.canSendESignEmail()) {
            mView.showAttachTypeDialog();
        } else {
            mView.showAttachDialog();
        }

    }

    public void expanderClicked() {
        mView.toggleExpanderLayout(true, false);
    }

    /**
     * A null account-active pref lets the send go ahead; only "N" blocks it with a dialog. The
     * stored signature HTML, when present, is appended to the body.
     */
    public void sendClicked(String subject, String currentMessage, String groupName) {
        if (isEmailSending) {
            return;
        }
        if (PrefsUtils.getAccountActive() != null) {
            if (PrefsUtils.getAccountActive().equals("N")) {
                mView.showAccountInactiveDialog();
                return;
            }
        }

        String message = currentMessage + (PrefsUtils.getSignatureHtml() == null ? "" : PrefsUtils.getSignatureHtml());
        sendQuickEmail(subject, message, groupName);
    }

    /**
     * The flag is raised before the call and the screen closes right after it, so no result of the
     * send is awaited here. Recipients, the forward source and the forwarded file ids are passed
     * along.
     */
    private void sendQuickEmail(String subject, String message, String groupName) {
        isEmailSending = true;
        interactor.sendQuickEmail(userController.canSendQuickEmail(), subject, message, groupName, msgId,
                contactChipsMapper.transformContactChipItems(selectedContacts), srcConverseType, srcConverseId, composeConvFileIds());
        mView.finishActivity();
    }

    /**
     * Send is enabled only while the view reports focus and validateInfo passes.
     */
    public void enteredDataChanged(boolean isFocused, List<? extends Chip> chipList, String subject, String message) {
        if (isFocused) {
            mView.setSendEmailButtonEnabled(validateInfo(chipList, subject, message, files));
        } else {
            mView.setSendEmailButtonEnabled(false);
        }
    }

    /**
     * All must hold: at least one chip, every chip valid, some content (subject, message or any
     * attachment) and no attachment still pending. One valid chip, empty subject and message and
     * one loaded file give true; add one pending upload and the result is false.
     */
    private boolean validateInfo(List<? extends Chip> chipList, String subject, String message, ArrayList<FileInfo> files) {

        boolean isToNotEmpty = chipList.size() > 0;
        boolean isToValidated = chipsValidated(chipList);
        boolean isSubjectNotEmpty = !subject.isEmpty();
        boolean isMessageNotEmpty = !message.isEmpty();
        boolean areFilesUploaded = true;
        for (FileInfo file : files) {
            if (!file.isLoaded()) {
                areFilesUploaded = false;
                break;
            }
        }

        return isToNotEmpty && isToValidated && (isSubjectNotEmpty || isMessageNotEmpty || files.size() > 0) && areFilesUploaded;

    }

    /**
     * Stops at the first invalid chip; an empty list counts as invalid.
     */
    private boolean chipsValidated(List<? extends Chip> chipList) {
        if (chipList.size() == 0) {
            return false;
        }
        boolean isValid = true;
        for (int i = 0; isValid && i < chipList.size(); i++) {
            isValid = isValid && chipList.get(i).isValid();
        }
        return isValid;
    }

    /**
     * Clicks on pending attachments are ignored. forwardFile is reset before composePreviewData so
     * it points at the clicked entry only when that entry is forwarded.
     */
    public void itemClicked(int position, List<FileInfo> files, String converseType) {
        FileInfo file = files.get(position);
        if (file.isLoaded()) {
            forwardFile = -1;
            composePreviewData(position, files, converseType, msgId);
            mView.showPreviewBottomActionDialog(forwardFiles.contains(files.get(position)));
        }
    }

    private void composePreviewData(int position, List<FileInfo> files, String converseType, String converseId) {
        ArrayList<PreviewItem> objects = new ArrayList<>();
        String currentPosition = String.valueOf(position);
        for (FileInfo file : files) {
            // Forwarded files and files that are not loaded are left out of the preview list.
            // currentPosition becomes the clicked file's index in the preview list.
            if (!forwardFiles.contains(file) && file.isLoaded()) {
                PreviewItem previewItem = new PreviewItem(null, file.id, file.name, file.previewPath,
                        converseType, converseId, file.localPath, converseType, file.largePreviewPath, null);
                if (file.isVaultFile()) {
                    previewItem.setVaultFile(true);
                }
                if (file.stream != null) {
                    previewItem.setStreamUrl(file.stream);
                }
                // Example: files A, B (forwarded), C with C clicked at position 2 give preview
                // items A and C and currentPosition "1".
                if (file == files.get(position)) currentPosition = String.valueOf(objects.size());
                objects.add(previewItem);
            }
        }

        // A forwarded entry has no preview item, so currentPosition keeps the raw list position
        // and the delete action uses forwardFile instead.
        if (forwardFiles.contains(files.get(position))) {
            forwardFile = position;
        }

        previewData = new PreviewData(objects, currentPosition);
    }

    /**
     * 1005 deletes: a non-forwarded file through the server, removing the attachment whose id
     * equals the returned one; a forwarded file locally, since it was never copied into this
     * message. 1002 opens the preview only for non-forwarded files, asking for permission 1013
     * first; permissionGranted completes that path.
     */
    public void onPreviewActionClicked(int index) {
        switch (index) {
            // delete action
            case 1005:
                if (forwardFile == -1) {
                    // The chosen position is stored as a string and parsed back to index the items
                    // list.
                    PreviewItem fileItem = (PreviewItem) previewData.getItems()
                            .get(Integer.valueOf(previewData.getPositionOfChosenFile()));
                    // The last argument tells the interactor whether a relation is picked; the
                    // loader is shown on subscribe and hidden on success or error.
                    mCompositeDisposable.add(interactor.deleteFile(fileItem.getFileId(), fileItem.getConverseType(),
                            fileItem.getConverseId(), fileItem.getLocalPath(), relId != null)
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(disposable -> {
                                mView.showLoading(true);
                            }).doOnEvent((aString, throwable) -> {
                                mView.hideLoading(true);
                            }).subscribe(fileId -> {
                                for (FileInfo file : files) {
                                    if (file.id != null && file.id.equals(fileId)) {
                                        files.remove(file);
                                        if (files.size() == 0) {
                                            mView.setAttachmentsVisibility(false);
                                        }
                                        mView.updateAttachments(files);
                                        break;
                                    }
                                }
                            }, throwable -> showErrorMessage(throwable)));
                } else {
                    forwardFiles.remove(files.get(forwardFile));
                    // forwardFile is a list index here, so remove(int) is used; forwardFiles is
                    // updated first while the index still points at the right entry.
                    files.remove(forwardFile);
                    mView.updateAttachments(files);
                    forwardFile = -1;
                }
                break;
            // preview action
            case 1002:
                if (forwardFile == -1) {
                    if (mView.isPermissionGranted(1013))
                        router.navigateFromQuickEmailToPreviewView(previewData);
                    else mView.requestPermission(1013);
                }
                break;
        }
    }

    /**
     * Completes actions that waited on a permission: 1000 opens the phone contact picker, 1013 the
     * preview built earlier. Other codes are ignored.
     */
    public void permissionGranted(int requestCode) {
        switch (requestCode) {
            case 1000:
                router.navigateToSelectContactsActivity(InviteContactSourceType.TELEPHONE);
                break;
            case 1013:
                router.navigateFromQuickEmailToPreviewView(previewData);
                break;

        }
    }


    public void addContactsListClicked(InviteContactSourceType type) {
        router.navigateToSelectContactsActivity(type);
    }

    public void addNewUserClicked() {
        router.navigateToNewUserActivity();
    }

    /**
     * Invited contacts that carry a relation id are expanded through relationAdded; the rest are
     * cleaned and added as chips. Relations are collected and removed after the loop, since
     * removing inside the for-each would break the iteration.
     */
    public void newContactedAdded(InviteContactsResult inviteContactsResult) {
        ArrayList<ContactChipItem> chips = new ArrayList<>(contactChipsMapper.transformInviteContact(inviteContactsResult.getContacts()));
        ArrayList<ContactChipItem> relations = new ArrayList<>();
        for (ContactChipItem contact : chips) {
            if (contact.getRelationId() != null) {
                relationAdded(contact);
                relations.add(contact);
            }
        }
        chips.removeAll(relations);
        if (chips.size() > 0) {
            mView.addContacts(composeContacts(chips));
        }
    }

    /**
     * Strips spaces from phones, so "12 34 56" becomes "123456", then drops contacts already
     * selected using ContactChipItem equality; the list passed in is changed and returned.
     */
    private List<ContactChipItem> composeContacts(List<ContactChipItem> chips) {
        for (ContactChipItem chip : chips) {
            if (chip.getPhone() != null) {
                String phone = chip.getPhone().replaceAll("[ ]", "");
                chip.setPhone(phone);
            }
        }
        chips.removeAll(new HashSet<>(selectedContacts));
        return chips;
    }

    /**
     * Same flow as the invite-result overload, for a single invited user.
     */
    public void newContactedAdded(InvitedUserInfo invitedUser) {
        ArrayList<ContactChipItem> chips = new ArrayList<>(contactChipsMapper.transformInvitedUserInfo(invitedUser));
        ArrayList<ContactChipItem> relations = new ArrayList<>();
        for (ContactChipItem contact : chips) {
            if (contact.getRelationId() != null) {
                relationAdded(contact);
                relations.add(contact);
            }
        }
        chips.removeAll(relations);
        if (chips.size() > 0) {
            mView.addContacts(composeContacts(chips));
        }
    }


    /**
     * Records a chip the view added. A ContactChipItem is swapped for the matching loaded contact
     * when one exists, so the stored item carries full details. Free text becomes an email item
     * when the whole text matches the email pattern, otherwise a phone item. The chip's validity
     * is copied in every case.
     */
    public void selectedContactAdded(Chip chip) {
        ContactChipItem newChip;
        if (chip instanceof ContactChipItem) {
            newChip = (ContactChipItem) chip;
            for (ContactChipItem contact : contacts) {
                if (isChipEqualsContactChipItem(contact, chip)) {
                    newChip = contact;
                    break;
                }
            }
        } else {
            if (isEmail(chip.getTitle())) {
                newChip = new ContactChipItem(null, null,
                        null, chip.getTitle(), null);
            } else {
                newChip = new ContactChipItem(null, null,
                        null, null, chip.getTitle());
            }
        }
        newChip.setValid(chip.isValid());
        selectedContacts.add(newChip);
    }

    /**
     * Matches a stored item to a view chip. With a display name, the chip title must equal it; a
     * relation id or user name then suffices, else the email or phone must equal the chip
     * subtitle. Without a display name, the chip title is compared with the email, then the phone.
     */
    private boolean isChipEqualsContactChipItem(ContactChipItem chipItem, Chip chip) {
        if (chipItem.getDisplayName() != null) {
            if (chipItem.getDisplayName().equals(chip.getTitle())) {
                if (chipItem.getRelationId() != null || chipItem.getUserName() != null ||
                        chipItem.getEmail() != null || chipItem.getPhone() != null) {
                    if (chipItem.getRelationId() != null || chipItem.getUserName() != null) {
                        return true;
                    }
                    if (chipItem.getEmail() != null) {
                        if (chipItem.getEmail().equals(chip.getSubtitle())) {
                            return true;
                        }
                    }
                    if (chipItem.getPhone() != null) {
                        if (chipItem.getPhone().equals(chip.getSubtitle())) {
                            return true;
                        }
                    }
                }
            }
        } else {
            if (chipItem.getEmail() != null) {
                if (chipItem.getEmail().equals(chip.getTitle())) {
                    return true;
                }
            }
            if (chipItem.getPhone() != null) {
                return chipItem.getPhone().equals(chip.getTitle());
            }
        }
        return false;
    }

    /**
     * A filterable chip picked from suggestions: a plain contact is re-added from the loaded list
     * when one matches, a relation is expanded into its members.
     */
    public void selectedFilterableContactAdded(Chip chip) {
        ContactChipItem contactChipItem = (ContactChipItem) chip;
        if (contactChipItem.getRelationId() == null) {
            for (ContactChipItem contact : contacts) {
                if (isChipEqualsContactChipItem(contact, chip)) {
                    ArrayList<ContactChipItem> list = new ArrayList<>();
                    list.add(contact);
                    mView.addContacts(list);
                    break;
                }
            }
        } else {
            relationAdded(contactChipItem);
        }
    }

    /**
     * Loads the relation's members; each inherits the validity of the relation chip and is marked
     * one-to-one and filterable before being added. A missing relationship shows its own message
     * instead of the generic error.
     */
    public void relationAdded(ContactChipItem contactChipItem) {
        mCompositeDisposable.add(interactor.getContactsFromGroup(contactChipItem.getRelationId())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map(contactChipsMapper::transform).subscribe(contactChipItems -> {
                    for (ContactChipItem contact : contactChipItems) {
                        contact.setValid(contactChipItem.isValid());
                        contact.setOneToOneRelation(true);
                        contact.setFilterable(true);
                    }
                    mView.addContacts(contactChipItems);
                }, throwable -> {
                    if (throwable instanceof RelationshipNotFoundException) {
                        mView.showRelationshipNotFoundMessage();
                    } else {
                        showErrorMessage(throwable);
                    }
                }));
    }

    /**
     * String.matches needs the whole string to match, so text with extra words around an address
     * is not treated as an email.
     */
    private boolean isEmail(String str) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return str.matches(pattern.pattern());
    }

    /**
     * Removes only the first stored item matching the chip.
     */
    public void selectedContactRemoved(Chip chip) {
        Iterator<ContactChipItem> iterator = selectedContacts.iterator();
        while (iterator.hasNext()) {
            ContactChipItem contactChipItem = iterator.next();
            if (isChipEqualsContactChipItem(contactChipItem, chip)) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Runs at most once after a load: once the flag is set later calls do nothing. Offline calls
     * leave it unset so a later online call can still load.
     */
    public void reloadContacts(boolean isOnline) {
        if (isPrivateContactsLoaded) return;
        if (isOnline) {
            isContactsReload = true;
            loadContacts(true);
            isPrivateContactsLoaded = true;
        }

    }

    /**
     * With two or more chips the collapsed field shows the given text plus a count; 3 chips give "
     * and 2 more". Returns whether the replacement was applied.
     */
    public boolean chipsUnfocused(String to, int toSize) {
        if (toSize >= 2) {
            mView.setChipsReplacerText(to, " and " + (toSize - 1) + " more");
            return true;
        }
        return false;
    }

    public void selectAttachmentClicked() {
        router.navigateToVaultWithSelectAttachmentMode();
    }

    public void addClicked() {
        mView.showAddContactPopupMenu();
    }

    /**
     * Like receivedFilesFromVault with a known msgId, but without marking hasInitialArgs; entries
     * are shown as pending before the copy starts.
     */
    public void selectFilesFromVault(ArrayList<FileInfo> files) {
        for (FileInfo file : files) {
            file.reqESignFlag = reqESignFlag;
            file.setLoaded(false);
        }
        this.files.addAll(files);
        mView.setAttachmentsVisibility(true);
        mView.updateAttachments(this.files);
        isFilesAddedFromVault = true;
        addFilesFromVault(files);
    }

    /**
     * Copies vault files into message msgId under relId. Each emitted file fills the first pending
     * entry with the same name and a non-null id, taking the new id and stream and building
     * previews from the stored picked relationship id. mView is checked in each callback because
     * they may run when no view is attached.
     */
    private void addFilesFromVault(ArrayList<FileInfo> files) {
        addFilesFromVault = interactor.obtainConverseFileFromVault(relId, "E", msgId, reqESignFlag, files)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(fileInfo -> {
                    for (FileInfo file : this.files) {
                        if (file.id != null) {
                            if (file.name.equals(fileInfo.name)) {
                                if (!file.isLoaded()) {
                                    file.id = fileInfo.id;
                                    file.stream = fileInfo.stream;
                                    if (!MimeTypeResolver.isAudio(MimeTypeResolver.getInstance().resolveMimeType(file.name, "F"))) {
                                        file.previewPath = IOUtils.getConverseFilePreview(PrefsUtils.getPickedRelationshipId(), "E", msgId, file.id, "Y", "T");
                                        file.largePreviewPath = IOUtils.getConverseFilePreview(PrefsUtils.getPickedRelationshipId(), "E", msgId, file.id, "Y", "L");
                                    }
                                    // A new timestamp is stored with the new previews, the same
                                    // field observableUpdateFilePreviewEvent updates.
                                    file.lastUpdateDataInMillis = String.valueOf(System.currentTimeMillis());
                                    file.setLoaded(true);

                                    if (mView != null) {
                                        mView.updateAttachments(this.files);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }, throwable -> {
                    // Error handling follows uploadFile: a named failure drops matching pending
                    // entries, any other error drops all pending ones. isFilesAddedFromVault is
                    // cleared only inside the view check.
                    if (throwable instanceof UploadFileFailedException) {
                        FileInfo failedFile;
                        Iterator<FileInfo> iterator = this.files.iterator();
                        String errorFileName = ((UploadFileFailedException) throwable).getFileName();
                        while (iterator.hasNext()) {
                            failedFile = iterator.next();
                            String fileName = failedFile.name.lastIndexOf(".") < 0 ? failedFile.name : failedFile.name.substring(0, failedFile.name.lastIndexOf("."));
                            if (errorFileName.contains(fileName)) {
                                if (!failedFile.isLoaded()) {
                                    iterator.remove();
                                }
                            }
                        }
                    } else {
                        showErrorMessage(throwable);
                        Iterator<FileInfo> iterator = this.files.iterator();
                        while (iterator.hasNext()) {
                            if (!iterator.next().isLoaded()) {
                                iterator.remove();
                            }
                        }
                    }

                    if (mView != null) {
                        if (this.files.size() == 0) {
                            mView.setAttachmentsVisibility(false);
                        } else {
                            mView.setAttachmentsVisibility(true);
                        }
                        isFilesAddedFromVault = false;
                        mView.updateAttachments(this.files);
                    }
                }, () -> {
                    // Pending entries are swept only when no local upload runs, since those belong
                    // to uploadFile.
                    if (!isFileUploading) {
                        Iterator<FileInfo> iterator = this.files.iterator();
                        while (iterator.hasNext()) {
                            if (!iterator.next().isLoaded()) {
                                iterator.remove();
                            }
                        }
                    }
                    isFilesAddedFromVault = false;
                    if (mView != null) {
                        mView.updateAttachments(this.files);
                    }
                });
        mCompositeDisposable.add(addFilesFromVault);
    }


    /**
     * Re-reads the encryption prefs and shows the control enabled.
     */
    void updateEmailEncryptionState() {
        mView.setEmailEncryption(true, composeEncryptionTypeItem());
    }

    /**
     * Maps the two prefs to a level: internal-only "N" with forward "F" gives reduced, "Y" with
     * "C" enhanced, "Y" with "N" maximum, anything else standard. In the first three branches
     * isSelected repeats the branch test and is true; standard is selected only for "Y" with "F",
     * the pair menuCreated sets.
     */
    private EmailEncryptionTypeItem composeEncryptionTypeItem() {

        if (PrefsUtils.getInternalOnlyFlag().equals("N") &&
                PrefsUtils.getTrustedDomainFwdInd().equals("F")) {
            boolean isSelected = PrefsUtils.getInternalOnlyFlag().equals("N") &&
                    PrefsUtils.getTrustedDomainFwdInd().equals("F");
            return new EmailEncryptionTypeItem(EncryptionType.REDUCED_SECURITY,
                    resourceManager.getLocalizedString(R.string.fwd_email_reduced_security),
                    resourceManager.getLocalizedString(R.string.fwd_email_reduced_security_text),
                    resourceManager.getLocalizedString(R.string.ic_email_security_type_reduced),
                    isSelected);
        } else if (PrefsUtils.getInternalOnlyFlag().equals("Y") &&
                PrefsUtils.getTrustedDomainFwdInd().equals("C")) {
            boolean isSelected = PrefsUtils.getInternalOnlyFlag().equals("Y") &&
                    PrefsUtils.getTrustedDomainFwdInd().equals("C");
            return new EmailEncryptionTypeItem(EncryptionType.ENHANCED_SECURITY,
                    resourceManager.getLocalizedString(R.string.fwd_email_enhanced_security),
                    resourceManager.getLocalizedString(R.string.fwd_email_enhanced_security_text),
                    resourceManager.getLocalizedString(R.string.ic_email_security_type_enhanced),
                    isSelected);
        } else if (PrefsUtils.getInternalOnlyFlag().equals("Y") &&
                PrefsUtils.getTrustedDomainFwdInd().equals("N")) {
            boolean isSelected = PrefsUtils.getInternalOnlyFlag().equals("Y") &&
                    PrefsUtils.getTrustedDomainFwdInd().equals("N");
            return new EmailEncryptionTypeItem(EncryptionType.MAXIMUM_SECURITY,
                    resourceManager.getLocalizedString(R.string.fwd_email_maximum_security),
                    resourceManager.getLocalizedString(R.string.fwd_email_maximum_security_text),
                    resourceManager.getLocalizedString(R.string.ic_email_security_type_maximum),
                    isSelected);
        } else {
            boolean isSelected = PrefsUtils.getInternalOnlyFlag().equals("Y") &&
                    PrefsUtils.getTrustedDomainFwdInd().equals("F");
            return new EmailEncryptionTypeItem(EncryptionType.STANDARD_SECURITY,
                    resourceManager.getLocalizedString(R.string.fwd_email_standard_security),
                    resourceManager.getLocalizedString(R.string.fwd_email_standard_security_text),
                    resourceManager.getLocalizedString(R.string.ic_email_security_type_standard),
                    isSelected);
        }
    }

    public void emailEncryptionClicked() {
        router.navigateToEmailEncryption();
    }

    public void showSubscriptionClicked() {
        router.navigateToSubscription();
    }

    public void internetConnectedStateChanged(boolean isConnected) {
        isInternetConnected=isConnected;
    }

    /**
     * Marks the message as derived from another one; the type is set to "E" and both values go to
     * sendQuickEmail.
     */
    public void initSrcConverseId(String srcConverseId) {
        this.srcConverseId = srcConverseId;
        srcConverseType = "E";
    }

    /**
     * Forwarded files are listed but never uploaded. An empty list leaves the current forward set
     * unchanged; otherwise the set is replaced while files keeps any earlier entries.
     */
    public void initForwardFiles(ArrayList<FileInfo> fileArrayList) {
        if (fileArrayList.size() == 0) return;
        if (!hasInitialArgs) hasInitialArgs = true;
        for (FileInfo file : fileArrayList) {
            file.reqESignFlag = "N";
        }
        forwardFiles.clear();
        forwardFiles.addAll(fileArrayList);
        files.addAll(fileArrayList);
        mView.setAttachmentsVisibility(true);
        mView.updateAttachments(files);
    }

    /**
     * Joins forwarded ids with ";" in HashSet iteration order, which is not fixed, e.g. "a;b";
     * returns null instead of an empty string when there are none.
     */
    private String composeConvFileIds() {
        StringBuilder ids = new StringBuilder();
        if (forwardFiles.size() != 0) {
            Iterator<FileInfo> itr = forwardFiles.iterator();
            while (itr.hasNext()) {
                ids.append(itr.next().id);
                if (itr.hasNext()) {
                    ids.append(";");
                }
            }
        }
        return ids.toString().length() == 0 ? null : ids.toString();
    }

    /**
     * The chosen mode stays in force for every file added later, until the next choice.
     */
    public void attachTypeSelected(boolean isSOS) {
        if (isSOS) {
            reqESignFlag = "Y";
        } else {
            reqESignFlag = "N";
        }
        mView.showAttachDialog();
    }

    /**
     * Returning to the compose tab shows the encryption control even when menuCreated hid it.
     */
    public void emailTabClicked() {
        mView.showEmailTab();
        mView.setEmailEncryption(true, composeEncryptionTypeItem());
    }

    /**
     * The drafts tab disables send, hides encryption and reloads the draft list.
     */
    public void draftTabClicked() {
        mView.showDraftsTab();
        mView.setSendEmailButtonEnabled(false);
        mView.setEmailEncryption(false, null);
        loadDraftMessage();
    }

    /**
     * Uses the stored picked relation id, which viewCreated clears when no relation was picked.
     */
    private void loadDraftMessage() {
        mCompositeDisposable.add(interactor.getDraftMessages(!userController.canSendQuickEmail(), PrefsUtils.getPickedRelationshipId())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(draftMessages -> {
                    mView.showDraftMessages(draftMessages);
                }, throwable -> showErrorMessage(throwable)));
    }

    /**
     * Leaves directly when nothing changed, otherwise offers to save a draft. With initial values,
     * a change is any field or encryption pref differing from them, and files.equals needs the
     * same entries in the same order; without them, any subject, message or attachment counts.
     */
    public void backPressed(String subject, String message, String groupName) {
        if (isOpenFromShare) discardClicked();
        if (hasInitialArgs) {
            if (subject.equals(initSubject) && message.equals(initMessage)
                    && groupName.equals(initGroupName) && files.equals(initFiles)
                    && PrefsUtils.getTrustedDomainFwdInd().equals(initTrustedDomainFwdInd)
                    && PrefsUtils.getInternalOnlyFlag().equals(initInternalOnlyFlag)) {
                router.navigateBack();
            } else {
                mView.showSaveToDraftsDialog();
            }
        } else {
            if (subject.isEmpty() && message.isEmpty() && files.size() <= 0) {
                router.navigateBack();
            } else {
                mView.showSaveToDraftsDialog();
            }
        }
    }

    /**
     * Saving while files are still being added first asks whether to cancel; cancelUpload then
     * saves or only closes.
     */
    public void saveToDraftClicked(String groupName, String subject, String message) {
        if (isFileUploading || isFilesAddedFromVault) {
            mView.showCancelUploadDialog(resourceManager.getLocalizedString(R.string.n_upload_cancel_title),
                    resourceManager.getLocalizedString(R.string.n_upload_cancel_close_draft),
                    resourceManager.getLocalizedString(R.string.n_upload_cancel_save_anyway));
        } else {
            saveToDraft(groupName, subject, message);
        }
    }

    /**
     * Pending entries are removed before saving so drafts hold only loaded attachments. A draft is
     * written when something differs from the initial values or any content exists; an empty,
     * unchanged message just closes.
     */
    private void saveToDraft(String groupName, String subject, String message) {
        Iterator<FileInfo> iterator = files.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().isLoaded()) {
                iterator.remove();
            }
        }

        if ((hasInitialArgs && (!subject.equals(initSubject) || !message.equals(initMessage)
                || !groupName.equals(initGroupName) || !files.equals(initFiles)))
                || !subject.isEmpty() || !message.isEmpty() || files.size() > 0) {
            DraftMessage draftMessage = draftMessageMapper.transform(msgId, groupName, subject, message, files, selectedContacts);
            mCompositeDisposable.add(interactor.saveDraftMessage(draftMessage)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> {
                        mView.hideKeyboard();
                        router.navigateBack();
                    }, throwable -> showErrorMessage(throwable)));
        } else {
            router.navigateBack();
        }

    }

    /**
     * Loads a draft into the compose tab: the chip view is cleared by an empty add and refilled,
     * attachments replace files, msgId becomes the draft's so later uploads and saves use it, and
     * every init value is set from the draft so backPressed detects later edits. The draft's
     * encryption prefs are written back before the control is redrawn.
     */
    public void draftClicked(DraftMessage draftMessage) {
        selectedContacts.clear();
        mView.addContacts(new ArrayList<>());
        mView.addContacts(draftMessage.getContacts());

        files.clear();
        if (draftMessage.getAttachments().size() > 0) {
            this.files.addAll(draftMessage.getAttachments());
            mView.setAttachmentsVisibility(true);
            mView.updateAttachments(this.files);
            setInitFiles(draftMessage.getAttachments());
        }

        mView.toggleExpanderLayout(!draftMessage.getChannelName().isEmpty(), true);
        mView.setChannelName(draftMessage.getChannelName());
        mView.setMessage(draftMessage.getMessage());
        mView.setSubject(draftMessage.getSubject());

        msgId = draftMessage.getMessageId();
        mView.showEmailTab();
        setInitGroupName(draftMessage.getChannelName());
        setInitMessage(draftMessage.getMessage());
        setInitSubject(draftMessage.getSubject());
        setInitTrustedDomainFwdInd(draftMessage.getTrustedDomainFwdInd());
        setInitInternalOnlyFlag(draftMessage.getInternalOnlyFlag());
        PrefsUtils.setTrustedDomainFwdInd(draftMessage.getTrustedDomainFwdInd());
        PrefsUtils.setInternalOnlyFlag(draftMessage.getInternalOnlyFlag());
        if (PrefsUtils.getShowNonTrustFwdCtrl().equals("N") && PrefsUtils.getShowTrustFwdCtrl().equals("N"))
            mView.setEmailEncryption(false, null);
        else
            mView.setEmailEncryption(true, composeEncryptionTypeItem());
    }

    /**
     * Remembers the draft so the confirmation dialog's delete acts on it.
     */
    public void draftLongClicked(DraftMessage draftMessage) {
        this.draftMessage = draftMessage;
        mView.showDeleteDraftMessageDialog();
    }

    /**
     * Deletes the draft stored by the last draftLongClicked, then reloads both the list and the
     * tab count.
     */
    public void deleteDraftClicked() {
        mCompositeDisposable.add(interactor.deleteDraftMessage(draftMessage.getMessageId())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    loadDraftMessage();
                    setDraftMessagesCount(!userController.canSendQuickEmail(), PrefsUtils.getPickedRelationshipId());
                }, throwable -> showErrorMessage(throwable)));
    }

    /**
     * Stops whichever transfer is active, then saves or closes. A local upload is cancelled
     * through the interactor and the rest waits for that to finish; a vault copy is stopped at
     * once. With neither running nothing happens.
     */
    public void cancelUpload(String groupName, String subject, String message, boolean closeOnly) {
        if (isFileUploading) {
            mCompositeDisposable.add(interactor.cancelUpload()
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> {
                        isFileUploading = false;
                        if (!closeOnly) {
                            saveToDraft(groupName, subject, message);
                        } else {
                            router.navigateBack();
                        }
                    }));
        } else if (isFilesAddedFromVault) {
            // CompositeDisposable.remove also disposes the stream, so no further vault callbacks
            // arrive.
            mCompositeDisposable.remove(addFilesFromVault);
            isFilesAddedFromVault = false;
            if (!closeOnly) {
                saveToDraft(groupName, subject, message);
            } else {
                router.navigateBack();
            }
        }
    }

    /**
     * Closes directly unless a transfer runs; then it is cancelled first and the screen closes
     * without saving.
     */
    public void discardClicked() {
        if (!isFileUploading && !isFilesAddedFromVault)
            router.navigateBack();
        else
            cancelUpload("", "", "", true);

    }

    /**
     * Transforms one photo and offers the result for resizing; on failure the original path is
     * offered instead.
     */
    public void transformPhoto(Uri uri) {
        mCompositeDisposable.add(interactor.transformPhoto(uri).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(path -> {
                    ArrayList<String> filePaths = new ArrayList<>();
                    filePaths.add(path.getPath());
                    mView.showResizeImageItemDialog(filePaths);
                }, throwable -> {
                    ArrayList<String> filePaths = new ArrayList<>();
                    filePaths.add(uri.getPath());
                    mView.showResizeImageItemDialog(filePaths);
                }));
    }

    /**
     * Splits images from other files. Images are transformed together; with showResizeDialog their
     * paths go to the resize dialog and the other files are not used, otherwise transformed images
     * join the others for upload. On failure the original image URIs are used. Without images the
     * other files are uploaded at once.
     */
    public void transformSelectedPhotos(ArrayList<FileInfo> fileInfos, boolean showResizeDialog) {
        ArrayList<Uri> photoUris = new ArrayList<>();
        ArrayList<FileInfo> resizedFiles = new ArrayList<>();

        for (FileInfo file : fileInfos) {
            MimeType mimeType = MimeTypeResolver.getInstance().resolveMimeType(file.name, "F");
            if (MimeTypeResolver.isImage(mimeType)) {
                photoUris.add(Uri.fromFile(new File(file.localPath)));
            } else {
                resizedFiles.add(file);
            }
        }
        if (photoUris.size() > 0) {
            mCompositeDisposable.add(interactor.transformPhotos(photoUris)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(transformedUris -> {
                        if (showResizeDialog) {
                            ArrayList<String> filePaths = new ArrayList<>();
                            for (Uri uri : transformedUris) {
                                filePaths.add(uri.getPath());
                            }
                            mView.showResizeImageItemDialog(filePaths);
                        } else {
                            for (Uri uri : transformedUris) {
                                resizedFiles.add(FileInfo.from(uri));
                            }
                            uploadFileSelected(resizedFiles);
                        }
                    }, throwable -> {
                        if (showResizeDialog) {
                            ArrayList<String> filePaths = new ArrayList<>();
                            for (Uri uri : photoUris) {
                                filePaths.add(uri.getPath());
                            }
                            mView.showResizeImageItemDialog(filePaths);
                        } else {
                            for (Uri uri : photoUris) {
                                resizedFiles.add(FileInfo.from(uri));
                            }
                            uploadFileSelected(resizedFiles);
                        }
                    }));
        } else {
            uploadFileSelected(resizedFiles);
        }
    }

}
