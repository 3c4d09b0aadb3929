package com.fenvonia.ao.clean_architecture.data.item_details.entity;

import com.fenvonia.ao.io.models.ESignRecipientItem;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * The e-sign email of a file and the state of each recipient's signature.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiESignInfo {

    @JsonProperty("MsgId")
    public String msgId;

    @JsonProperty("RecipientList")
    public ArrayList<ESignRecipientItem> recipientList;
}
