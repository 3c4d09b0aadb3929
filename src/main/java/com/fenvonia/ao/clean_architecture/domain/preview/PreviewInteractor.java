/*
 * Domain operations for a file preview screen. They download a file, check whether it may be
 * downloaded, and record per user whether a preview download has happened once. They also delete a
 * file from the vault, a conversation or the device. Each call returns an RxJava Single or
 * Completable that runs only when subscribed.
 */
package com.fenvonia.ao.clean_architecture.domain.preview;

import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFile;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface PreviewInteractor {
    Completable downloadFile(boolean openFile, String fileId, String messageId, String messageToId, String fileName, String downloadUrl, String thumbnailUrl, boolean shareWithParent);
    Single<Boolean> canFileBeDownloaded(String fileId, String size, String time);
    Completable setPreviewDownloadedFirstTime(String userId);
    Single<Boolean> isPreviewDownloadedFirstTime(String userId);
    Single<List<String>> deleteVersionedFile(VaultFile model, boolean removeAllVersions);
    /**
     * Emits the deleted file's name; the implementation treats null converseId or messageId as a
     * vault file and otherwise deletes it from the conversation.
     */
    Single<String> deleteFile(String fileName, String fileType, String converseId, String messageId, String localPath, boolean deleteVault, boolean deleteServer);
    Completable deleteFileFromDevice(String fileId);
}
