/*
 * Declares the quick-email use cases the presentation layer calls: loading and expanding contacts,
 * preparing a message id, sending, uploading or fetching attachments, managing drafts and
 * transforming photos. Most operations return RxJava types that do nothing until subscribed, but
 * sendQuickEmail returns nothing, so a caller gets no completion or error signal from it.
 */
package com.fenvonia.ao.clean_architecture.domain.quick_email;

import android.net.Uri;

import com.fenvonia.ao.clean_architecture.domain.quick_email.entities.ContactItem;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.draft.entities.DraftMessage;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.UploadResponseBody;
import com.fenvonia.ao.io.models.vault.FileInfo;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public interface QuickEmailInteractor {

    /**
     * The implementation forwards these four arguments by position to the repository's
     * prepareMessageId, whose parameters are ordered accountId, relationId, subject, messageId.
     */
    Single<String> prepareMessageId(String accountId, String subject, String relationId, String messageId);

    Single<List<ContactItem>> loadContacts(boolean isCampaign, boolean isPrivate, boolean isTelephone);

    Single<ArrayList<ContactItem>> getContactsFromGroup(String id);

    void sendQuickEmail(
            boolean isCampaign,
            String accountId,
            String messageId,
            String subject,
            String relationId,
            List<ContactItem> contactItemList,
            String body,
            String signature,
            String schedule);

    /**
     * A list holding exactly one null path makes the implementation fetch a file URI from the
     * local file repository instead of using the given paths.
     */
    Observable<UploadResponseBody> uploadFile(ArrayList<String> filePathList,
                                              String userId,
                                              String accountId,
                                              String relationId);

    Observable<FileInfo> obtainConverseFileFromVault(String userId,
                                                     String relationId,
                                                     String conversationId,
                                                     String vaultId,
                                                     ArrayList<FileInfo> fileInfoList);

    Single<String> deleteFile(String messageId, String fileId, String userId, String vaultId, boolean sendToTrash);

    /**
     * The returned Completable runs the cancellation only when subscribed.
     */
    Completable cancelUpload();

    Completable saveDraftMessage(DraftMessage draftMessage);

    Completable deleteDraftMessage(String messageId);

    Single<String> getDraftMessagesCount(boolean isCampaign, String accountId);

    Single<ArrayList<DraftMessage>> getDraftMessages(boolean isCampaign, String accountId);

    Single<Uri> transformPhoto(Uri newUri);

    Single<ArrayList<Uri>> transformPhotos(ArrayList<Uri> newUriList);
}
