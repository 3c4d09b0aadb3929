/*
 * Serves one relationship's vault by joining the vault repository's listing with the device copies
 * tracked by the file interactor. Renaming changes the repository entry first, then the device
 * copy and its stored path. Deleting removes folders through the vault repository and files
 * through the file interactor. Uploads become UploadVaultFile entries for the upload repository,
 * which cancelUpload also addresses, and the rest pass straight through.
 */
package com.fenvonia.ao.clean_architecture.domain.vault;

import android.util.Pair;

import com.fenvonia.ao.clean_architecture.domain.file.FileInteractor;
import com.fenvonia.ao.clean_architecture.domain.file.LocalFileRepository;
import com.fenvonia.ao.clean_architecture.domain.file.UploadFileRepository;
import com.fenvonia.ao.clean_architecture.domain.relationship.RelationshipRepository;
import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipInfo;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.UploadVaultFile;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.UploadResponseBody;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFile;
import com.fenvonia.ao.clean_architecture.presentation.vault_versioned.utils.VaultVersionAction;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.utils.IOUtils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VaultInteractorImpl implements VaultInteractor {

    private final VaultRepository vaultRepository;
    private final LocalFileRepository localFileRepository;
    private final UploadFileRepository uploadFileRepository;
    private final RelationshipRepository relationshipRepository;
    private final FileInteractor fileInteractor;
    private final VaultVersionedInteractor vaultVersionedInteractor;

    public VaultInteractorImpl(VaultRepository vaultRepository,
                               LocalFileRepository localFileRepository,
                               UploadFileRepository uploadFileRepository,
                               RelationshipRepository relationshipRepository,
                               FileInteractor fileInteractor,
                               VaultVersionedInteractor vaultVersionedInteractor) {
        this.vaultRepository = vaultRepository;
        this.localFileRepository = localFileRepository;
        this.uploadFileRepository = uploadFileRepository;
        this.relationshipRepository = relationshipRepository;
        this.fileInteractor = fileInteractor;
        this.vaultVersionedInteractor = vaultVersionedInteractor;
    }

    @Override
    public Single<RelationshipInfo> getRelationshipInfo(String relId) {
        return relationshipRepository.getInfo(relId);
    }

    @Override
    public Single<List<VaultFile>> getVaultFiles(String relId, String folderId) {
        // Only file entries are looked up for a device copy. When the folder holds no files, the
        // list is emitted as is, without asking the file interactor.
        return vaultRepository.getVaultFiles(relId, folderId).flatMap(files -> {
            List<String> ids = new ArrayList<>();
            for (VaultFile file : files) {
                if (file.isFile()) ids.add(file.getId());
            }
            if (ids.isEmpty()) {
                return Single.just(files);
            }
            // Matches each pair to files by id and sets the path on the VaultFile objects
            // themselves, so the same list is emitted with the changes; a file with no pair keeps
            // its path. Example: entries [folder F, A, B] look up [A, B], and pairs [(A, p)] give
            // A the path p.
            return fileInteractor.getFilesLocalPath(ids).map(pairs -> {
                for (Pair<String, String> pair : pairs) {
                    for (VaultFile file : files) {
                        if (file.getId().equals(pair.first)) file.setLocalPath(pair.second);
                    }
                }
                return files;
            });
        });
    }

    @Override
    public Single<VaultFile> createFolder(String relId, String parentFolderId, String folderName) {
        return vaultRepository.createFolder(relId, parentFolderId, folderName);
    }

    @Override
    public Single<String> renameFile(String relId, VaultFile file, String newName) {
        Completable rename = vaultRepository.renameFile(relId, file.getId(), newName);
        String oldPath = file.getLocalPath();
        // Folders and files without a device copy change only in the repository, and the Single
        // emits an empty string.
        if (oldPath == null || file.isFolder()) {
            return rename.andThen(Single.just(""));
        }
        // The copy stays in its folder under the new name: /d/old.pdf renamed to new.pdf becomes
        // /d/new.pdf.
        String newPath = new File(new File(oldPath).getParentFile(), newName).getPath();
        // The steps run in order (repository, device file, stored path), and a failure stops the
        // later ones.
        return rename.andThen(fileInteractor.renameFileOnDevice(oldPath, newPath))
                .andThen(fileInteractor.renameFileLocalPathDb(file.getId(), newPath, newName))
                .andThen(Single.just(newPath));
    }

    @Override
    public Single<List<String>> deleteFiles(String relId, List<VaultFile> files) {
        ArrayList<String> fileIds = new ArrayList<>();
        List<String> folderIds = new ArrayList<>();
        HashMap<String, String> localPaths = new HashMap<>();
        // Splits the selection by kind; only files get a local path entry, which is null for a
        // file with no device copy.
        for (VaultFile file : files) {
            if (file.isFolder()) {
                folderIds.add(file.getId());
            } else {
                fileIds.add(file.getId());
                localPaths.put(file.getId(), file.getLocalPath());
            }
        }
        // With no files selected, the file interactor is not called and the deleted-files result
        // is an empty list.
        Single<List<String>> deletedFiles = fileIds.isEmpty() ? Single.just(new ArrayList<>())
                : fileInteractor.deleteVaultFiles(fileIds, new ArrayList<>(), localPaths);
        // Folders are deleted one after another in selection order. The first failure ends the
        // chain, so no file is deleted; file deletion is subscribed only after every folder is
        // gone.
        return Observable.fromIterable(folderIds)
                .concatMapCompletable(folderId -> vaultRepository.deleteFolder(relId, folderId))
                .andThen(deletedFiles)
                .map(deleted -> {
                    // Folder ids come first, then the file ids reported deleted. Example: [F1, A,
                    // F2] yields [F1, F2, A] if A is deleted, and an empty selection yields an
                    // empty list.
                    List<String> all = new ArrayList<>(folderIds);
                    all.addAll(deleted);
                    return all;
                });
    }

    @Override
    public Single<List<String>> deleteVersionedFiles(List<VaultFile> files) {
        // No folder split here: every entry's id is sent, with its local path keyed by id.
        ArrayList<String> ids = new ArrayList<>();
        HashMap<String, String> localPaths = new HashMap<>();
        for (VaultFile file : files) {
            ids.add(file.getId());
            localPaths.put(file.getId(), file.getLocalPath());
        }
        return fileInteractor.deleteVersionedVaultFiles(ids, localPaths);
    }

    @Override
    public Observable<UploadResponseBody> uploadFiles(String relId, String folderId, List<String> paths) {
        ArrayList<UploadVaultFile> files = new ArrayList<>();
        for (String path : paths) {
            // Each path becomes one entry named by IOUtils.getFileNameFromPath, in the given
            // relationship and folder; the order of paths is kept.
            files.add(new UploadVaultFile(path, IOUtils.getFileNameFromPath(path), relId, folderId, null, null));
        }
        return uploadFileRepository.uploadVaultFiles(files);
    }

    @Override
    public void cancelUpload() {
        uploadFileRepository.cancelUpload();
    }

    @Override
    public Completable downloadFile(boolean shouldOpen, VaultFile file, String relId) {
        // The file is identified by the access-log URI built from its id, passed as a string.
        return fileInteractor.downloadVaultFile(shouldOpen, String.valueOf(AoContract.FileAccessLogContract.buildVaultFileUri(file.getId())),
                file.getName(), file.getId(), relId);
    }

    @Override
    public Single<Pair<String, String>> getFileLocalPath(String fileId) {
        return fileInteractor.getFileLocalPath(fileId);
    }

    @Override
    public Completable deleteLocalFile(String localPath) {
        return fileInteractor.deleteLocalFileFromDeviceAndDb(localPath);
    }

    @Override
    public Completable storeFileAccessInfo(String accessType, VaultFile file, String relId) {
        return fileInteractor.storeVaultFileAccessInfo(accessType, file.getId(), file.getName(), relId);
    }

    @Override
    public Single<File> createTempPhotoFile() {
        return localFileRepository.createTempPhotoFile();
    }

    @Override
    public Single<File> createTempVideoFile() {
        return localFileRepository.createTempVideoFile();
    }

    @Override
    public Single<Pair<VaultVersionAction, String>> isUploadFileSupportVersioned(String fileName, String uploadFilePath) {
        return vaultVersionedInteractor.isUploadFileSupportVersioned(fileName, uploadFilePath);
    }
}
