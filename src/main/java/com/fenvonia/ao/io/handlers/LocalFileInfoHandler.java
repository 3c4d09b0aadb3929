/*
 * Records a downloaded file with a single insert carrying its file id, event log id, local path
 * and name. The insert is addressed to a URI built from the file id. A null model gives an empty
 * batch.
 */
package com.fenvonia.ao.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.fenvonia.ao.io.models.DownloadFileInfo;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.utils.Lists;

import java.util.ArrayList;

public class LocalFileInfoHandler extends ContentProviderHandler<DownloadFileInfo> {

    public LocalFileInfoHandler(Context context, ContentResolver contentResolver) {
        super(context, "com.alwaysorg.ao.provider", contentResolver);
    }

    @Override
    protected ArrayList<ContentProviderOperation> parse(DownloadFileInfo model, ContentResolver contentResolver) {
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();

        if (model != null) {

            ContentValues values = new ContentValues(3);
            values.put("file_id", model.getFileId());
            values.put("event_log_id", model.getEventId());
            values.put("local_path", model.getLocalPath());
            values.put("name", model.getFileName());


            // The file id appears twice, once in the target URI and once as the file_id column
            // value.
            batch.add(ContentProviderOperation.newInsert(AoContract.LocalFileInfoContract.buildUri(model.getFileId()))
                    .withValues(values)
                    .build());

        }

        return batch;
    }
}
