/*
 * Declares the file use cases: deleting vault, versioned and conversation files together with
 * their local copies, downloading by source, logging access, looking up and renaming local paths,
 * and stamping update data. Results are RxJava Singles and Completables, and FileInteractorImpl
 * builds each one on its repositories.
 */
package com.fenvonia.ao.clean_architecture.domain.file;

import android.util.Pair;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface FileInteractor {

    Single<List<String>> deleteVaultFiles(ArrayList<String> fileIdList, ArrayList<String> eventIdList, HashMap<String, String> fileIdAndLocalPathHashMap);

    Single<List<String>> deleteVersionedVaultFiles(ArrayList<String> fileIdList, HashMap<String, String> fileIdAndLocalPathHashMap);

    /**
     * isChatFile picks which remote delete is used. isRecordFile and a non-null fileLocalPath
     * decide how much local data is removed, and the fileId is emitted on success.
     */
    Single<String> deleteConverseFile(String fileId, String fileLocalPath, String relId, String userId, boolean isRecordFile, boolean isChatFile);

    Completable deleteLocalFileFromDeviceAndDb(String fileLocalPath);

    Completable deleteFileFromDevice(String fileLocalPath);

    Completable deleteOutdatedFileFromDb(String fileKey);

    /**
     * With non-null sourceType and sourceId, the download takes the record route for "R" and the
     * conversation route otherwise. Without them it is a vault download addressed by fileKey.
     */
    Completable downloadFile(boolean shouldOpen, String fileKey, String relId, String sourceType, String sourceId, String fileName, String fileId, boolean useFileEventId);

    Completable storeConverseFileAccessInfo(String relId, String userId, String conversationId, String accessType, String fileUUID);

    Completable storeVaultFileAccessInfo(String accessType, String fileId, String fileName, String relId);

    Completable storeFileAccessInfo(String relId, String userId, String conversationId, String accessType, String fileUUID, String fileName);

    Completable downloadVaultFile(boolean shouldOpen, String fileKey, String fileName, String fileId, String relId);

    Completable downloadConverseFile(boolean shouldOpen, String relId, String sourceType, String sourceId, String fileName, String fileId, boolean useFileEventId);

    Completable downloadRecordFile(boolean shouldOpen, String relId, String sourceType, String sourceId, String fileName, String fileId);

    Single<Boolean> canFileBeDownloaded(String sourceType, String sourceId, String fileId);

    Completable saveUploadedFileToDb(String fileUUID, String filePath, String relId, String fileNameWithoutExtension);

    Single<List<Pair<String, String>>> getFilesLocalPath(List<String> fileIdList);

    Completable renameFileLocalPathDb(String fileId, String oldFileNameWithoutExtension, String newFileNameWithoutExtension);

    Completable renameFileOnDevice(String path, String newFileNameWithoutExtension);

    /**
     * The second element is null when no usable local file is known.
     */
    Single<Pair<String, String>> getFileLocalPath(String uuid);

    Completable updateLastUpdateDataInMillisForFile(String fileUUID, String fileEventId, String eventTitle);
}
