/*
 * Jackson fills these fields from a file access event's JSON; all are raw server strings except
 * the access time, and unknown keys are skipped.
 */
package com.fenvonia.ao.io.models.converse;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Someone opened, changed or moved a vault file or folder.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileAccessItem extends BaseItem {

    @JsonProperty("HistId")
    public String histId;

    @JsonProperty("AccessedBy")
    public String accessedBy;

    @JsonProperty("AccessInd")
    public String accessInd;

    @JsonProperty("AccessSubInd")
    public String accessSubInd;

    /**
     * A primitive, so a missing AccessTimeUTC key reads as 0.
     */
    @JsonProperty("AccessTimeUTC")
    public long accessTimeUTC;

    @JsonProperty("UserRoleInd")
    public String userRoleInd;

    @JsonProperty("FileId")
    public String fileId;

    @JsonProperty("FileName")
    public String fileName;

    @JsonProperty("FullName")
    public String fullName;

    @JsonProperty("FileType")
    public String fileType;

    @JsonProperty("ParentFolderId")
    public String parentFolderId;

    /**
     * The before and after values stay as the server's strings; nothing here parses or compares
     * them.
     */
    @JsonProperty("InfoBeforeChange")
    public String infoBeforeChange;

    @JsonProperty("InfoAfterChange")
    public String infoAfterChange;

    /** The email or chat whose file a converse file event ("ConvFileAccessItem") is about. */
    @JsonProperty("MsgId")
    public String associatedConvId;

    /**
     * This and associatedConvId, which reads the MsgId key, have Java names that differ from their
     * JSON keys, so trace server fields by the annotation value.
     */
    @JsonProperty("ConverseType")
    public String associatedConvType;

    @JsonProperty("UserNotes")
    public String userNotes;
}
