package com.fenvonia.ao.clean_architecture.data.item_details.entity;

import com.fenvonia.ao.io.models.ESignRecipientItem;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * The state of each recipient's signature of a file.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiESignInfo {

    @JsonProperty("RecipientList")
    public ArrayList<ESignRecipientItem> recipientList;
}
