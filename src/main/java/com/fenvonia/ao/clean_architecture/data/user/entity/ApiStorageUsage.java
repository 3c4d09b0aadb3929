/*
 * Jackson holder for one stored file's usage row, with company, owner, file name, stored date and
 * sizes. Unknown keys are skipped.
 */
package com.fenvonia.ao.clean_architecture.data.user.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiStorageUsage {

    @JsonProperty("CompanyId")
    public int companyId;

    @JsonProperty("CompanyName")
    public String companyName;

    @JsonProperty("TotalFiles")
    public int totalFiles;

    @JsonProperty("TotalSizeMb")
    public double totalSizeMb;

    @JsonProperty("UserName")
    public String userName;

    @JsonProperty("DisplayFileName")
    public String displayFileName;

    /**
     * Kept as the raw long sent; 0 when the key is missing.
     */
    @JsonProperty("StoredDate")
    public long storedDate;

    @JsonProperty("SizeMb")
    public int sizeMb;
}
