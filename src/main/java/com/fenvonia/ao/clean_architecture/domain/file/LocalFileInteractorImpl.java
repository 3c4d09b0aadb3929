/*
 * Lists device folders and saves a vault file into one of them. Saving first runs the SD-card
 * availability check, then asks the vault whether and how the file may be downloaded. The answer
 * picks one of two paths: a direct download, or a download from a URL followed by storing an
 * access record.
 */
package com.fenvonia.ao.clean_architecture.domain.file;

import com.fenvonia.ao.clean_architecture.data.file.entities.LocalFolders;
import com.fenvonia.ao.clean_architecture.domain.exceptions.DefaultException;
import com.fenvonia.ao.clean_architecture.domain.vault.VaultRepository;

import io.reactivex.Completable;
import io.reactivex.Single;

public class LocalFileInteractorImpl implements LocalFileInteractor {

    private final LocalFileRepository localFileRepository;
    private final DownloadFileRepository downloadFileRepository;
    private final VaultRepository vaultRepository;

    public LocalFileInteractorImpl(LocalFileRepository localFileRepository,
                                   DownloadFileRepository downloadFileRepository,
                                   VaultRepository vaultRepository) {
        this.localFileRepository = localFileRepository;
        this.downloadFileRepository = downloadFileRepository;
        this.vaultRepository = vaultRepository;
    }

    @Override
    public Single<LocalFolders> getLocalFolders(String dirPath) {
        // The app's own temp folder is not offered as a target.
        return localFileRepository.getLocalFolders(dirPath, localFileRepository.getTempDirPath());
    }

    @Override
    public Completable saveVaultFile(String fileId, String fileEventId, String fileName, String relId, String dirPath) {
        // Same download choice as FileInteractorImpl.downloadVaultFile, into the picked folder.
        return Completable.concatArray(localFileRepository.isSdCardAvailable(),
                vaultRepository.canVaultFileBeDownloaded(fileId).flatMapCompletable(item -> {
                    // An indicator of "A" downloads by file event id together with relId.
                    // Otherwise, a non-null indicator with a non-null URL downloads from that URL
                    // and then stores an "R" access record. Anything else, including a null
                    // indicator, fails with DefaultException.
                    if ("A".equals(item.getDownloadMethodInd())) {
                        return downloadFileRepository.downloadVaultFile(false, fileEventId, fileName, fileId, dirPath, relId);
                    } else if (item.getDownloadMethodInd() != null && item.getDownloadUrl() != null) {
                        return downloadFileRepository.downloadVaultFileByUrl(false, fileEventId, fileName, fileId, dirPath, item.getDownloadUrl())
                                .andThen(vaultRepository.storeVaultFileAccessInfo("R", fileId, fileName, relId));
                    }
                    return Completable.error(new DefaultException("The file cannot be downloaded."));
                }));
    }
}
