/*
 * Jackson target for a terms answer, holding its id and HTML text; unknown fields are skipped.
 */
package com.fenvonia.ao.clean_architecture.data.terms.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiTerms {

    @JsonProperty("TermsId")
    public String termsId;

    @JsonProperty("TermsHtml")
    public String termsHtml;
}
