package com.fenvonia.ao.io.models.vault;

/**
 * The vault folder picked as the target of a copy or move.
 */
public class DestinationFolder {

    private final String mFolderId;
    private final String mFolderName;

    public DestinationFolder(String folderId, String folderName) {
        mFolderId = folderId;
        mFolderName = folderName;
    }

    public String getFolderId() {
        return mFolderId;
    }

    public String getFolderName() {
        return mFolderName;
    }
}
