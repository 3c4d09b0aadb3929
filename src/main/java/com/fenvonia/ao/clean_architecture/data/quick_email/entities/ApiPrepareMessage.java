/*
 * Jackson target for the prepare-message response, carrying only MsgId; other JSON fields are
 * ignored.
 */
package com.fenvonia.ao.clean_architecture.data.quick_email.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiPrepareMessage {

    @JsonProperty("MsgId")
    public String msgId;
}
