/*
 * Turns local file cursor rows into (file id, local path) pairs, and a server conversation file
 * into a ConverseFileFromVaultItem with its id, stream URL and preview flag.
 */
package com.fenvonia.ao.clean_architecture.data.file.entities;

import android.database.Cursor;
import android.util.Pair;

import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.ConverseFileFromVaultItem;

import java.util.ArrayList;
import java.util.List;

public class FileMapper {

    /**
     * Local file rows as (file id, local path) pairs; a null cursor gives an empty list.
     */
    public List<Pair<String, String>> transform(Cursor cursor) {
        List<Pair<String, String>> result = new ArrayList<>();
        if (cursor != null) {
            // Reading starts after the cursor's current position, and the cursor is left open for
            // its caller to close.
            while (cursor.moveToNext()) {
                result.add(new Pair<>(cursor.getString(cursor.getColumnIndexOrThrow("file_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("local_path"))));
            }
        }
        return result;
    }

    public ConverseFileFromVaultItem transform(ApiConverseFile file) {
        return new ConverseFileFromVaultItem(file.fileId, file.mediaStreamUrl, file.filePreviewInd);
    }
}
