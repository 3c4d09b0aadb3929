/*
 * Loads the device's offline files: getOfflineFiles queries the local file provider sorted by name
 * and hands the cursor to OfflineFilesMapper. The query runs lazily inside Single.fromCallable, so
 * it runs on whatever scheduler the subscriber chooses and again on each subscription.
 */
package com.fenvonia.ao.clean_architecture.data.offline_files;

import android.content.Context;
import android.database.Cursor;

import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.data.offline_files.entity.OfflineFilesMapper;
import com.fenvonia.ao.clean_architecture.domain.offline_files.OfflineFilesRepository;
import com.fenvonia.ao.clean_architecture.presentation.offline_files.entity.OfflineFile;
import com.fenvonia.ao.provider.AoContract;

import io.reactivex.Single;

import java.util.List;

/**
 * Files kept on the device, read from the content provider.
 */
public class OfflineFilesRepositoryImpl implements OfflineFilesRepository {

    private final Context context;
    private final AuthHolder authHolder;
    private final OfflineFilesMapper mapper;

    public OfflineFilesRepositoryImpl(Context context, AuthHolder authHolder, OfflineFilesMapper mapper) {
        this.context = context;
        this.authHolder = authHolder;
        this.mapper = mapper;
    }

    @Override
    public Single<List<OfflineFile>> getOfflineFiles() {
        return Single.fromCallable(() -> {
            // try-with-resources closes the cursor once mapping returns, so the mapper must read
            // all rows before then; a null cursor passes the try without a close call and is
            // handled by the mapper.
            try (Cursor cursor = context.getContentResolver().query(AoContract.LocalFileInfoContract.CONTENT_URI,
                    null, null, null, AoContract.LocalFileInfoContract.NAME)) {
                return mapper.transform(cursor);
            }
        });
    }
}
