/*
 * Common JSON fields that Jackson fills for every history item subclass, each kept as the raw
 * server string; unknown keys are ignored, so new server fields don't break parsing.
 */
package com.fenvonia.ao.io.models.converse;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Fields that every conversation history item carries.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseItem {

    @JsonProperty("RelationId")
    public String relationId;

    @JsonProperty("ReadInd")
    public String readInd;

    @JsonProperty("FlaggedInd")
    public String flaggedInd;

    @JsonProperty("Keywords")
    public String keywords;
}
