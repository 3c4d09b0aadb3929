/*
 * Declares the RxJava contract for conversation files. Deletions emit a list of strings, vault
 * retrieval emits a single item, and access logging and timestamp updates complete without a
 * value.
 */
package com.fenvonia.ao.clean_architecture.domain.file;

import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.ConverseFileFromVaultItem;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;

public interface ConverseFileRepository {

    /**
     * FileInteractorImpl uses this delete for non-chat files and deleteConverseFiles for chat
     * files.
     */
    Single<ArrayList<String>> deleteConverseFilesWithoutRelId(String userId, String conversationId, String fileId);

    Single<ArrayList<String>> deleteConverseFiles(String relId, String userId, String fileUUID);

    Single<ConverseFileFromVaultItem> obtainConverseFileFromVault(String accessType, String conversationId, String relId, String userPin, String fileEventId, String fileName);

    Completable storeConverseFileAccessInfo(String relId, String userId, String conversationId, String accessType, String fileUUID);

    Completable updateLastUpdateDataInMillisForFile(String fileUUID, String fileEventId, String eventTitle);
}
