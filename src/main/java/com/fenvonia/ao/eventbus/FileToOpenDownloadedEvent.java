/*
 * Event carrying the downloaded file's info in one public final field.
 */
package com.fenvonia.ao.eventbus;

import com.fenvonia.ao.io.models.vault.FileInfo;

public class FileToOpenDownloadedEvent {

    public final FileInfo file;

    public FileToOpenDownloadedEvent(FileInfo file) {
        this.file = file;
    }
}
