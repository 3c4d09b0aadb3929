/*
 * Adds the folder's full name path, id path and size to the file list inherited from
 * VaultFileList, for the destination picker, and exposes them through getters.
 */
package com.fenvonia.ao.io.models.vault;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * A vault folder listing for the destination picker, with the folder's full name and id paths.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VaultFileListForDialog extends VaultFileList {

    @JsonProperty("FullFolderNamePath")
    public String fullFolderNamePath;

    @JsonProperty("FullFolderIdPath")
    public String fullFolderIdPath;

    /**
     * The field name leaves off the MB that the JSON key CurrDirSizeMB carries; the size stays the
     * string the server sent.
     */
    @JsonProperty("CurrDirSizeMB")
    public String currDirSize;

    public String getFullFolderNamePath() {
        return fullFolderNamePath;
    }

    public String getFullFolderIdPath() {
        return fullFolderIdPath;
    }

    public String getCurrDirSize() {
        return currDirSize;
    }

    public ArrayList<FileInfo> getFileList() {
        return fileList;
    }
}
