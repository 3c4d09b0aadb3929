/*
 * Lists the screen operations a quick-email presenter can call. They cover the channel name,
 * subject, message and signature, recipient chips and contacts, attachments and upload dialogs,
 * drafts, encryption and layout state. It has no logic of its own.
 */
package com.fenvonia.ao.clean_architecture.presentation.quick_email;

import com.fenvonia.ao.clean_architecture.presentation.BasePermissionView;
import com.fenvonia.ao.clean_architecture.presentation.email_encryption.entities.EmailEncryptionTypeItem;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.UploadView;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.draft.entities.DraftMessage;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.entities.ContactChipItem;
import com.fenvonia.ao.io.models.vault.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementers must also meet the permission and upload view contracts, so one screen serves all
 * three.
 */
public interface QuickEmailView extends BasePermissionView, UploadView {

    void setChannelName(String channelName);

    void showDraftsTab();

    void hideKeyboard();

    void updateAttachments(List<FileInfo> selectedFiles);

    void updateAttachment(FileInfo fileInfo);

    void setMessage(String content);

    void setSubject(String subject);

    void showEmailTab();

    void setAddingContactAreaVisibility(boolean visible);

    void setEmailEncryption(boolean isEncrypted, EmailEncryptionTypeItem emailEncryptionTypeItem);

    void disableToField();

    void setEmailSignature(String emailSignature);

    void setSendEmailButtonEnabled(boolean enabled);

    void showAttachDialog();

    /**
     * Takes both a short default text and a full text, so the view can choose which one to show.
     */
    void setChipsReplacerText(String defaultText, String fullText);

    void setSelectedChips(List<ContactChipItem> contactChipItems);

    void setContacts(List<ContactChipItem> contactChipItems);

    void setAttachmentsVisibility(boolean visible);

    void setAddAttachmentVisibility(boolean visible);

    void addContacts(List<ContactChipItem> contactChipItems);

    void showAddContactPopupMenu();

    void showRelationshipNotFoundMessage();

    void showSubscriptionLimitDialog(String message);

    /**
     * Both upload dialogs take a ready-made message plus the channel name, and cancellation also
     * gets the file name.
     */
    void showUploadInterruptedDialog(String message, String channelName);

    void showCancelUploadDialog(String message, String fileName, String channelName);

    void finishActivity();

    void showResizeImageItemDialog(ArrayList<String> imageFilePaths);

    void showAttachTypeDialog();

    /**
     * The draft count arrives already formatted as a String, so the view does no number
     * formatting.
     */
    void setDraftMessagesCount(String messageCount);

    void showDraftMessages(ArrayList<DraftMessage> draftMessages);

    void showSaveToDraftsDialog();

    /**
     * The flag tells the dialog whether a save action can be offered for the current preview.
     */
    void showPreviewBottomActionDialog(boolean ableToSave);

    void showDeleteDraftMessageDialog();

    /**
     * Both sizes are passed as preformatted strings for display, not as byte counts.
     */
    void showFileSizeLimitationIsExceededDialog(String fileSize, String attachmentSizeLimit);

    void showAccountInactiveDialog();

    /**
     * Besides the target expanded state, a silent flag is passed that the implementation can use
     * to apply the change quietly.
     */
    void toggleExpanderLayout(boolean expanded, boolean silent);
}
