/*
 * Stores one message event as a single insert, routed by message type. Text chat messages go to
 * the text-chat log keyed by message ident, and every other type goes to the message log keyed by
 * message id. Each branch takes its values from the matching ConverseHistoryHelper method. A null
 * model gives an empty batch.
 */
package com.fenvonia.ao.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.fenvonia.ao.io.models.converse.MessageItem;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.utils.Lists;

import java.util.ArrayList;

public class MessageEventHandler extends ContentProviderHandler<MessageItem> {

    public MessageEventHandler(Context context, ContentResolver contentResolver) {
        super(context, "com.alwaysorg.ao.provider", contentResolver);
    }

    @Override
    protected ArrayList<ContentProviderOperation> parse(MessageItem model, ContentResolver contentResolver) {
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();

        if (model != null) {

            Uri uri;
            ContentValues values;


            // "T" marks a text chat message
            if ("T".equals(model.msgType)){
                // Calling equals on the literal means a null msgType raises no exception and takes
                // the message-log branch.
                uri = AoContract.TextChatLogContract.buildTextChatMsgIdentUri(model.msgIdent);
                values = ConverseHistoryHelper.getTextChatMsgValues(model, mContext);
            }else {
                // This branch keys the row by msgId, not msgIdent, and uses the general message
                // values instead of the text-chat values.
                uri = AoContract.MessageLogContract.buildUri(model.msgId);
                values = ConverseHistoryHelper.getMsgValues(model, mContext);
            }

            batch.add(ContentProviderOperation.newInsert(uri)
                    .withValues(values)
                    .build());


        }

        return batch;
    }
}
