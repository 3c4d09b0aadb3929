/*
 * Holds the e-sign state of one email as read for the details screen: its converse id, the user's
 * role in it, and for each file its id, signature request flag and signature status.
 */
package com.fenvonia.ao.clean_architecture.data.item_details.entity;

import java.util.List;

/**
 * E-sign state of one email. The file lists run in parallel: one entry per attached file.
 */
public class EmailESignDetailsItem {

    private final String converseId;
    private final String msgRole;
    private final List<String> fileIds;
    private final List<String> fileReqESignFlags;
    private final List<String> fileESignStatusInd;

    /**
     * The lists are stored as passed, not copied, so later changes to them show through the
     * getters.
     */
    public EmailESignDetailsItem(String converseId, String msgRole, List<String> fileIds,
                                 List<String> fileReqESignFlags, List<String> fileESignStatusInd) {
        this.converseId = converseId;
        this.msgRole = msgRole;
        this.fileIds = fileIds;
        this.fileReqESignFlags = fileReqESignFlags;
        this.fileESignStatusInd = fileESignStatusInd;
    }

    public String getConverseId() {
        return converseId;
    }

    /**
     * "S" when the user sent the email.
     */
    public String getMsgRole() {
        return msgRole;
    }

    public List<String> getFileIds() {
        return fileIds;
    }

    public List<String> getFileReqESignFlags() {
        return fileReqESignFlags;
    }

    public List<String> getFileESignStatusInd() {
        return fileESignStatusInd;
    }
}
