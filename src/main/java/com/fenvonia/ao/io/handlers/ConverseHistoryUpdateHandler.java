/*
 * Turns a conversation history model into a batch of provider update operations. Each message item
 * yields one update to its message-log row, followed by one update for each e-sign recipient
 * attached to any of that message's files. Row values come from ConverseHistoryHelper using the
 * handler's context. Items of any other type are logged and skipped, and a null or empty history
 * gives an empty batch.
 */
package com.fenvonia.ao.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import com.fenvonia.ao.io.models.ESignRecipientItem;
import com.fenvonia.ao.io.models.converse.ConvBaseItem;
import com.fenvonia.ao.io.models.converse.ConvMessageItem;
import com.fenvonia.ao.io.models.converse.ConverseHistory;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.utils.Lists;

import java.util.ArrayList;

public class ConverseHistoryUpdateHandler extends ContentProviderHandler<ConverseHistory> {

    private static final String TAG = "ConverseHistoryUpdateHandler";

    public ConverseHistoryUpdateHandler(Context context, ContentResolver contentResolver) {
        super(context, "com.alwaysorg.ao.provider", contentResolver);
    }

    @Override
    protected ArrayList<ContentProviderOperation> parse(ConverseHistory model, ContentResolver contentResolver) {
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();

        // A null model, a null list and an empty list all fall through to return an empty batch,
        // so the caller gets no operations rather than an exception.
        if (model != null && model.converseHistList != null && model.converseHistList.size() > 0) {
            ArrayList<ConvBaseItem> serialHistList = model.converseHistList;
            for (ConvBaseItem item : serialHistList) {
                switch (item.itemType) {
                    case MsgItem:
                        // The cast assumes every item tagged MsgItem is a ConvMessageItem; a
                        // mismatch throws ClassCastException. The message update is queued before
                        // its recipient updates, so in the batch each message row is written ahead
                        // of the e-sign rows taken from its files.
                        batch.add(ContentProviderOperation.newUpdate(AoContract.MessageLogContract.buildUri(((ConvMessageItem) item).itemData.msgId))
                                .withValues(ConverseHistoryHelper.getMsgValues(((ConvMessageItem) item).itemData, mContext))
                                .build());

                        if (((ConvMessageItem) item).itemData.fileInfoList != null) {
                            for (FileInfo info : ((ConvMessageItem) item).itemData.fileInfoList) {

                                // Files with no recipient list add nothing. A file with three
                                // recipients adds three operations after its message's update.
                                if (info.eSignRecipientItems != null) {

                                    for (ESignRecipientItem signRecipientItem : info.eSignRecipientItems) {
                                        // Each recipient update targets the collection URI with no
                                        // selection set. The file's id and name go to the helper
                                        // together with the recipient.
                                        batch.add(ContentProviderOperation.newUpdate(AoContract.ESignRecipientContract.CONTENT_URI)
                                                .withValues(ConverseHistoryHelper.getESignRecipientValue(signRecipientItem, info.id, info.name, mContext))
                                                .build());
                                    }
                                }
                            }
                        }

                        break;
                    default:
                        // An unrecognised type only produces a warning, and the loop goes on with
                        // the remaining items.
                        Log.w(TAG, "Item skipped since type was not recognized. Type: " + item.itemType);
                        break;

                }
            }
        }


        return batch;
    }
}
