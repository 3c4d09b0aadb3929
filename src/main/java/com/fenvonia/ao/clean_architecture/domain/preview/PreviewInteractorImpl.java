/*
 * Implements the preview operations by forwarding most calls unchanged. Download and delete work
 * goes to the file interactor, and the first-preview-download flag is read and written through the
 * preview repository. The delete methods adapt a single file to the file interactor's batch form:
 * a one-element id list and an id-to-local-path map. deleteFile also picks the vault or
 * conversation route from its arguments. No state is kept between calls apart from the two
 * collaborators set at construction.
 */
package com.fenvonia.ao.clean_architecture.domain.preview;

import com.fenvonia.ao.clean_architecture.domain.file.FileInteractor;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFile;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PreviewInteractorImpl implements PreviewInteractor {

    private final FileInteractor fileInteractor;
    private final PreviewRepository previewRepository;

    public PreviewInteractorImpl(FileInteractor fileInteractor, PreviewRepository previewRepository) {
        this.fileInteractor = fileInteractor;
        this.previewRepository = previewRepository;
    }

    @Override
    public Completable downloadFile(boolean openFile, String fileId, String messageId, String messageToId, String fileName, String downloadUrl, String thumbnailUrl, boolean shareWithParent) {
        return fileInteractor.downloadFile(openFile, fileId, messageId, messageToId, fileName, downloadUrl, thumbnailUrl, shareWithParent);
    }

    @Override
    public Single<Boolean> canFileBeDownloaded(String fileId, String size, String time) {
        return fileInteractor.canFileBeDownloaded(fileId, size, time);
    }

    @Override
    public Completable setPreviewDownloadedFirstTime(String userId) {
        return previewRepository.setPreviewDownloadedFirstTime(userId);
    }

    @Override
    public Single<Boolean> isPreviewDownloadedFirstTime(String userId) {
        return previewRepository.isPreviewDownloadedFirstTime(userId);
    }

    @Override
    public Single<List<String>> deleteVersionedFile(VaultFile model, boolean removeAllVersions) {
        // Same single-file batch shape as the item-details delete: removeAllVersions true goes
        // through the plain vault delete, false removes only versioned data.
        HashMap<String, String> fileLocalPathMap = new HashMap<>();
        ArrayList<String> allFileIds = new ArrayList<>();
        allFileIds.add(model.getId());
        fileLocalPathMap.put(model.getId(), model.getLocalPath());
        if (removeAllVersions) {
            return fileInteractor.deleteVaultFiles(allFileIds, new ArrayList<>(), fileLocalPathMap);
        } else {
            return fileInteractor.deleteVersionedVaultFiles(allFileIds, fileLocalPathMap);
        }
    }

    @Override
    public Single<String> deleteFile(String fileName, String fileType, String converseId, String messageId, String localPath, boolean deleteVault, boolean deleteServer) {
        // Without both a conversation id and a message id there is no conversation to delete from,
        // so the file is handled as a vault file keyed by its name; deleteVault and deleteServer
        // are then not used.
        if (converseId == null || messageId == null) {
            ArrayList<String> fileToRemove = new ArrayList<>();
            fileToRemove.add(fileName);
            // Left empty, so only fileName is in the batch handed to the vault delete.
            ArrayList<String> fileToRemoveFromFb = new ArrayList<>();
            HashMap<String, String> fileLocalPathMap = new HashMap<>();
            fileLocalPathMap.put(fileName, localPath);
            // Picks fileName back out of the returned list. For example, result ["a.pdf"] gives
            // index 0 and emits "a.pdf". If the name is absent, indexOf gives -1, get throws, and
            // the Single ends with an IndexOutOfBoundsException.
            return fileInteractor.deleteVaultFiles(fileToRemove, fileToRemoveFromFb, fileLocalPathMap).map(result -> result.get(result.indexOf(fileName)));
        } else {
            // The conversation route forwards both delete flags so the file interactor decides
            // what is removed beyond the local copy.
            return fileInteractor.deleteConverseFile(fileName, localPath, converseId, messageId, deleteVault, deleteServer);
        }
    }

    @Override
    public Completable deleteFileFromDevice(String fileId) {
        return fileInteractor.deleteLocalFileFromDeviceAndDb(fileId);
    }
}
