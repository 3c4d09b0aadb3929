/*
 * Each public builder starts from getBaseValues, and message rows also go through getChatValues,
 * so a message row gets base, chat and message columns in that order. String fields go through
 * put, which skips nulls; numeric fields are written directly, some only when nonzero. Attachment
 * lists are flattened by join, with a fallback for each field, so that positions line up across
 * the columns.
 */
package com.fenvonia.ao.io.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import androidx.core.text.HtmlCompat;

import com.fenvonia.ao.io.models.ESignRecipientItem;
import com.fenvonia.ao.io.models.converse.AccountManageItem;
import com.fenvonia.ao.io.models.converse.BaseItem;
import com.fenvonia.ao.io.models.converse.CallItem;
import com.fenvonia.ao.io.models.converse.ConvMember;
import com.fenvonia.ao.io.models.converse.FileAccessItem;
import com.fenvonia.ao.io.models.converse.MessageItem;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.utils.Constants;
import com.fenvonia.ao.utils.guava.base.Joiner;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the row values of history items. Null fields are left out, so an update keeps the
 * stored value and an insert gets the column default. Attachment columns are parallel lists with
 * one entry per file.
 */
public class ConverseHistoryHelper {

    /**
     * Picks one string from a FileInfo, so join can build any attachment column from a lambda.
     */
    private interface FileField {
        String get(FileInfo info);
    }

    /**
     * Message rows: the chat columns plus type, subject, delete flag, duration and one vault and
     * e-sign column for each attached file.
     */
    public static ContentValues getMsgValues(MessageItem item, Context context) {
        ContentValues values = getChatValues(item);
        put(values, "mes_type", item.msgType);
        put(values, "mes_subject", item.msgSubject);
        put(values, "can_delete_flag", item.canDeleteFlag);
        // Written directly rather than through put, so no null check applies here.
        values.put("mes_duration", item.duration);
        // hasAttachments gates every attachment column, so a message without files leaves them
        // unset and an update keeps the stored lists.
        if (item.hasAttachments()) {
            List<FileInfo> files = item.fileInfoList;
            // Each column has one part per file in fileInfoList order, and a null field becomes
            // the fallback; for example, reqESignFlag values Y and null become the parts Y and N.
            values.put("attached_vault_file_ids", join(files, Constants.COMMA_SEPARATED_JOINER, f -> f.destVaultFileId, ""));
            values.put("attached_file_req_e_sign_flag", join(files, Constants.COMMA_SEPARATED_JOINER, f -> f.reqESignFlag, "N"));
            values.put("attached_file_e_sign_status_ind", join(files, Constants.COMMA_SEPARATED_JOINER, f -> f.eSignStatusInd, "N"));
            values.put("attached_file_e_sign_status_time_utc", join(files, Constants.COMMA_SEPARATED_JOINER, f -> f.eSignStatusTimeUTC, ""));
            values.put("attached_file_e_sign_ip_address", join(files, Constants.COMMA_SEPARATED_JOINER, f -> f.eSignIPAddress, ""));
            // The access description uses SPECIAL_SEPARATED_JOINER instead of the comma joiner, as
            // attached_file_names does.
            values.put("attached_file_e_sign_access_desc", join(files, Constants.SPECIAL_SEPARATED_JOINER, f -> f.eSignAccessDesc, ""));
            values.put("attached_file_has_downloaded_flag", join(files, Constants.COMMA_SEPARATED_JOINER, f -> f.hasDownloadedFlag, "N"));
        }
        return values;
    }

    /**
     * Text chat rows use only the shared chat columns.
     */
    public static ContentValues getTextChatMsgValues(MessageItem item, Context context) {
        return getChatValues(item);
    }

