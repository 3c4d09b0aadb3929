/*
 * Pairs one folder's path with the paths of the folders under it; both are kept exactly as passed
 * to the constructor, and the list is not copied.
 */
package com.fenvonia.ao.clean_architecture.data.file.entities;

import java.util.List;

/**
 * The sub-folders of one device folder.
 */
public class LocalFolders {

    private final String path;
    private final List<String> folderPaths;

    public LocalFolders(String path, List<String> folderPaths) {
        this.path = path;
        this.folderPaths = folderPaths;
    }

    public String getPath() {
        return path;
    }

    public List<String> getFolderPaths() {
        return folderPaths;
    }
}
