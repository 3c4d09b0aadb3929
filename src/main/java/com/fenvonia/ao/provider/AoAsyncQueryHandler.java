/*
 * Thin wrappers over AsyncQueryHandler that always pass token 0 and a null cookie, so a completion
 * callback could not tell the calls apart.
 */
package com.fenvonia.ao.provider;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

/**
 * Runs provider writes off the calling thread; nobody waits for the results.
 */
public class AoAsyncQueryHandler extends AsyncQueryHandler {

    public AoAsyncQueryHandler(ContentResolver cr) {
        super(cr);
    }

    public void startDelete(Uri uri) {
        // A null selection and null args delete every row the uri addresses.
        startDelete(0, null, uri, null, null);
    }

    public void startUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        startUpdate(0, null, uri, values, selection, selectionArgs);
    }
}
