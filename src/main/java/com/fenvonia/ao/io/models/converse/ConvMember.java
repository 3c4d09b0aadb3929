/*
 * The UserName and DisplayName strings of one receiver in a CallItem's ReceiverList, bound by
 * Jackson.
 */
package com.fenvonia.ao.io.models.converse;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConvMember {

    @JsonProperty("UserName")
    public String userName;

    @JsonProperty("DisplayName")
    public String displayName;
}
