/*
 * Backs the quick email feature. It asks the server for a message id, hands sending over to an
 * EmailExecutor built from the same dependencies, and reads the relationship list from the content
 * provider. It keeps drafts in three provider tables (messages, attachments, contacts) joined by
 * the draft's message id. Drafts are written by saveDraftMessage, read back and optionally
 * filtered by getDraftMessages, counted through that same read, and removed from all three tables
 * by deleteDraftMessage. Every provider access is wrapped in a Single or Completable, so it runs
 * only on subscription and on the subscriber's scheduler.
 */
package com.fenvonia.ao.clean_architecture.data.quick_email;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvonia.ao.clean_architecture.data.BaseHttpRepository;
import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.data.net.ExceptionMapper;
import com.fenvonia.ao.clean_architecture.data.net.api.QuickEmailApi;
import com.fenvonia.ao.clean_architecture.data.quick_email.entities.QuickEmailMapper;
import com.fenvonia.ao.clean_architecture.data.quick_email.entities.RelationItem;
import com.fenvonia.ao.clean_architecture.domain.quick_email.QuickEmailRepository;
import com.fenvonia.ao.clean_architecture.domain.quick_email.entities.ContactItem;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.UserRemovedExecutor;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.draft.entities.DraftMessage;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.entities.ContactChipItem;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.provider.AoContract.DraftMessageContract;
import com.fenvonia.ao.provider.AoContract.RelationshipsContract;
import com.fenvonia.ao.services.email.EmailExecutor;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Quick email: message ids from the server, sending through EmailExecutor, relations and drafts
 * from the content provider.
 */
public class QuickEmailRepositoryImpl extends BaseHttpRepository implements QuickEmailRepository {

    /**
     * Server calls for message ids; the same instance is also handed to the email executor.
     */
    private final QuickEmailApi api;
    private final QuickEmailMapper mapper;
    private final EmailExecutor emailExecutor;

    public QuickEmailRepositoryImpl(Context context,
                                    AuthHolder authHolder,
                                    ExceptionMapper exceptionMapper,
                                    ApplicationLogoutExecutor applicationLogoutExecutor,
                                    QuickEmailApi api,
                                    QuickEmailMapper mapper,
                                    UserRemovedExecutor userRemovedExecutor) {
        super(context, authHolder, exceptionMapper, applicationLogoutExecutor, userRemovedExecutor);
        this.api = api;
        this.mapper = mapper;
        // The executor gets the same auth, error mapping, logout and user-removed handling as this
        // repository, plus the api and mapper, so both send methods below simply delegate to it.
        emailExecutor = new EmailExecutor(context, authHolder, exceptionMapper, applicationLogoutExecutor,
                userRemovedExecutor, api, mapper);
    }

    /**
     * Callers pass the converse type first and the relationship last.
     */
    @Override
    public Single<String> prepareMessageId(String converseType, String messageId, String subject, String relationId) {
        // The parameters are reordered for the request: the relation id goes fourth, then the
        // subject, then the message id. The response's MsgId becomes the result, and errors are
        // passed to the base class's single-request handler.
        return api.prepareMessage(mAuthHolder.getToken(), mAuthHolder.getUsername(), converseType, relationId, subject, messageId)
                .map(mapper::transformApiPrepareMessage)
                .onErrorResumeNext(this::handleSingleRequestHttpError);
    }

    /**
     * The interactor hands on the presenter's subject, body and message id in these places.
     */
    @Override
    public void sendMessage(String subject, String body, String messageId) {
        // Returns nothing, so any result or failure of the send stays with the executor.
        emailExecutor.sendMessage(subject, body, messageId);
    }

    @Override
    public void sendQuickEmail(String subject, String body, String relDisplayName, String messageId,
                               List<ContactItem> contactList, String errorCode, String responseCode, String responseDetail) {
        // All eight arguments are forwarded in the same order, so the error code and response
        // fields travel with the message to the executor.
        emailExecutor.sendQuickEmail(subject, body, relDisplayName, messageId, contactList, errorCode, responseCode, responseDetail);
    }

    @Override
    public Single<List<RelationItem>> loadRelations() {
        // The query has no selection, so every row behind the all-contacts URI is mapped; a null
        // cursor gives an empty list.
        return Single.fromCallable(() -> {
            Cursor cursor = mContext.getContentResolver().query(RelationshipsContract.CONTENT_ALL_CONTACTS_URI, null, null, null, null);
            List<RelationItem> relations = mapper.transformRelations(cursor);
            if (cursor != null) {
                cursor.close();
            }
            return relations;
        });
    }

