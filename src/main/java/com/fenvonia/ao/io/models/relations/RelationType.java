/*
 * One relationship type: the Ident that RelationshipTypes compares against, and the name shown for
 * it.
 */
package com.fenvonia.ao.io.models.relations;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RelationType {

    @JsonProperty("Ident")
    public String ident;

    @JsonProperty("DisplayName")
    public String displayName;
}
