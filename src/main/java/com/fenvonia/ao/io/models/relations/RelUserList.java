/*
 * Wraps RelatedUserList, whose entries are RelUsers groups, each tying one relationship id to its
 * users.
 */
package com.fenvonia.ao.io.models.relations;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RelUserList {

    @JsonProperty("RelatedUserList")
    public ArrayList<RelUsers> relatedUserList;
}