    @Override
    public Completable saveDraftMessage(DraftMessage draftMessage) {
        // The message row is inserted first, then one attachment row per file and one contact row
        // per chip. Each child row carries the same message id so the mapper can join them on
        // read.
        return Completable.fromAction(() -> {
            ContentResolver resolver = mContext.getContentResolver();
            String messageId = draftMessage.getMessageId();
            ContentValues values = new ContentValues();
            values.put(DraftMessageContract.MESSAGE_TYPE, draftMessage.getMessageType());
            values.put(DraftMessageContract.MESSAGE_ID, messageId);
            values.put(DraftMessageContract.SUBJECT, draftMessage.getSubject());
            values.put(DraftMessageContract.MESSAGE, draftMessage.getMessage());
            values.put(DraftMessageContract.CHANNEL_NAME, draftMessage.getChannelName());
            values.put(DraftMessageContract.TRUSTED_DOMAIN_FWD_INDEX, draftMessage.getTrustedDomainFwdInd());
            values.put(DraftMessageContract.INTERNAL_ONLY_FLAG, draftMessage.getInternalOnlyFlag());
            values.put(DraftMessageContract.DATE, draftMessage.getData());
            // Inserted before its attachments and contacts, which refer to it only by message id.
            resolver.insert(DraftMessageContract.buildMessageUri(), values);
            for (FileInfo file : draftMessage.getAttachments()) {
                values = new ContentValues();
                values.put(DraftMessageContract.MESS_ID, messageId);
                values.put(DraftMessageContract.FILE_ID, file.id);
                values.put(DraftMessageContract.NAME, file.name);
                values.put(DraftMessageContract.LOCAL_PATH, file.localPath);
                // A missing e-sign flag is stored as "N" rather than null.
                values.put(DraftMessageContract.REQ_ESIGN_FLAG, file.reqESignFlag != null ? file.reqESignFlag : "N");
                values.put(DraftMessageContract.PREVIEW, file.previewPath);
                values.put(DraftMessageContract.LARGE_PREVIEW, file.largePreviewPath);
                values.put(DraftMessageContract.STREAM_URL, file.stream);
                resolver.insert(DraftMessageContract.buildAttachmentUri(), values);
            }
            for (ContactChipItem contact : draftMessage.getContacts()) {
                values = new ContentValues();
                values.put(DraftMessageContract.MES_ID, messageId);
                values.put(DraftMessageContract.DISPLAY_NAME, contact.getDisplayName());
                values.put(DraftMessageContract.RELATION_ID, contact.getRelationId());
                values.put(DraftMessageContract.USERNAME, contact.getUserName());
                values.put(DraftMessageContract.EMAIL, contact.getEmail());
                values.put(DraftMessageContract.PHONE, contact.getPhone());
                // Stored from a boolean; the mapper treats a read-back value of 1 as valid.
                values.put(DraftMessageContract.IS_VALID, contact.isValid());
                resolver.insert(DraftMessageContract.buildContactUri(), values);
            }
        });
    }

    /**
     * With relationOnly set (a user who may not send quick emails) only the drafts addressed to
     * the given relationship are listed.
     */
    @Override
    public Single<ArrayList<DraftMessage>> getDraftMessages(boolean relationOnly, String relationId) {
        // Reads the three draft tables in full, lets the mapper join them by message id, and
        // closes each non-null cursor before any filtering.
        return Single.fromCallable(() -> {
            ContentResolver resolver = mContext.getContentResolver();
            Cursor messages = resolver.query(DraftMessageContract.buildMessageUri(), null, null, null, null);
            Cursor attachments = resolver.query(DraftMessageContract.buildAttachmentUri(), null, null, null, null);
            Cursor contacts = resolver.query(DraftMessageContract.buildContactUri(), null, null, null, null);
            ArrayList<DraftMessage> drafts = mapper.transformDraftMessages(messages, attachments, contacts);
            for (Cursor cursor : new Cursor[]{messages, attachments, contacts}) {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Example: with relationId R1, a draft whose contacts have relation ids R2 and R1
            // stays, a draft with no contacts is removed, and a null relationId removes every
            // draft.
            if (relationOnly) {
                Iterator<DraftMessage> iterator = drafts.iterator();
                while (iterator.hasNext()) {
                    if (!isAddressedTo(iterator.next(), relationId)) {
                        iterator.remove();
                    }
                }
            }
            return drafts;
        });
    }

    @Override
    public Single<String> getDraftMessagesCount(boolean relationOnly, String relationId) {
        // Counts after the same filter, so the number matches the list getDraftMessages returns
        // for the same arguments; it is returned as a decimal string.
        return getDraftMessages(relationOnly, relationId).map(drafts -> String.valueOf(drafts.size()));
    }

    @Override
    public Completable deleteDraftMessage(String messageId) {
        // Deletes by each table's own id column (MESSAGE_ID, MESS_ID, MES_ID). An id with no rows
        // deletes nothing and still completes.
        return Completable.fromAction(() -> {
            ContentResolver resolver = mContext.getContentResolver();
            String[] args = new String[]{messageId};
            resolver.delete(DraftMessageContract.buildMessageUri(), DraftMessageContract.MESSAGE_ID + "=?", args);
            resolver.delete(DraftMessageContract.buildAttachmentUri(), DraftMessageContract.MESS_ID + "=?", args);
            resolver.delete(DraftMessageContract.buildContactUri(), DraftMessageContract.MES_ID + "=?", args);
        });
    }

    /**
     * True as soon as one contact's relation id equals relationId; the null check makes a null
     * relationId match nothing.
     */
    private static boolean isAddressedTo(DraftMessage draft, String relationId) {
        for (ContactChipItem contact : draft.getContacts()) {
            if (relationId != null && relationId.equals(contact.getRelationId())) {
                return true;
            }
        }
        return false;
    }
}
