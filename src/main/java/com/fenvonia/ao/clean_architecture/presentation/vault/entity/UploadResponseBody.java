/*
 * Jackson maps the server's capitalised JSON keys onto these public fields and skips keys not
 * listed here instead of failing. Any field missing from the JSON stays null.
 */
package com.fenvonia.ao.clean_architecture.presentation.vault.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The server's answer to one uploaded file.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadResponseBody {

    @JsonProperty("FileId")
    public String fileId;

    @JsonProperty("FileName")
    public String fileName;

    @JsonProperty("FilePreviewInd")
    public String filePreviewInd;

    @JsonProperty("MediaStreamUrl")
    public String mediaStreamUrl;
}