    /**
     * File access rows: base columns plus history, access, file, note and change fields.
     */
    public static ContentValues getFileAccessValues(FileAccessItem item, Context context) {
        ContentValues values = getBaseValues(item);
        put(values, "hist_id", item.histId);
        put(values, "accessed_by", item.accessedBy);
        put(values, "access_ind", item.accessInd);
        put(values, "access_sub_ind", item.accessSubInd);
        // An access time of 0 counts as missing and is left out, so an update keeps the stored
        // date.
        if (item.accessTimeUTC != 0) {
            values.put("access_date", item.accessTimeUTC);
        }
        put(values, "user_role_ind", item.userRoleInd);
        put(values, "file_id", item.fileId);
        put(values, "file_name", item.fileName);
        put(values, "full_name", item.fullName);
        put(values, "file_type", item.fileType);
        // Stored as a number only when the id is non-empty and all digits: "42" stores 42, while
        // "" or "a1" is skipped. A digit string too long for a long makes Long.valueOf throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(item.parentFolderId) && TextUtils.isDigitsOnly(item.parentFolderId)) {
            values.put("file_parent_folder_id", Long.valueOf(item.parentFolderId));
        }
        put(values, "notes", item.userNotes);
        put(values, "info_before_change", item.infoBeforeChange);
        put(values, "info_after_change", item.infoAfterChange);
        put(values, "associated_conv_id", item.associatedConvId);
        put(values, "associated_conv_type", item.associatedConvType);
        return values;
    }

    /** receivers: "user#answered" entries, as the call details read them. */
    public static ContentValues getCallValues(CallItem item) {
        ContentValues values = getBaseValues(item);
        put(values, "event_id", item.eventId);
        put(values, "event_type", item.eventType);
        put(values, "event_role", item.eventRole);
        put(values, "media_type", item.mediaType);
        put(values, "status", item.status);
        // start_time and duration are written without a zero check, unlike the chat time column.
        values.put("start_time", item.startTimeUTC);
        values.put("duration", item.duration);
        put(values, "answered_ind", item.answeredInd);
        put(values, "initiator_name", item.initiatorName);
        put(values, "record_flag", item.recordFlag);
        put(values, "conf_call_ind", item.confCallInd);
        // A null receiver list leaves the column unset, and an empty list stores an empty join.
        if (item.receiverList != null) {
            List<String> receivers = new ArrayList<>();
            for (ConvMember member : item.receiverList) {
                // Every receiver gets the call-wide answeredInd, not an answer of its own: with Y,
                // receivers u1 and u2 give u1#Y and u2#Y, and any other value, null included,
                // gives #N; a null user name becomes the text null.
                receivers.add(member.userName + "#" + ("Y".equals(item.answeredInd) ? "Y" : "N"));
            }
            values.put("receivers", Constants.COMMA_SEPARATED_JOINER.join(receivers));
        }
        put(values, "notes", item.userNotes);
        return values;
    }

    /**
     * Account management rows map event fields to manage columns: eventId to hist_id, actionDesc
     * to manage_sub_ind and userName to managed_by.
     */
    public static ContentValues getAccountManageValues(AccountManageItem item) {
        ContentValues values = getBaseValues(item);
        put(values, "hist_id", item.eventId);
        put(values, "manage_ind", item.manageInd);
        put(values, "manage_sub_ind", item.actionDesc);
        // Written without a null or zero check.
        values.put("managed_date", item.eventTimeUTC);
        put(values, "managed_by", item.userName);
        put(values, "managed_by_display_name", item.displayName);
        put(values, "managed_rel_id", item.managedRelId);
        put(values, "managed_rel_id_name", item.managedRelName);
        put(values, "managed_user", item.managedUser);
        put(values, "notes", item.userNotes);
        return values;
    }

    /**
     * Recipient rows skip the base columns, and fileId and fileName come from the caller because
     * ESignRecipientItem has no file fields.
     */
    public static ContentValues getESignRecipientValue(ESignRecipientItem item, String fileId, String fileName, Context context) {
        ContentValues values = new ContentValues();
        put(values, "file_id", fileId);
        put(values, "file_name", fileName);
        put(values, "e_sign_user_name", item.userName);
        put(values, "e_sign_display_name", item.displayName);
        put(values, "e_sign_status_ind", item.eSignStatusInd);
        put(values, "e_sign_status_time_utc", item.eSignStatusTimeUTC);
        put(values, "e_sign_ip_address", item.eSignIPAddress);
        put(values, "e_sign_access_desc", item.eSignAccessDesc);
        put(values, "has_downloaded_flag", item.hasDownloadedFlag);
        return values;
    }

    /**
     * The columns that message logs and text chat logs share.
     */
    private static ContentValues getChatValues(MessageItem item) {
        ContentValues values = getBaseValues(item);
        put(values, "mes_id", item.msgId);
        put(values, "mes_ident", item.msgIdent);
        put(values, "chat_id", item.chatId);
        put(values, "mes_body", item.msgBody);
        // The preview strips HTML from the body and trims it, so "<b>Hi</b> " becomes Hi; a null
        // body writes neither column.
        if (item.msgBody != null) {
            values.put("mes_body_preview", HtmlCompat.fromHtml(item.msgBody, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim());
        }
        put(values, "sent_status", item.sentStatus);
        put(values, "role_ind", item.msgRoleInd);
        // A sent time of 0 is skipped, so an update keeps the stored time.
        if (item.sentTimeUTC != 0) {
            values.put("time", item.sentTimeUTC);
        }
        // Sender columns are written only when a sender exists, and its null names are still
        // skipped by put.
        if (item.sender != null) {
            put(values, "sender_user_name", item.sender.userName);
            put(values, "sender_display_name", item.sender.displayName);
        }
        if (item.recipientList != null) {
            List<String> names = new ArrayList<>();
            for (ConvMember member : item.recipientList) {
                // Each recipient shows its display name, or its user name when that is null: a
                // member with no display name and user name u1 adds u1.
                names.add(member.displayName != null ? member.displayName : member.userName);
            }
            values.put("recipients", Constants.COMMA_SEPARATED_JOINER.join(names));
        }
        put(values, "notes", item.userMsgNotes);
        if (item.hasAttachments()) {
            values.put("attached_file_ids", join(item.fileInfoList, Constants.COMMA_SEPARATED_JOINER, f -> f.id, ""));
            values.put("attached_file_names", join(item.fileInfoList, Constants.SPECIAL_SEPARATED_JOINER, f -> f.name, ""));
        }
        // Stored as a decimal string rather than a number, and only when nonzero: 1234 becomes the
        // text 1234.
        if (item.updateTimeUTC != 0) {
            values.put("last_update_attachments_date_in_millis", String.valueOf(item.updateTimeUTC));
        }
        return values;
    }

    /**
     * Columns every history row shares, in a fresh ContentValues on each call, so callers can add
     * to it.
     */
    private static ContentValues getBaseValues(BaseItem item) {
        ContentValues values = new ContentValues();
        put(values, "relationship_id", item.relationId);
        put(values, "read", item.readInd);
        put(values, "flagged", item.flaggedInd);
        put(values, "keywords", item.keywords);
        return values;
    }

    /**
     * Only strings pass through here; a null leaves the column absent instead of writing a SQL
     * NULL.
     */
    private static void put(ContentValues values, String column, String value) {
        if (value != null) {
            values.put(column, value);
        }
    }

    /**
     * Keeps one part per file, so index i in every attachment column refers to the same file;
     * ifNull fills a missing value to keep that alignment.
     */
    private static String join(List<FileInfo> files, Joiner joiner, FileField field, String ifNull) {
        List<String> parts = new ArrayList<>(files.size());
        for (FileInfo info : files) {
            String value = field.get(info);
            parts.add(value != null ? value : ifNull);
        }
        return joiner.join(parts);
    }
}
