package com.fenvonia.ao.io.models.vault;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * The files of one vault folder. isNewVaultSession is set by the app, not the server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VaultFileList {

    @JsonProperty("FileList")
    public ArrayList<FileInfo> fileList;

    @JsonProperty("RelationId")
    public String relationId;

    public boolean isNewVaultSession;
}
