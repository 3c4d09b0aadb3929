/*
 * Jackson target holding the RelationId and RelDisplayName fields and ignoring all others;
 * QuickEmailMapper turns it into a RelationItem.
 */
package com.fenvonia.ao.clean_architecture.data.quick_email.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The relationship the quick email was filed under.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiSendQuickEmail {

    @JsonProperty("RelationId")
    public String relationId;

    @JsonProperty("RelDisplayName")
    public String relDisplayName;
}
