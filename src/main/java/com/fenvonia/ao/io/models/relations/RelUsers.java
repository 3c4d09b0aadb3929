package com.fenvonia.ao.io.models.relations;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * The users related to the current user through one relationship.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RelUsers {

    @JsonProperty("RelationId")
    public String relationId;

    @JsonProperty("RelatedUsers")
    public ArrayList<RelUser> relatedUsers;
}
