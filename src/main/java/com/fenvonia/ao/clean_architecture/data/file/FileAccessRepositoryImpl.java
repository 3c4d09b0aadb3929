package com.fenvonia.ao.clean_architecture.data.file;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.fenvonia.ao.clean_architecture.domain.file.FileAccessRepository;
import io.reactivex.Single;

/**
 * Reads the file access history stored locally.
 */
public class FileAccessRepositoryImpl implements FileAccessRepository {

    private final Application application;

    public FileAccessRepositoryImpl(Application application) {
        this.application = application;
    }

    @Override
    public Single<String> getFileEventId(String fileKey) {
        // fileKey is the file's access log URI (FileAccessLogContract.buildVaultFileUri). The latest access
        // event of the file; empty when none is stored.
        return Single.fromCallable(() -> {
            String eventId = "";
            long latest = Long.MIN_VALUE;
            try (Cursor c = application.getContentResolver().query(Uri.parse(fileKey),
                    null, null, null, null)) {
                while (c != null && c.moveToNext()) {
                    long time = c.getLong(c.getColumnIndexOrThrow("access_date"));
                    String histId = c.getString(c.getColumnIndexOrThrow("hist_id"));
                    if (histId != null && time >= latest) {
                        latest = time;
                        eventId = histId;
                    }
                }
            }
            return eventId;
        });
    }
}
