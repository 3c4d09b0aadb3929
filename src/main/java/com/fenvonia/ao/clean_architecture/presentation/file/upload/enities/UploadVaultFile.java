package com.fenvonia.ao.clean_architecture.presentation.file.upload.enities;

/**
 * One device file to upload into a vault folder (null folder = the root). With currVersFileId it
 * becomes the new version of that file, with versionText as the version's note.
 */
public class UploadVaultFile {

    private final String path;
    private final String fileName;
    private final String relationId;
    private final String folderId;
    private final String currVersFileId;
    private final String versionText;

    public UploadVaultFile(String path, String fileName, String relationId, String folderId, String currVersFileId,
                           String versionText) {
        this.path = path;
        this.fileName = fileName;
        this.relationId = relationId;
        this.folderId = folderId;
        this.currVersFileId = currVersFileId;
        this.versionText = versionText;
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    public String getRelationId() {
        return relationId;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getCurrVersFileId() {
        return currVersFileId;
    }

    public String getVersionText() {
        return versionText;
    }
}
