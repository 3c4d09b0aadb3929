/*
 * Declares the calls through which item details logic drives its screen without touching widgets:
 * refreshing the item and its event, adding, listing and replacing its files, and raising the
 * dialogs, snackbars and messages for deletion, e-sign, upload and download. Only signatures are
 * declared, so this interface fixes no shared state or call order.
 */
package com.fenvonia.ao.clean_architecture.presentation.item_details;

import com.fenvonia.ao.clean_architecture.presentation.BasePermissionView;
import com.fenvonia.ao.clean_architecture.presentation.item_details.e_sign.ESignRecipient;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewFileAction;
import com.fenvonia.ao.io.models.vault.FileInfo;

import java.util.ArrayList;
import java.util.List;

public interface ItemDetailsView extends BasePermissionView {

    void updateItemDetails();

    void setDeleteFlow();

    void updateEvent();

    void setOpenESignEmailVisible();

    /**
     * Receives all e-sign recipients in one call rather than one call per recipient.
     */
    void setESignResponseVisible(List<ESignRecipient> recipients);

    void chooseFileToUpload();

    void showDeleteDialog();

    void showDeleteFileSnackbar(String fileGuid, String fileName);

    void addFile(FileInfo fileInfo);

    void updateVaultFile(ArrayList<FileInfo> list);

    void addAttachedFiles(ArrayList<FileInfo> list, boolean fileArchived);

    void updateFile(FileInfo fileInfo);

    void showNonMatchingFilenameDialog();

    void showESignConfirmDialog(String email);

    void showESignUpdateFailedDialog();

    void showUploadInterruptedDialog(String question, String fileGuid);

    void showReplyOptionsDialog();

    void showESignRequestDownloadDialog();

    void showRegistrationNowDialog();

    void updateFileInfo(String fileGuid);

    void showStartDownloadMessage();

    void showFileDownloadFinished();

    void showFileDownloadFailed();

    /**
     * Reports one action together with the whole list of files it touches.
     */
    void updateOfflineFileState(PreviewFileAction action, List<FileInfo> fileInfo);

    void showDeleteVersionedFileDialog();
}
