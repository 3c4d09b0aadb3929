/*
 * Jackson holder for a user's usage totals: files stored, storage used against the allowance in
 * megabytes, and counts of emails and notes.
 */
package com.fenvonia.ao.clean_architecture.data.user.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiUserUsage {

    /**
     * Every counter is a primitive, so a missing key leaves it at 0.
     */
    @JsonProperty("FilesStored")
    public int filesStored;

    @JsonProperty("StorageUsedMb")
    public double storageUsedMb;

    @JsonProperty("StorageAllowanceMb")
    public int storageAllowanceMb;

    @JsonProperty("EmailSent")
    public int emailSent;

    @JsonProperty("EmailReceived")
    public int emailReceived;

    @JsonProperty("NotesMade")
    public int notesMade;
}
