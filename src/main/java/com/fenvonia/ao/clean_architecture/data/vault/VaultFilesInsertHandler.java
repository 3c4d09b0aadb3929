/*
 * Turns an API vault file listing into a batch of content-provider inserts into the files-info
 * table. parse builds one insert per file, tagging each row with the listing's relation id,
 * marking it not removed and stamping the current time. It returns the operations to the
 * ContentProviderHandler base class, which was constructed with a provider authority and resolver.
 * parse itself performs no database work.
 */
package com.fenvonia.ao.clean_architecture.data.vault;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.fenvonia.ao.clean_architecture.data.vault.entities.ApiVaultFile;
import com.fenvonia.ao.clean_architecture.data.vault.entities.ApiVaultFileList;
import com.fenvonia.ao.io.handlers.ContentProviderHandler;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.utils.DateTimeFormatter;
import com.fenvonia.ao.utils.Lists;

import java.util.ArrayList;

public class VaultFilesInsertHandler extends ContentProviderHandler<ApiVaultFileList> {
    public VaultFilesInsertHandler(Context context, ContentResolver contentResolver) {
        super(context, "com.alwaysorg.ao.provider", contentResolver);
    }

    @Override
    protected ArrayList<ContentProviderOperation> parse(ApiVaultFileList fileList, ContentResolver contentResolver) {
        final ArrayList<ContentProviderOperation> dbOperations = Lists.newArrayList();

        for (ApiVaultFile file : fileList.files) {
            final ContentValues values = new ContentValues();

            values.put("relation_id", Integer.valueOf(fileList.relationId));

            //put API value into columns
            values.put("name", file.name);
            values.put("file_info_id", file.id);
            values.put("type", file.type);
            values.put("size_mb", file.sizeMB);
            values.put("file_info_full_name", file.fullName);
            values.put("access_right", file.accessRight);
            values.put("preview_ind", file.previewInd);

            // A missing parent folder is stored as -1, so this column is never null for an
            // inserted row.
            if (file.parentFolderId != null) {
                values.put("par_folder_id", Long.valueOf(file.parentFolderId));
            } else
                values.put("par_folder_id", Long.valueOf(-1L));
            // A zero timestamp counts as absent, so both upload-date columns stay unset instead of
            // holding the epoch. Any other value is stored both as formatted text and as raw
            // milliseconds.
            if (file.lastModifiedTimeUTC != 0) {
                values.put("uploaded_date", DateTimeFormatter.formatTimeDateString(file.lastModifiedTimeUTC));
                values.put("uploaded_date_in_millis", Long.valueOf(file.lastModifiedTimeUTC));
            }
            // Each new row starts as "N", the opposite of the "Y" that the update handler writes
            // to this column.
            values.put("mark_as_removed", "N");
            values.put("versioned_ind", file.versionedInd);
            values.put("curr_versioned_file_id", file.currVersFileId);
            values.put("versioned_no", file.versioningNo);
            values.put("versioned_text", file.versionText);
            // Records when this client wrote the row, using the device clock.
            values.put("last_update_date_in_millis", Long.valueOf(System.currentTimeMillis()));

            dbOperations.add(ContentProviderOperation.newInsert(AoContract.FilesInfoContract.CONTENT_URI)
                    .withValues(values)
                    .build());
        }

        return dbOperations;
    }
}
