package com.fenvonia.ao.clean_architecture.domain.file;

import com.fenvonia.ao.clean_architecture.data.file.entities.LocalFolders;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Saving a vault file into a device folder the user picks.
 */
public interface LocalFileInteractor {

    Single<LocalFolders> getLocalFolders(String dirPath);

    Completable saveVaultFile(String fileId, String fileEventId, String fileName, String relId, String dirPath);
}
