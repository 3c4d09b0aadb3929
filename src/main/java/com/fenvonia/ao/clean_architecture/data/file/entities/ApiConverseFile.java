package com.fenvonia.ao.clean_architecture.data.file.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A file attached to a conversation: the answer to obtainConverseFileFromVault and the media URL calls.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiConverseFile {

    @JsonProperty("FileId")
    public String fileId;

    @JsonProperty("MediaStreamUrl")
    public String mediaStreamUrl;

    @JsonProperty("FilePreviewInd")
    public String filePreviewInd;

    @JsonProperty("CanBeDownloadedFlag")
    public String canBeDownloadedFlag;
}
