package com.fenvonia.ao.clean_architecture.presentation.vault_versioned.create;

import com.fenvonia.ao.clean_architecture.presentation.BaseView;

public interface VaultVersionedCreateView extends BaseView {

    void showFileName(String fileName);

    /** The new version is in the vault; the caller gets its id. */
    void versionCreated(String fileId);
}
