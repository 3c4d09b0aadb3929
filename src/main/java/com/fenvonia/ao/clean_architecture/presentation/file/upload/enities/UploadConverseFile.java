/*
 * Holds the data for one conversation upload; every field but relationId is fixed in the
 * constructor and returned unchanged.
 */
package com.fenvonia.ao.clean_architecture.presentation.file.upload.enities;

/**
 * One local file to upload into a conversation; position counts from 1 within its batch.
 */
public class UploadConverseFile {

    private final String path;
    private final String fileName;
    /**
     * Kept as given; the constructor does not check the count-from-1 rule.
     */
    private final int position;
    private final String converseType;
    private final String converseId;
    /**
     * A flag string passed through unchanged.
     */
    private final String reqESignFlag;
    /**
     * Not set by the constructor, so it stays null until setRelationId is called; it is the only
     * field that can change after construction.
     */
    private String relationId;

    public UploadConverseFile(String path, String fileName, int position, String converseType,
                              String converseId, String reqESignFlag) {
        this.path = path;
        this.fileName = fileName;
        this.position = position;
        this.converseType = converseType;
        this.converseId = converseId;
        this.reqESignFlag = reqESignFlag;
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    public int getPosition() {
        return position;
    }

    public String getConverseType() {
        return converseType;
    }

    public String getConverseId() {
        return converseId;
    }

    public String getReqESignFlag() {
        return reqESignFlag;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }
}
