/*
 * Builds one insert per file-access history entry, addressed to a URI built from the entry's
 * history id and filled with values from ConverseHistoryHelper. A null or empty list gives an
 * empty batch.
 */
package com.fenvonia.ao.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;

import com.fenvonia.ao.io.models.converse.ConvFileAccessItem;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.utils.Lists;

import java.util.ArrayList;
import java.util.List;

public class FileAccessHistoryHandler extends ContentProviderHandler<List<ConvFileAccessItem>> {

    public FileAccessHistoryHandler(Context context, ContentResolver contentResolver) {
        super(context, "com.alwaysorg.ao.provider", contentResolver);
    }

    @Override
    protected ArrayList<ContentProviderOperation> parse(List<ConvFileAccessItem> model, ContentResolver contentResolver) {
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();

        if (model != null && !model.isEmpty()) {

            for (ConvFileAccessItem item : model) {
                // Both the entry and its itemData must be non-null, or this throws
                // NullPointerException. Three entries produce three inserts, in list order.
                batch.add(ContentProviderOperation.newInsert(AoContract.FileAccessLogContract.buildUri(item.itemData.histId))
                        .withValues(ConverseHistoryHelper.getFileAccessValues(item.itemData, mContext))
                        .build());
            }
        }

        return batch;
    }
}
