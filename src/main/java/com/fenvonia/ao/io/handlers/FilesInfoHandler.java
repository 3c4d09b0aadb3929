/*
 * Converts a vault file listing into provider operations. When the listing starts a new vault
 * session, a delete of the whole files-info collection is queued first. After it comes one insert
 * per file, carrying the listing's relation id plus that file's attributes. Because the delete
 * comes before the inserts in the same batch, a new session replaces the stored listing, while any
 * other listing only adds rows.
 */
package com.fenvonia.ao.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.io.models.vault.VaultFileList;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.utils.Lists;

import java.util.ArrayList;

public class FilesInfoHandler extends ContentProviderHandler<VaultFileList> {

    public FilesInfoHandler(Context context, ContentResolver contentResolver) {
        super(context, "com.alwaysorg.ao.provider", contentResolver);
    }

    @Override
    protected ArrayList<ContentProviderOperation> parse(VaultFileList model, ContentResolver contentResolver) {
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();

        if (model != null ) {

            // The delete has to stay ahead of the inserts; queued after them, it would also remove
            // the rows just inserted.
            if (model.isNewVaultSession){
                batch.add(ContentProviderOperation.newDelete(AoContract.FilesInfoContract.CONTENT_URI)
                        .build());
            }

           // A new session with a null or empty file list still yields the delete on its own,
           // which leaves the files-info table empty.
           if (model.fileList != null && model.fileList.size() > 0){

               // Every row from this listing gets the same relation id, taken from the listing
               // rather than from each file.
               String relationId = model.relationId;
               ArrayList<FileInfo> fileInfoList = model.fileList;
               for (FileInfo fileInfo : fileInfoList){
                   String parentFolderId = fileInfo.parentFolderId;
                   ContentValues values = new ContentValues();
                   values.put("relation_id", relationId);
                   values.put("name", fileInfo.name);
                   values.put("file_info_id", fileInfo.id);
                   values.put("type", fileInfo.type);
                   values.put("size_mb", fileInfo.sizeMB);
                   values.put("file_info_full_name", fileInfo.fullName);
                   values.put("access_right", fileInfo.accessRight);
                   values.put("preview_ind", fileInfo.previewInd);

                   // Null or empty parent ids leave par_folder_id unset. Otherwise the text is
                   // parsed as a long: "12" is stored as 12L, and non-numeric text such as "abc"
                   // throws NumberFormatException and aborts the whole parse.
                   if (!TextUtils.isEmpty(parentFolderId)){
                       values.put("par_folder_id", Long.valueOf(fileInfo.parentFolderId));
                   }

                   batch.add(ContentProviderOperation.newInsert(AoContract.FilesInfoContract.CONTENT_URI)
                           .withValues(values)
                           .build());
               }
           }

        }

        return batch;
    }
}
