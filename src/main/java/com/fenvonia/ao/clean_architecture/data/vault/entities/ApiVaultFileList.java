/*
 * Jackson holder for one folder listing: its entries and the relation id.
 */
package com.fenvonia.ao.clean_architecture.data.vault.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiVaultFileList {

    /**
     * Null when absent; both repository readers treat null as an empty listing.
     */
    @JsonProperty("FileList")
    public ArrayList<ApiVaultFile> files;

    @JsonProperty("RelationId")
    public String relationId;
}
