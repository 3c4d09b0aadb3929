/*
 * Implements the item-details operations mostly by forwarding each call to one of three
 * collaborators. File, path and download work goes to the file interactor, versioning checks to
 * the versioned-vault interactor, and conversation-to-vault transfers to the move interactor.
 * E-sign and local-info queries go to the item-details repository. Only three methods do real
 * work. getFilesLocalPath reshapes the combined path lookup into a map, and the delete methods
 * build the id list and id-to-path map the file interactor needs. checkESignDataCorrect chains
 * repository calls to decide whether a conversation item must be reloaded.
 */
package com.fenvonia.ao.clean_architecture.domain.item_details;

import android.net.Uri;
import android.util.Pair;

import com.fenvonia.ao.clean_architecture.domain.file.FileInteractor;
import com.fenvonia.ao.clean_architecture.domain.move_to_vault.MoveToVaultInteractor;
import com.fenvonia.ao.clean_architecture.domain.vault.VaultVersionedInteractor;
import com.fenvonia.ao.clean_architecture.presentation.item_details.e_sign.ESignRecipient;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFile;
import com.fenvonia.ao.clean_architecture.presentation.vault_versioned.utils.VaultVersionAction;
import com.fenvonia.ao.io.models.vault.FileInfo;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no mutable state; all four collaborators are fixed at construction, so instances can be
 * shared across subscriptions.
 */
public class ItemDetailsInteractorImpl implements ItemDetailsInteractor {
    private final FileInteractor fileInteractor;
    private final VaultVersionedInteractor vaultVersionedInteractor;
    private final ItemDetailsRepository itemDetailsRepository;
    private final MoveToVaultInteractor moveToVaultInteractor;

    public ItemDetailsInteractorImpl(ItemDetailsRepository itemDetailsRepository, FileInteractor fileInteractor,
                                     VaultVersionedInteractor vaultVersionedInteractor, MoveToVaultInteractor moveToVaultInteractor) {
        this.itemDetailsRepository = itemDetailsRepository;
        this.fileInteractor = fileInteractor;
        this.vaultVersionedInteractor = vaultVersionedInteractor;
        this.moveToVaultInteractor = moveToVaultInteractor;
    }

    @Override
    public Single<List<FileInfo>> getLocalInfo(List<FileInfo> serverList) {
        return itemDetailsRepository.getLocalInfo(serverList);
    }

    @Override
    public Single<HashMap<String, String>> getFilesLocalPath(List<String> fileIds, List<String> previewFileIds) {
        // Both lists are concatenated in order, file ids first, so one lookup covers files and
        // their previews.
        ArrayList<String> all = new ArrayList<>();
        all.addAll(fileIds);
        all.addAll(previewFileIds);
        return fileInteractor.getFilesLocalPath(all).map(response -> {
            HashMap<String, String> result = new HashMap<>();
            // If the response holds the same id twice, the later pair overwrites the earlier one
            // in the map.
            for (Pair<String, String> pair : response) {
                result.put(pair.first, pair.second);
            }
            return result;
        });
    }

    @Override
    public Single<Pair<String, String>> getFileLocalPath(String fileId) {
        return fileInteractor.getFileLocalPath(fileId);
    }

    @Override
    public Single<List<String>> deleteVersionedFile(VaultFile vaultFile, boolean removeAllVersions) {
        HashMap<String, String> fileLocalPathMap = new HashMap<>();
        ArrayList<String> allFileIds = new ArrayList<>();
        // The file interactor works on batches, so a single file is wrapped in a one-element id
        // list plus an id-to-local-path map.
        allFileIds.add(vaultFile.getId());
        fileLocalPathMap.put(vaultFile.getId(), vaultFile.getLocalPath());
        if (removeAllVersions) {
            // The empty second list means no extra ids are handed to the batch delete, only the
            // file itself.
            return fileInteractor.deleteVaultFiles(allFileIds, new ArrayList<>(), fileLocalPathMap);
        } else {
            return fileInteractor.deleteVersionedVaultFiles(allFileIds, fileLocalPathMap);
        }
    }

