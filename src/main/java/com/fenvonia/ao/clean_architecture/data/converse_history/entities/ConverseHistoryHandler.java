/*
 * Turns a converse history into one batch of content provider insert operations, which the
 * ContentProviderHandler base class receives from parse. Each item is matched by its runtime
 * class, and the table is chosen from the item's message type or item type. Items of other
 * classes, or with null itemData, add nothing to the batch. Row values come from
 * ConverseHistoryHelper. For a message that is not a chat message, the recipient operations follow
 * its own insert in the batch.
 */
package com.fenvonia.ao.clean_architecture.data.converse_history.entities;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.fenvonia.ao.io.handlers.ContentProviderHandler;
import com.fenvonia.ao.io.handlers.ConverseHistoryHelper;
import com.fenvonia.ao.io.models.ESignRecipientItem;
import com.fenvonia.ao.io.models.converse.ConvAccountManageItem;
import com.fenvonia.ao.io.models.converse.ConvBaseItem;
import com.fenvonia.ao.io.models.converse.ConvCallItem;
import com.fenvonia.ao.io.models.converse.ConvFileAccessItem;
import com.fenvonia.ao.io.models.converse.ConvMessageItem;
import com.fenvonia.ao.io.models.converse.ConverseEventType;
import com.fenvonia.ao.io.models.converse.ConverseHistory;
import com.fenvonia.ao.io.models.converse.MessageItem;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.provider.AoContract;

import java.util.ArrayList;

/**
 * Stores history items: each insert on an item's own URI adds the row or updates the stored one.
 * Messages go to the message log, or to the text chat log for chat messages ("T"); vault file
 * events to the file access log, an email's or chat's file events to the converse file access log,
 * calls to the call log, account events to the account log.
 */
public class ConverseHistoryHandler extends ContentProviderHandler<ConverseHistory> {

    /**
     * The context passed here is what parse later uses as mContext when it builds row values.
     */
    public ConverseHistoryHandler(Context context) {
        super(context, "com.alwaysorg.ao.provider", context.getContentResolver());
    }

    @Override
    protected ArrayList<ContentProviderOperation> parse(ConverseHistory model, ContentResolver contentResolver) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        // A null model or null list yields an empty batch instead of an error.
        if (model == null || model.converseHistList == null) {
            return batch;
        }
        for (ConvBaseItem item : model.converseHistList) {
            if (item instanceof ConvMessageItem && ((ConvMessageItem) item).itemData != null) {
                MessageItem message = ((ConvMessageItem) item).itemData;
                // Chat messages are keyed in their log by msgIdent, all other messages by msgId.
                if ("T".equals(message.msgType)) {
                    batch.add(ContentProviderOperation.newInsert(AoContract.TextChatLogContract.buildTextChatMsgIdentUri(message.msgIdent))
                            .withValues(ConverseHistoryHelper.getTextChatMsgValues(message, mContext)).build());
                } else {
                    batch.add(ContentProviderOperation.newInsert(AoContract.MessageLogContract.buildUri(message.msgId))
                            .withValues(ConverseHistoryHelper.getMsgValues(message, mContext)).build());
                    // Recipient rows are added only for non-chat messages and sit right after that
                    // message's insert.
                    addESignRecipients(batch, message);
                }
            } else if (item instanceof ConvFileAccessItem && ((ConvFileAccessItem) item).itemData != null) {
                String histId = ((ConvFileAccessItem) item).itemData.histId;
                // The runtime class alone does not pick the table: an item whose itemType is
                // ConvFileAccessItem goes to the converse file access log, and any other itemType
                // goes to the vault file access log. Both logs are keyed by histId.
                batch.add(ContentProviderOperation.newInsert(item.itemType == ConverseEventType.ConvFileAccessItem
                                ? AoContract.ConvFileAccessLogContract.buildUri(histId) : AoContract.FileAccessLogContract.buildUri(histId))
                        .withValues(ConverseHistoryHelper.getFileAccessValues(((ConvFileAccessItem) item).itemData, mContext)).build());
            } else if (item instanceof ConvCallItem && ((ConvCallItem) item).itemData != null) {
                // Call rows and account rows are keyed by the event id of their item data.
                batch.add(ContentProviderOperation.newInsert(AoContract.CallLogContract.buildUri(((ConvCallItem) item).itemData.eventId))
                        .withValues(ConverseHistoryHelper.getCallValues(((ConvCallItem) item).itemData)).build());
            } else if (item instanceof ConvAccountManageItem && ((ConvAccountManageItem) item).itemData != null) {
                batch.add(ContentProviderOperation.newInsert(AoContract.AccountManageLogContract.buildUri(((ConvAccountManageItem) item).itemData.eventId))
                        .withValues(ConverseHistoryHelper.getAccountManageValues(((ConvAccountManageItem) item).itemData)).build());
            }
        }
        return batch;
    }

    /**
     * Walks every attachment of the message, skipping a file whose recipient list is null; each
     * recipient yields two operations.
     */
    private void addESignRecipients(ArrayList<ContentProviderOperation> batch, MessageItem message) {
        if (!message.hasAttachments()) {
            return;
        }
        for (FileInfo info : message.fileInfoList) {
            if (info.eSignRecipientItems != null) {
                for (ESignRecipientItem recipient : info.eSignRecipientItems) {
                    // The insert is ignored for a stored recipient, whose status the update then sets.
                    ContentValues values = ConverseHistoryHelper.getESignRecipientValue(recipient, info.id, info.name, mContext);
                    // Insert and update share one ContentValues, built per recipient with the
                    // file's id and name, so both write the same status.
                    batch.add(ContentProviderOperation.newInsert(AoContract.ESignRecipientContract.CONTENT_URI).withValues(values).build());
                    batch.add(ContentProviderOperation.newUpdate(AoContract.ESignRecipientContract.CONTENT_URI).withValues(values).build());
                }
            }
        }
    }
}
