/*
 * Declares the operations that can be called on the vault screen: showing, updating and sorting
 * the file list; choice mode and the selection bar; action, rename, remove, save and folder
 * dialogs; copy and move screens; camera, audio and file-chooser requests; download feedback;
 * versioned-file dialogs; attachment selection; and account or upload-limit dialogs. It extends
 * BasePermissionView, so an implementation has to provide those members as well. The interface
 * only lists calls. It sets no order between them and holds no state of its own.
 */
package com.fenvonia.ao.clean_architecture.presentation.vault;

import com.fenvonia.ao.clean_architecture.domain.auth.entities.PinCodeAction;
import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipInfo;
import com.fenvonia.ao.clean_architecture.presentation.BasePermissionView;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.MovedVaultFileInfo;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFile;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFileClickInfo;
import com.fenvonia.ao.clean_architecture.presentation.vault_versioned.create.VaultVersionedCreateArguments;
import com.fenvonia.ao.io.models.VaultPathItem;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.utils.mimetype.MimeType;

import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public interface VaultView extends BasePermissionView {

    void navigateBack();

    void showFiles(List<VaultFile> files);

    void showEmptyState(boolean filterIsEmpty);

    void setChoiceMode(boolean choiceMode);

    void notifyPressedItemChanged(int position);

    void changeSelectedFilesBarInfo(int selectedFilesCount);

    void showFileActionsDialog(boolean isOtherFileAreaAllowed, boolean isAttachedToVersionedFile, boolean isSendable);

    void showFolderActionsDialog();

    void showBottomBarActionsDialog(String type, boolean isFileAccessAllowed, boolean isMultiSelectAction, boolean onShare,
                                    boolean isSelectable);

    /**
     * The item animation is made of four separate calls: first, second, end and complete. Nothing
     * in this interface enforces the order in which they are called.
     */
    void showFirstItemAnimation(VaultFileClickInfo clickInfo);

    void showSecondItemAnimation(VaultFileClickInfo clickInfo);

    void showEndItemAnimation();

    void completeAnimation(int color);

    /**
     * The four copy and move methods take an ArrayList of Parcelable items rather than a List.
     * ArrayList is the type Android's Bundle and Intent accept for parcelable lists.
     */
    void showMoveToActivity(ArrayList<MovedVaultFileInfo> selectedFiles, String selectedFileSenderName);

    void showMoveToOtherAreaActivity(ArrayList<MovedVaultFileInfo> selectedFiles, String selectedFileSenderName);

    void showCopyToActivity(ArrayList<MovedVaultFileInfo> selectedFiles, String selectedFileSenderName);

    void showCopyToOtherAreaActivity(ArrayList<MovedVaultFileInfo> selectedFiles, String selectedFileSenderName);

    void showRemoveDialog(String message);

    void showSaveDialog(String fileId, String fileName);

    void showRenameDialog(String fileUId, String fileName);

    void showSuccessfullyRenameMessage(String uIId, String newName);

    void showSuccessfullyDeleteMessage(String deletedItemMessage);

    /**
     * Ids here are Strings, the same type as BaseFileItem.getId().
     */
    void deleteFilesFromList(ArrayList<String> filesFileUIds);

    void updateNavigationView(VaultPathItem pathItem);

    void showAttachDialog();

    void showCreateFolderDialog();

    void showSuccessfullyCreateFolderMessage(String message);

    void showFileChooserForResult(PublishSubject<PinCodeAction> pinCodeAction);

    void showStartDownloadMessage();

    void sendRecordVideoIntent(File videoFile, PublishSubject<PinCodeAction> pinCodeAction);

    void sendRecordAudioIntent();

    void sendTakePhotoIntent(File photoFile, PublishSubject<PinCodeAction> subject);

    /**
     * Because the Comparator is raw, the compiler does not check what it compares. A
     * Comparator<VaultFile>, such as the one from VaultSortType.comparator(sortType), matches the
     * files shown by showFiles.
     */
    void sortAdapter(int sortType, Comparator comparator);

    void showRelationshipInfo(RelationshipInfo relationshipInfo);

    void showShareMenu();

    void shareCompleted();

    void showFileDownloadFinished();

    void showFileDownloadFailed();

    void openFile(FileInfo fileResponse, MimeType fileType);

    void updateClickedItem(VaultFile fileInfo);

    void updateDownloadedItem(VaultFile file);

    void showCreateVersionedDialog(VaultVersionedCreateArguments createArguments);

    void showDeleteVersionedFileActionSheet();

    void setBottomBarSelectAttachmentModeButtonsVisibility();

    void showSelectAsAttachmentDialog(String title, String message, boolean byEmailVisible, boolean quickEmail,
                                      boolean selectAsAttachment, boolean sendByMemo);

    void showNonMatchingFilenameDialog();

    void returnSelectAttachments(ArrayList<FileInfo> attachmentsFiles);

    /**
     * There are two update calls, one plain and one after deselection. Both take the full list of
     * VaultFile items, not a change set.
     */
    void updateFiles(List<VaultFile> vaultFiles);

    void updateFilesAfterDeselection(List<VaultFile> vaultFiles);

    void showAccountInactiveDialog();

    void showSubscriptionLimitDialog(String note);

    void showUploadInterruptedDialog(String title, String message);

    void showFileSizeLimitationIsExceededDialog(String title, String message);

    void openShareActivity(VaultFile fileInfo);

    void showRelationshipName();
}
