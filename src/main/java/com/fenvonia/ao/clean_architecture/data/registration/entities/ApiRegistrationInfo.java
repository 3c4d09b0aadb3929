/*
 * Jackson target for the registration info response. Every field is a string and stays null when
 * absent, and unknown fields are ignored. RegistrationRepositoryImpl stores the first three.
 */
package com.fenvonia.ao.clean_architecture.data.registration.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiRegistrationInfo {

    @JsonProperty("RegistrationLevelCode")
    public String registrationLevelCode;

    @JsonProperty("RegistrationFee")
    public String registrationFee;

    @JsonProperty("SkipCreditCardCheckFlag")
    public String skipCreditCardCheckFlag;

    @JsonProperty("Sku")
    public String sku;
}
