package com.fenvonia.ao.clean_architecture.domain.vault;

import android.util.Pair;

import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFile;
import com.fenvonia.ao.clean_architecture.presentation.vault_versioned.create.VaultVersionedCreateArguments;
import com.fenvonia.ao.clean_architecture.presentation.vault_versioned.utils.VaultVersionAction;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface VaultVersionedInteractor {

    /**
     * Compares a vault file's name with the file picked as its new version. Emits the verdict
     * and the picked file's name.
     */
    Single<Pair<VaultVersionAction, String>> isUploadFileSupportVersioned(String fileName, String uploadFilePath);

    /** Uploads the device file as the new version and gives it the arguments' name; emits the file's id. */
    Single<String> uploadVersionedFile(VaultVersionedCreateArguments arguments, String relId, String versionText);

    Single<List<VaultFile>> getFileVersions(String relId, String fileId);

    /** A previous version goes alone; the current version takes the whole file with it. */
    Completable deleteVersion(VaultFile version);
}
