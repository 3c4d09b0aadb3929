/*
 * Writes per-relationship activity totals onto relationship rows, queuing one update per stats
 * entry at a URI built from its relation id. Calls, text chat, file access and account management
 * totals are copied as given, and four message kinds are summed into one column. A null model or a
 * null or empty list gives an empty batch.
 */
package com.fenvonia.ao.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.fenvonia.ao.io.models.converse.RelStatsItemTotalList;
import com.fenvonia.ao.io.models.converse.RelStatsTotalItem;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.utils.Lists;

import java.util.ArrayList;

public class RelationshipStatsHandler extends ContentProviderHandler<RelStatsItemTotalList> {

    public RelationshipStatsHandler(Context context, ContentResolver contentResolver) {
        super(context, "com.alwaysorg.ao.provider", contentResolver);
    }

    @Override
    protected ArrayList<ContentProviderOperation> parse(RelStatsItemTotalList model, ContentResolver contentResolver) {
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();

        if (model != null && model.relItemsTotalList != null && model.relItemsTotalList.size() > 0) {
            ArrayList<RelStatsTotalItem> relItemsTotalList = model.relItemsTotalList;
            for (RelStatsTotalItem stats : relItemsTotalList) {

                ContentValues values = new ContentValues();
                values.put("calls_count_total", stats.callItemCount);
                values.put("text_chat_count_total", stats.textChatItemTotal);
                // The message total is the sum of SMS, email, recorded-message and posted-message
                // counts. For example, 2 SMS, 1 email, 0 recorded and 3 posted give 6.
                values.put("message_count_total", stats.smsItemTotal + stats.emailItemTotal
                        + stats.recordMsgItemTotal + stats.postMsgItemTotal);
                values.put("file_access_count_total", stats.fileAccessItemTotal);
                values.put("account_manage_count_total", stats.accountManageItemTotal);

                batch.add(ContentProviderOperation.newUpdate(AoContract.RelationshipsContract.buildUri(stats.relationId))
                        .withValues(values)
                        .build());

            }
        }

        return batch;
    }
}
