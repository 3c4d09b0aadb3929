/*
 * Records and reads, through the content provider, a per-file mark that the file's preview has
 * already been downloaded. The setter first runs the reader and inserts a row with the mark set to
 * 1 only when the reader returns false, so a call for a file that is already marked completes
 * without writing. The reader queries rows by file id and leaves the decision to PreviewMapper.
 */
package com.fenvonia.ao.clean_architecture.data.preview;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvonia.ao.clean_architecture.data.preview.entity.PreviewMapper;
import com.fenvonia.ao.clean_architecture.domain.preview.PreviewRepository;
import com.fenvonia.ao.provider.AoContract.PreviewInfoContract;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Keeps, per file, whether its preview was already downloaded once (preview_info table).
 */
public class PreviewRepositoryImpl implements PreviewRepository {

    private final Context context;
    private final PreviewMapper mapper;

    public PreviewRepositoryImpl(Context context, PreviewMapper mapper) {
        this.context = context;
        this.mapper = mapper;
    }

    @Override
    public Completable setPreviewDownloadedFirstTime(String fileId) {
        // The provider only inserts into preview_info, and one row per file is enough.
        return isPreviewDownloadedFirstTime(fileId).flatMapCompletable(downloaded -> downloaded
                ? Completable.complete()
                : Completable.fromAction(() -> {
                    ContentValues values = new ContentValues();
                    values.put(PreviewInfoContract.FILE_ID, fileId);
                    values.put(PreviewInfoContract.IS_PREVIEW_DOWNLOADED_FIRST_TIME, 1);
                    context.getContentResolver().insert(PreviewInfoContract.CONTENT_URI, values);
                }));
    }

    @Override
    public Single<Boolean> isPreviewDownloadedFirstTime(String fileId) {
        // Runs on subscription. A null cursor, no matching row or a mark other than 1 all give
        // false, and the cursor is closed after the mapper has read it.
        return Single.fromCallable(() -> {
            Cursor cursor = context.getContentResolver().query(PreviewInfoContract.CONTENT_URI, null,
                    PreviewInfoContract.FILE_ID + " = ?", new String[]{fileId}, null);
            boolean downloaded = mapper.transformIsPreviewDownloadedFirstTime(cursor);
            if (cursor != null) {
                cursor.close();
            }
            return downloaded;
        });
    }
}
