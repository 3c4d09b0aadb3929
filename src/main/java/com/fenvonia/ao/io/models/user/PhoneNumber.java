/*
 * A phone number split into the number, its numeric and alphabetic country codes and an EditNumber
 * string, all bound as raw strings.
 */
package com.fenvonia.ao.io.models.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PhoneNumber {

    @JsonProperty("Number")
    public String number;

    @JsonProperty("CountryCode")
    public String countryCode;

    @JsonProperty("CountryCodeAlpha")
    public String countryCodeAlpha;

    @JsonProperty("EditNumber")
    public String editNumber;
}
