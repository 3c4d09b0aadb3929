/*
 * Jackson target for the account activity response, holding the access records and a current IP
 * address string; JSON keys it does not know are skipped.
 */
package com.fenvonia.ao.clean_architecture.data.user.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiAccountActivity {

    /**
     * Stays null when the key is missing.
     */
    @JsonProperty("ActivityInfo")
    public ArrayList<ApiAccountActivityItem> activityInfo;

    @JsonProperty("CurrentIPAddress")
    public String currentIPAddress;
}
