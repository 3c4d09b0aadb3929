/*
 * One user right as an Ident and Value string pair, bound by Jackson.
 */
package com.fenvonia.ao.io.models.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserRight {

    @JsonProperty("Ident")
    public String ident;

    @JsonProperty("Value")
    public String value;
}
