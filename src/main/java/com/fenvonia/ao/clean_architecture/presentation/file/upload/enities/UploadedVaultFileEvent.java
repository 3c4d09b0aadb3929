package com.fenvonia.ao.clean_architecture.presentation.file.upload.enities;

/**
 * A file is in the vault of the relationship relId.
 */
public class UploadedVaultFileEvent extends UploadFileEvent {

    private final String relId;

    public UploadedVaultFileEvent(String relId) {
        this.relId = relId;
    }

    public String getRelId() {
        return relId;
    }
}
