/*
 * Holds a downloaded file's id, name and type together with where it sits on the device, and uses
 * that same path as its preview path.
 */
package com.fenvonia.ao.clean_architecture.presentation.offline_files.entity;

import com.fenvonia.ao.clean_architecture.presentation.vault.entity.BaseFileItem;
import com.fenvonia.ao.utils.mimetype.MimeType;

/**
 * A downloaded file kept on the device.
 */
public class OfflineFile extends BaseFileItem {

    private final String localPath;

    public OfflineFile(String id, String name, MimeType mimeType, String localPath) {
        super(id, name, mimeType);
        this.localPath = localPath;
        // The local path also becomes the preview path, so code that reads the preview path of a
        // BaseFileItem gets the copy on the device.
        setPreviewPath(localPath);
    }

    public String getLocalPath() {
        return localPath;
    }
}
