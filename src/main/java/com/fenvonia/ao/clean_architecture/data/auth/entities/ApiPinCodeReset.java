/*
 * Jackson body of the PIN-reset response; only the "Message" field is read, any others are
 * ignored.
 */
package com.fenvonia.ao.clean_architecture.data.auth.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiPinCodeReset {

    @JsonProperty("Message")
    public String message;
}
