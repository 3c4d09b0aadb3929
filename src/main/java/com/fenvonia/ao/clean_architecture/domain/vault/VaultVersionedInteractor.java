package com.fenvonia.ao.clean_architecture.domain.vault;

import android.util.Pair;

import com.fenvonia.ao.clean_architecture.presentation.vault_versioned.utils.VaultVersionAction;

import io.reactivex.Single;

public interface VaultVersionedInteractor {

    /**
     * Compares a vault file's name with the file picked as its new version. Emits the verdict
     * and the picked file's name.
     */
    Single<Pair<VaultVersionAction, String>> isUploadFileSupportVersioned(String fileName, String uploadFilePath);
}
