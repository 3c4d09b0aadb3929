/*
 * Converts local file rows into OfflineFile objects, deriving each MIME type from the file name.
 */
package com.fenvonia.ao.clean_architecture.data.offline_files.entity;

import android.database.Cursor;

import com.fenvonia.ao.clean_architecture.presentation.offline_files.entity.OfflineFile;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.utils.mimetype.MimeTypeResolver;

import java.util.ArrayList;
import java.util.List;

public class OfflineFilesMapper {

    /** Rows of the local files table; a null cursor gives an empty list. */
    public List<OfflineFile> transform(Cursor cursor) {
        List<OfflineFile> files = new ArrayList<>();
        // moveToNext starts before the first row, so each row is read once; the null check ends
        // the loop at once when no cursor came back.
        while (cursor != null && cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndexOrThrow(AoContract.LocalFileInfoContract.NAME));
            // Arguments go in the order file id, name, MIME type, local path;
            // getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks a
            // column.
            files.add(new OfflineFile(cursor.getString(cursor.getColumnIndexOrThrow(AoContract.LocalFileInfoContract.FILE_ID)),
                    name, MimeTypeResolver.getInstance().resolveMimeType(name, "F"),
                    cursor.getString(cursor.getColumnIndexOrThrow(AoContract.LocalFileInfoContract.LOCAL_PATH))));
        }
        return files;
    }
}
