/*
 * Immutable holder of three strings set once in the constructor and returned unchanged by the
 * getters; nothing is checked, so nulls pass through.
 */
package com.fenvonia.ao.clean_architecture.presentation.file.upload.enities;

/**
 * The conversation copy the server made of a vault file.
 */
public class ConverseFileFromVaultItem {

    private final String fileId;
    private final String mediaStreamUrl;
    /**
     * Kept as the raw string; no meaning is applied to it here.
     */
    private final String filePreviewInd;

    public ConverseFileFromVaultItem(String fileId, String mediaStreamUrl, String filePreviewInd) {
        this.fileId = fileId;
        this.mediaStreamUrl = mediaStreamUrl;
        this.filePreviewInd = filePreviewInd;
    }

    public String getFileId() {
        return fileId;
    }

    public String getMediaStreamUrl() {
        return mediaStreamUrl;
    }

    public String getFilePreviewInd() {
        return filePreviewInd;
    }
}
