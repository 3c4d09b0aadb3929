/*
 * A company record bound by Jackson; FlagShowNoContactsHelper stays a raw string rather than a
 * boolean, and unknown keys are ignored.
 */
package com.fenvonia.ao.io.models.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Company {

    @JsonProperty("Id")
    public String id;

    @JsonProperty("Ident")
    public String ident;

    @JsonProperty("Name")
    public String name;

    @JsonProperty("Type")
    public String type;

    @JsonProperty("FlagShowNoContactsHelper")
    public String flagShowNoContactsHelper;
}
