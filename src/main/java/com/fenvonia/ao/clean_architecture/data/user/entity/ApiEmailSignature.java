/*
 * Jackson holder for the email signature setting: an apply flag, which is false when absent, and
 * the signature as HTML text.
 */
package com.fenvonia.ao.clean_architecture.data.user.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiEmailSignature {

    @JsonProperty("ApplySignatureFlag")
    public boolean applySignatureFlag;

    @JsonProperty("SignatureHtml")
    public String signatureHtml;
}
