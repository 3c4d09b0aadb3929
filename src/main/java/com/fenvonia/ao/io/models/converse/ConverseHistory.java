/*
 * Top level of a history response: each ConverseHistList element becomes the ConvBaseItem subclass
 * that its ItemType selects.
 */
package com.fenvonia.ao.io.models.converse;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConverseHistory {

    @JsonProperty("ConverseHistList")
    public ArrayList<ConvBaseItem> converseHistList;
}
