/*
 * An UploadFileEvent that carries the FileInfo given at construction, returned unchanged by
 * getFileInfo.
 */
package com.fenvonia.ao.clean_architecture.presentation.file.upload.enities;

import com.fenvonia.ao.io.models.vault.FileInfo;

public class UploadedConverseFileEvent extends UploadFileEvent {

    private final FileInfo fileInfo;

    public UploadedConverseFileEvent(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }
}
