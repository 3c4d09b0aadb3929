/*
 * Records where a downloaded file was stored by queuing a single update on the files-info
 * collection that carries the file id and the local path. A null model gives an empty batch.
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

public class FileInfoHandler extends ContentProviderHandler<DownloadFileInfo> {

    public FileInfoHandler(Context context, ContentResolver contentResolver) {
        super(context, "com.alwaysorg.ao.provider", contentResolver);
    }

    @Override
    protected ArrayList<ContentProviderOperation> parse(DownloadFileInfo model, ContentResolver contentResolver) {
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();

        if (model != null) {

            ContentValues values = new ContentValues();
            values.put("file_info_id", model.getFileId());
            values.put("local_path", model.getLocalPath());

            // No selection is attached, so which rows this update reaches is left to how the
            // provider handles the collection URI and the supplied values.
            batch.add(ContentProviderOperation.newUpdate(AoContract.FilesInfoContract.CONTENT_URI)
                    .withValues(values)
                    .build());

        }

        return batch;
    }
}
