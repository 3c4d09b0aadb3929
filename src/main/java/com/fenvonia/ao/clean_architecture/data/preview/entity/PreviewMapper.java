package com.fenvonia.ao.clean_architecture.data.preview.entity;

import android.database.Cursor;

import com.fenvonia.ao.provider.AoContract.PreviewInfoContract;

public class PreviewMapper {

    /**
     * True when the cursor holds the file's row with the first-download mark set.
     */
    public boolean transformIsPreviewDownloadedFirstTime(Cursor cursor) {
        return cursor != null && cursor.moveToFirst()
                && cursor.getInt(cursor.getColumnIndex(PreviewInfoContract.IS_PREVIEW_DOWNLOADED_FIRST_TIME)) == 1;
    }
}
