package com.fenvonia.ao.clean_architecture.domain.vault;

import com.fenvonia.ao.clean_architecture.data.vault.entities.VaultFileToBeDownloadedItem;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFile;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public interface VaultRepository {

    /**
     * Emits the ids the server deleted.
     */
    Single<List<String>> deleteFiles(ArrayList<String> fileIds, ArrayList<String> eventIds);

    Single<String> deleteVersionedFile(String fileId);

    Completable storeVaultFileAccessInfo(String accessType, String fileId, String fileName, String relId);

    Single<VaultFileToBeDownloadedItem> canVaultFileBeDownloaded(String fileId);

    Single<List<VaultFile>> getVaultFolders(String relId);

    /** The files and folders of a folder of the relationship's vault; a null folder is the root. */
    Single<List<VaultFile>> getVaultFiles(String relId, String folderId);

    Single<VaultFile> createFolder(String relId, String parentFolderId, String folderName);

    Completable renameFile(String relId, String fileId, String newName);

    Completable deleteFolder(String relId, String folderId);

    /** The current version first, then the older ones, newest first. */
    Single<List<VaultFile>> getFileVersions(String relId, String fileId);
}
