/*
 * Jackson holder for a delete response: the ids the server reports as deleted, or null when the
 * key is missing, which the repository treats as none.
 */
package com.fenvonia.ao.clean_architecture.data.vault.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiDeletedFiles {

    @JsonProperty("DeletedFileIds")
    public ArrayList<String> deletedFileIds;
}
