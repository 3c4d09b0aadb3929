package com.fenvonia.ao.clean_architecture.data.vault.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiVaultDownloadCheck {

    // "A": download by the file event id; otherwise from DownloadUrl
    @JsonProperty("DownloadMethodInd")
    public String downloadMethodInd;

    @JsonProperty("DownloadUrl")
    public String downloadUrl;
}
