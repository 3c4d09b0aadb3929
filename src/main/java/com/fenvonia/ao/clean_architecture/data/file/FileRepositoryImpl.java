/*
 * Maintains local records of files in the content provider: deleting by path, saving a new record,
 * looking up local paths by file id, and updating paths and update times. Each method wraps its
 * provider work in Completable.fromAction or Single.fromCallable. Nothing touches the database
 * until the result is subscribed, and the work then runs on the subscriber's thread or scheduler.
 */
package com.fenvonia.ao.clean_architecture.data.file;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import com.fenvonia.ao.clean_architecture.data.file.entities.FileMapper;
import com.fenvonia.ao.clean_architecture.domain.file.FileRepository;
import com.fenvonia.ao.io.handlers.LocalFileInfoHandler;
import com.fenvonia.ao.io.models.DownloadFileInfo;
import com.fenvonia.ao.provider.AoContract;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public class FileRepositoryImpl implements FileRepository {

    private final Context context;
    private final FileMapper mapper;


    public FileRepositoryImpl(Context context, FileMapper mapper) {
        this.context = context;
        this.mapper = mapper;
    }

    @Override
    public Completable deleteOutdatedFileFromDb(String filePath) {
        // Deletes every local file record whose local_path equals filePath exactly.
        return Completable.fromAction(() -> {
            String[] selectionArgs = new String[]{filePath};
            context.getContentResolver().delete(AoContract.LocalFileInfoContract.buildDeletePathUri(),
                    "local_path = ?", selectionArgs);
        });
    }

    @Override
    public Completable saveUploadFileToDb(String id, String filePath, String fileName, String relationshipId) {
        // A new handler is made for each call and given the four values packed into one
        // DownloadFileInfo.
        return Completable.fromAction(() -> new LocalFileInfoHandler(context, context.getContentResolver())
                .parseAndApply(new DownloadFileInfo(id, filePath, fileName, relationshipId)));
    }

    @Override
    public Single<List<Pair<String, String>>> getFilesLocalPath(List<String> fileIds) {
        // Each id gets its own placeholder. For example, ids ["7","9"] give "file_id IN (?,?)"
        // with args 7 and 9. The mapper builds pairs from the cursor, which is closed afterwards.
        return Single.fromCallable(() -> {
            Uri uri = AoContract.LocalFileInfoContract.CONTENT_URI;
            String selection = composeSelectionCondition(fileIds);
            String[] selectionArgs = new String[fileIds.size()];
            for (int i = 0; i < fileIds.size(); i++) {
                // String.valueOf turns a null id into the text "null".
                selectionArgs[i] = String.valueOf(fileIds.get(i));
            }

            Cursor c = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
            List<Pair<String, String>> result = mapper.transform(c);

            if (c != null) {
                c.close();
            }

            return result;
        });
    }

    /**
     * Writes one "?" per id, separated by commas with none after the last, so the count matches
     * the args built in getFilesLocalPath.
     */
    private String composeSelectionCondition(List<String> fileIdentList) {
        StringBuilder selection = new StringBuilder();
        selection.append("file_id");
        selection.append(" IN (");
        for (int i = 0; i < fileIdentList.size(); i++) {
            selection.append("?");
            if (i != fileIdentList.size() - 1) {
                selection.append(",");
            }
        }
        selection.append(")");
        return selection.toString();
    }

    @Override
    public Completable updateFileLocalPathDb(String fileId, String newPath, String newName) {
        return Completable.fromAction(() -> {
            // Two tables are updated: the local info row gets the new path and name, and the file
            // info row gets only the path. These are separate calls, so the first can succeed
            // while the second fails.
            Uri fileUri = AoContract.LocalFileInfoContract.buildUri(fileId);
            ContentValues values = new ContentValues();
            values.put("local_path", newPath);
            values.put("name", newName);
            context.getContentResolver().update(fileUri, values, null, null);

            fileUri = AoContract.FilesInfoContract.buildUri(fileId);
            values = new ContentValues();
            values.put("local_path", newPath);
            context.getContentResolver().update(fileUri, values, null, null);
        });
    }

    @Override
    public Completable updateLastUpdateDataInMillisForFile(String relationId, String fileId, String lastUpdateDataInMillis) {
        return Completable.fromAction(() -> {
            // The row is picked both by the fileId uri and by the selection, so it must also
            // belong to relationId to be updated.
            Uri systemUri = AoContract.FilesInfoContract.buildUri(fileId);
            String selection = "file_info_id = ? AND relation_id = ?";
            String[] selectionArgs = new String[]{String.valueOf(fileId), String.valueOf(relationId)};
            ContentValues values = new ContentValues();
            values.put("last_update_date_in_millis", lastUpdateDataInMillis);
            context.getContentResolver().update(systemUri, values, selection, selectionArgs);
        });
    }
}
