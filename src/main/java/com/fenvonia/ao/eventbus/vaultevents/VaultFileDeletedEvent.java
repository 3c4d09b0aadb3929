/*
 * Reports a deleted vault file by its id, together with a VaultDeleteType that tells a plain file
 * deletion from a versioned file deletion; both values are final.
 */
package com.fenvonia.ao.eventbus.vaultevents;

import com.fenvonia.ao.eventbus.vaultevents.utils.VaultDeleteType;

public class VaultFileDeletedEvent {

    private final String fileId;
    private final VaultDeleteType vaultDeleteType;

    public VaultFileDeletedEvent(String fileId, VaultDeleteType vaultDeleteType) {
        this.fileId = fileId;
        this.vaultDeleteType = vaultDeleteType;
    }

    public String getFileId() {
        return fileId;
    }

    public VaultDeleteType getVaultDeleteType() {
        return vaultDeleteType;
    }
}
