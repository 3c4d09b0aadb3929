/*
 * Jackson binds the server's contact directory reply to these public fields; unknown properties
 * are ignored, and missing ones stay null, which InviteEntityMapper.transform allows for.
 */
package com.fenvonia.ao.clean_architecture.data.invite.entity;

import com.fenvonia.ao.io.models.relations.RelUser;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * The company's directory of users the user may invite.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiContactDirectory {

    @JsonProperty("AvailableFlag")
    public String availableFlag;

    @JsonProperty("ContactList")
    public ArrayList<RelUser> contactList;
}
