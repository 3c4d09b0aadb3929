package com.fenvonia.ao.clean_architecture.data.sign_up.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Answer of the sign-up steps: the check flag, the access code and its lifetime, or the link of the new account.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiSignUpResult {

    @JsonProperty("ResultFlag")
    public String resultFlag;

    @JsonProperty("AuthCode")
    public String authCode;

    @JsonProperty("AuthExpirySecs")
    public long authExpirySecs;

    @JsonProperty("TeleportLink")
    public String teleportLink;
}
