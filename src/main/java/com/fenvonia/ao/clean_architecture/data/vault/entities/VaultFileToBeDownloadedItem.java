package com.fenvonia.ao.clean_architecture.data.vault.entities;

/**
 * Answer of the server's download check: method "A" downloads by file event id, any other method
 * by the given URL.
 */
public class VaultFileToBeDownloadedItem {

    private final String downloadMethodInd;
    private final String downloadUrl;

    public VaultFileToBeDownloadedItem(String downloadMethodInd, String downloadUrl) {
        this.downloadMethodInd = downloadMethodInd;
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadMethodInd() {
        return downloadMethodInd;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
