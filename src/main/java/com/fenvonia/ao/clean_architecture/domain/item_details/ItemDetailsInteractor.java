/*
 * Declares the domain operations behind an item-details screen. They cover deleting vault files,
 * either plain or versioned, and resolving local paths for files and previews. They also merge
 * local data into server file lists, download conversation files or move them to the vault, and
 * read, change or check e-sign state. Each operation is asynchronous. It returns an RxJava Single
 * for a value, or a Completable that only signals success or failure, so nothing runs until a
 * caller subscribes.
 */
package com.fenvonia.ao.clean_architecture.domain.item_details;

import android.net.Uri;
import android.util.Pair;

import com.fenvonia.ao.clean_architecture.presentation.item_details.e_sign.ESignRecipient;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFile;
import com.fenvonia.ao.clean_architecture.presentation.vault_versioned.utils.VaultVersionAction;
import com.fenvonia.ao.io.models.vault.FileInfo;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface ItemDetailsInteractor {
    Single<List<String>> deleteFile(VaultFile file);

    Single<Pair<VaultVersionAction, String>> isUploadFileSupportVersioned(String fileName, String extension);

    /**
     * When removeAllVersions is true the implementation takes the same path as deleteFile;
     * otherwise it removes only versioned data.
     */
    Single<List<String>> deleteVersionedFile(VaultFile file, boolean removeAllVersions);

    /**
     * The implementation sends both id lists as one combined request, so the returned map does not
     * record whether a key came from fileIds or previewFileIds.
     */
    Single<HashMap<String, String>> getFilesLocalPath(List<String> fileIds, List<String> previewFileIds);

    Single<Pair<String, String>> getFileLocalPath(String fileId);

    Single<List<FileInfo>> getLocalInfo(List<FileInfo> serverList);

    Completable downloadConverseFile(boolean openFile, String fileId, String fileName, String fileType, String downloadUrl, String thumbnailUrl, boolean isCompressed);

    Single<String> getESignEmailId(String fileId);

    Single<List<ESignRecipient>> getESignRecipients(List<String> fileIds);

    Completable changeESignStatus(String fileId, String status, String userId, String updateUserOrLoggedInUser);

    Completable transferConverseFileToVault(String converseId, String messageId, String folderId, ArrayList<String> fileIds);

    Completable checkESignDataCorrect(Uri data);
}
