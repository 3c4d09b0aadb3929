package com.fenvonia.ao.io.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The error body the server sends with a failed request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultError {

    @JsonProperty("ErrorMsg")
    public String errorMsg;

    @JsonProperty("TokenExpiredReasonInd")
    public String tokenExpiredReasonInd;
}
