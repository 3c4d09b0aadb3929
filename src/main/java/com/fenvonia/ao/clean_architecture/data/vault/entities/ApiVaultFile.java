/*
 * Jackson holder for one vault entry, file or folder, as the server lists it. The mapper turns it
 * into a VaultFile, parsing VersioningNo and formatting the modified time.
 */
package com.fenvonia.ao.clean_architecture.data.vault.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiVaultFile {

    @JsonProperty("Id")
    public String id;

    @JsonProperty("Name")
    public String name;

    @JsonProperty("FullName")
    public String fullName;

    // "F" file, "D" folder
    @JsonProperty("Type")
    public String type;

    /**
     * Size arrives as text and is passed on unparsed.
     */
    @JsonProperty("SizeMB")
    public String sizeMB;

    @JsonProperty("AccessRight")
    public String accessRight;

    @JsonProperty("PreviewInd")
    public String previewInd;

    @JsonProperty("ParentFolderId")
    public String parentFolderId;

    @JsonProperty("LastModifiedTimeUTC")
    public long lastModifiedTimeUTC;

    /**
     * The mapper uses "N" when this is null.
     */
    @JsonProperty("VersionedInd")
    public String versionedInd;

    @JsonProperty("CurrVersFileId")
    public String currVersFileId;

    /**
     * Must be empty, null or an integer string, because the mapper parses it with
     * Integer.parseInt.
     */
    @JsonProperty("VersioningNo")
    public String versioningNo;

    @JsonProperty("VersionText")
    public String versionText;
}
