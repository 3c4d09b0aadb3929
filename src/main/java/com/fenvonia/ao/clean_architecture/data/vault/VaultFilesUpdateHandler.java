/*
 * Builds a batch of content-provider updates that set mark_as_removed to "Y" in the files-info
 * table for a list of vault files, scoped by the relation id given at construction. The parent
 * folder id for the selection comes once from the first file and is reused for every file. It only
 * returns the operations, which go to the base handler.
 */
package com.fenvonia.ao.clean_architecture.data.vault;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFile;
import com.fenvonia.ao.io.handlers.ContentProviderHandler;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.utils.Lists;

import java.util.ArrayList;
import java.util.List;

public class VaultFilesUpdateHandler extends ContentProviderHandler<List<VaultFile>> {
    private final String mRelationId;

    public VaultFilesUpdateHandler(Context context, ContentResolver contentResolver, String relationId) {
        super(context, "com.alwaysorg.ao.provider", contentResolver);
        mRelationId = relationId;
    }

    @Override
    protected ArrayList<ContentProviderOperation> parse(List<VaultFile> fileList, ContentResolver contentResolver) {
        final ArrayList<ContentProviderOperation> dbOperations = Lists.newArrayList();

        // An empty list gives "-1" here, but the loop then adds nothing, so an empty batch is
        // returned.
        final String parFolderId = !fileList.isEmpty() ? fileList.get(0).getFolderId() : "-1";

        for (VaultFile file : fileList) {
            //mark the file as removed
            String selection = "-1 = ? AND relation_id = ?";

            String[] selectionArgs = new String[] {
                    parFolderId,
                    mRelationId};

            // Each operation writes two columns: the file's id into file_info_id and "Y" into
            // mark_as_removed.
            ContentValues values = new ContentValues();
            values.put("file_info_id", file.getId());
            values.put("mark_as_removed", "Y");

            dbOperations.add(ContentProviderOperation.newUpdate(AoContract.FilesInfoContract.CONTENT_URI)
                    .withSelection(selection, selectionArgs)
                    .withValues(values)
                    .build());
        }
        return dbOperations;
    }
}
