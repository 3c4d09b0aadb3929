package com.fenvonia.ao.clean_architecture.domain.vault;

import android.util.Pair;

import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipInfo;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.UploadResponseBody;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFile;
import com.fenvonia.ao.clean_architecture.presentation.vault_versioned.utils.VaultVersionAction;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.File;
import java.util.List;

public interface VaultInteractor {

    Single<RelationshipInfo> getRelationshipInfo(String relId);

    /** The folder's content, each file with its copy on the device when there is one. */
    Single<List<VaultFile>> getVaultFiles(String relId, String folderId);

    Single<VaultFile> createFolder(String relId, String parentFolderId, String folderName);

    /** Renames the file and its copy on the device; emits the copy's new path, or "" without one. */
    Single<String> renameFile(String relId, VaultFile file, String newName);

    /** Emits the ids of the deleted files and folders. */
    Single<List<String>> deleteFiles(String relId, List<VaultFile> files);

    /** Deletes versioned files with all their versions; emits their ids. */
    Single<List<String>> deleteVersionedFiles(List<VaultFile> files);

    Observable<UploadResponseBody> uploadFiles(String relId, String folderId, List<String> paths);

    void cancelUpload();

    Completable downloadFile(boolean shouldOpen, VaultFile file, String relId);

    /** The file id and the path of its copy on the device (null without one). */
    Single<Pair<String, String>> getFileLocalPath(String fileId);

    Completable deleteLocalFile(String localPath);

    Completable storeFileAccessInfo(String accessType, VaultFile file, String relId);

    Single<File> createTempPhotoFile();

    Single<File> createTempVideoFile();

    Single<Pair<VaultVersionAction, String>> isUploadFileSupportVersioned(String fileName, String uploadFilePath);
}
