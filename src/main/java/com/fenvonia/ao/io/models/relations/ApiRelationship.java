/*
 * One relationship as the server sends it, bound by Jackson. typeIdent can be tested with
 * RelationshipTypes' isGroupRelation and isClientRelation; indicators such as FavoriteInd and
 * IsClientDefault stay raw strings, not booleans.
 */
package com.fenvonia.ao.io.models.relations;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiRelationship {

    @JsonProperty("Id")
    public String id;

    @JsonProperty("TypeIdent")
    public String typeIdent;

    @JsonProperty("DisplayName")
    public String displayName;

    @JsonProperty("Status")
    public String status;

    @JsonProperty("ScopeId")
    public String scopeId;

    @JsonProperty("FavoriteInd")
    public String favoriteInd;

    @JsonProperty("NameEntered")
    public String nameEntered;

    @JsonProperty("IsClientDefault")
    public String isClientDefault;

    @JsonProperty("UserStatusInRel")
    public String userStatusInRel;

    /**
     * Member user names; this stays null when the key is absent.
     */
    @JsonProperty("UserNameList")
    public ArrayList<String> userNameList;
}
