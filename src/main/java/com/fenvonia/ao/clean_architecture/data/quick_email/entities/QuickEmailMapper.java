/*
 * Converts quick email server responses and content provider cursors into the objects the
 * repository returns. Relations are read row by row from one cursor. Drafts are assembled from
 * three cursors: each draft is first built from the message rows, then attachment and contact rows
 * are attached to it by message id. Text columns are read through a helper that yields null when
 * the column is absent.
 */
package com.fenvonia.ao.clean_architecture.data.quick_email.entities;

import android.database.Cursor;

import com.fenvonia.ao.clean_architecture.presentation.quick_email.draft.entities.DraftMessage;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.entities.ContactChipItem;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.provider.AoContract.DraftMessageContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class QuickEmailMapper {

    /**
     * The relationship the quick email was filed under.
     */
    public RelationItem transformApiSendQuickEmail(ApiSendQuickEmail apiSendQuickEmail) {
        return new RelationItem(apiSendQuickEmail.relationId, apiSendQuickEmail.relDisplayName);
    }

    public String transformApiPrepareMessage(ApiPrepareMessage apiPrepareMessage) {
        // Null when the response had no MsgId field, since unknown fields are ignored and absent
        // ones stay unset.
        return apiPrepareMessage.msgId;
    }

    public List<RelationItem> transformRelations(Cursor cursor) {
        List<RelationItem> relations = new ArrayList<>();
        // Reads the rel_id and display_name columns by literal name; a null or empty cursor gives
        // an empty list.
        while (cursor != null && cursor.moveToNext()) {
            relations.add(new RelationItem(string(cursor, "rel_id"), string(cursor, "display_name")));
        }
        return relations;
    }

    /**
     * Drafts in the order of the message cursor, each with its attachment and contact rows.
     */
    public ArrayList<DraftMessage> transformDraftMessages(Cursor messages, Cursor attachments, Cursor contacts) {
        // Keyed by message id and ordered by insertion; a repeated id replaces the earlier draft
        // but keeps its first position.
        LinkedHashMap<String, DraftMessage> drafts = new LinkedHashMap<>();
        while (messages != null && messages.moveToNext()) {
            String messageId = string(messages, DraftMessageContract.MESSAGE_ID);
            // Every text field except the message type turns from null into an empty string.
            drafts.put(messageId, new DraftMessage(string(messages, DraftMessageContract.MESSAGE_TYPE),
                    nonNull(string(messages, DraftMessageContract.MESSAGE)),
                    nonNull(string(messages, DraftMessageContract.SUBJECT)),
                    messageId,
                    nonNull(string(messages, DraftMessageContract.CHANNEL_NAME)),
                    messages.getLong(messages.getColumnIndex(DraftMessageContract.DATE)),
                    nonNull(string(messages, DraftMessageContract.TRUSTED_DOMAIN_FWD_INDEX)),
                    nonNull(string(messages, DraftMessageContract.INTERNAL_ONLY_FLAG))));
        }
        while (attachments != null && attachments.moveToNext()) {
            // An attachment whose message id matches no draft row is skipped.
            DraftMessage draft = drafts.get(string(attachments, DraftMessageContract.MESS_ID));
            if (draft != null) {
                FileInfo file = new FileInfo();
                file.id = string(attachments, DraftMessageContract.FILE_ID);
                file.name = string(attachments, DraftMessageContract.NAME);
                file.localPath = string(attachments, DraftMessageContract.LOCAL_PATH);
                file.reqESignFlag = string(attachments, DraftMessageContract.REQ_ESIGN_FLAG);
                file.previewPath = string(attachments, DraftMessageContract.PREVIEW);
                file.largePreviewPath = string(attachments, DraftMessageContract.LARGE_PREVIEW);
                file.stream = string(attachments, DraftMessageContract.STREAM_URL);
                draft.addAttachment(file);
            }
        }
        while (contacts != null && contacts.moveToNext()) {
            // Contacts are joined the same way, and rows that match no draft are dropped.
            DraftMessage draft = drafts.get(string(contacts, DraftMessageContract.MES_ID));
            if (draft != null) {
                ContactChipItem contact = new ContactChipItem(string(contacts, DraftMessageContract.DISPLAY_NAME),
                        string(contacts, DraftMessageContract.RELATION_ID),
                        string(contacts, DraftMessageContract.USERNAME),
                        string(contacts, DraftMessageContract.EMAIL),
                        string(contacts, DraftMessageContract.PHONE));
                // 1 means valid; any other stored value gives false.
                contact.setValid(contacts.getInt(contacts.getColumnIndex(DraftMessageContract.IS_VALID)) == 1);
                draft.addContact(contact);
            }
        }
        // A new list over the map's values, in the order of the message cursor.
        return new ArrayList<>(drafts.values());
    }

    private static String nonNull(String value) {
        return value != null ? value : "";
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex returns -1 for an unknown column, which gives null here instead of an
        // exception; the getLong and getInt reads above do not go through this check.
        return index >= 0 ? cursor.getString(index) : null;
    }
}