    @Override
    public Single<List<String>> deleteFile(VaultFile vaultFile) {
        HashMap<String, String> fileLocalPathMap = new HashMap<>();
        ArrayList<String> allFileIds = new ArrayList<>();
        allFileIds.add(vaultFile.getId());
        fileLocalPathMap.put(vaultFile.getId(), vaultFile.getLocalPath());
        // Same single-file batch shape as deleteVersionedFile with all versions removed, so both
        // paths reach deleteVaultFiles with identical arguments.
        return fileInteractor.deleteVaultFiles(allFileIds, new ArrayList<>(), fileLocalPathMap);
    }

    @Override
    public Single<Pair<VaultVersionAction, String>> isUploadFileSupportVersioned(String fileName, String extension) {
        return vaultVersionedInteractor.isUploadFileSupportVersioned(fileName, extension);
    }

    @Override
    public Single<List<ESignRecipient>> getESignRecipients(List<String> fileIds) {
        return itemDetailsRepository.getESignRecipients(fileIds);
    }

    @Override
    public Single<String> getESignEmailId(String fileId) {
        return itemDetailsRepository.getESignEmailId(fileId);
    }

    @Override
    public Completable downloadConverseFile(boolean openFile, String fileId, String messageId, String messageToId, String fileType, String fileName, boolean isCompressed) {
        return fileInteractor.downloadConverseFile(openFile, fileId, messageId, messageToId, fileType, fileName, isCompressed);
    }

    @Override
    public Completable changeESignStatus(String fileId, String signingBy, String action, String emailAddress) {
        // The four strings are passed through in order to the repository's status update.
        return itemDetailsRepository.updateConverseFileESignStatus(fileId, signingBy, action, emailAddress);
    }

    @Override
    public Completable transferConverseFileToVault(String converseId, String messageId, String folderId, ArrayList<String> messageIds) {
        return moveToVaultInteractor.transferConverseFileToVault(converseId, messageId, folderId, messageIds);
    }

    // Reloads the conversation item when its e-sign data looks incomplete
    @Override
    public Completable checkESignDataCorrect(Uri data) {
        // Any error from fetching the details, or thrown inside this lambda, ends the returned
        // Completable with that error.
        return itemDetailsRepository.getEmailESignDetails(data).flatMapCompletable(response -> {
            // For role "S" the check looks at recipients: if any file requested e-sign, the
            // recipients for the message's file ids are fetched.
            if ("S".equals(response.getMsgRole())) {
                // Example: flags ["N","Y"] contains "Y", so recipients are fetched; flags ["N"] or
                // an empty list complete without any call.
                if (response.getFileReqESignFlags().size() > 0 && response.getFileReqESignFlags().contains("Y")) {
                    return itemDetailsRepository.getESignRecipients(response.getFileIds())
                            .flatMapCompletable(data2 -> {
                                // No recipients returned although e-sign was requested means the
                                // local data is missing them, so the conversation item is reloaded
                                // with the fixed type "E".
                                if (data2.size() == 0) {
                                    return itemDetailsRepository.getConverseItemData("E", response.getConverseId());
                                } else {
                                    return Completable.complete();
                                }
                            });
                } else {
                    return Completable.complete();
                }
            } else {
                // For other roles every requested-e-sign flag should have a status entry. For
                // example, 3 flags but 2 statuses triggers a reload, while 3 and 3, or an empty
                // list on either side, completes.
                if (response.getFileReqESignFlags().size() > 0 && response.getFileESignStatusInd().size() > 0 && response.getFileReqESignFlags().size() != response.getFileESignStatusInd().size()) {
                    return itemDetailsRepository.getConverseItemData("E", response.getConverseId());
                } else {
                    return Completable.complete();
                }
            }
        });
    }

}
