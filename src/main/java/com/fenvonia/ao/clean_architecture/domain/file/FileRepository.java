/*
 * Declares the database side of local file tracking: saving an uploaded file's row, deleting or
 * re-pointing rows by local path, stamping update data, and listing id-and-path pairs for a set of
 * UUIDs.
 */
package com.fenvonia.ao.clean_architecture.domain.file;

import android.util.Pair;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface FileRepository {
    Completable saveUploadFileToDb(String fileUUID, String filePath, String fileName, String fileType);

    Completable deleteOutdatedFileFromDb(String filePath);

    Completable updateFileLocalPathDb(String fileUUID, String oldFileLocalPath, String newFileLocalPath);

    Completable updateLastUpdateDataInMillisForFile(String fileUUID, String fileEventId, String eventTitle);

    Single<List<Pair<String, String>>> getFilesLocalPath(List<String> filesUUID);
}
