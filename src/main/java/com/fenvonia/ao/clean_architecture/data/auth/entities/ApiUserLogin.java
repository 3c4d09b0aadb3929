package com.fenvonia.ao.clean_architecture.data.auth.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The session the server answers to a login, a security code, a PIN check or a token renewal.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiUserLogin {

    @JsonProperty("SystemUserName")
    public String systemUserName;

    @JsonProperty("AuthToken")
    public String authToken;

    @JsonProperty("TermsId")
    public String termsId;

    // "Y": the token is temporary until the code sent by email/SMS is entered.
    @JsonProperty("SecurityCodeRequiredFlag")
    public String securityCodeRequiredFlag;

    @JsonProperty("PersonalName")
    public String personalName;

    @JsonProperty("CompanyIdent")
    public String companyIdent;

    @JsonProperty("AppRequirePinFlag")
    public String appRequirePinFlag;

    // "N": the user has no PIN yet and sets one after the login.
    @JsonProperty("PinCodeSetFlag")
    public String pinCodeSetFlag;

    @JsonProperty("PubnubSubscribeKey")
    public String pubnubSubscribeKey;

    @JsonProperty("PubnubPublishKey")
    public String pubnubPublishKey;

    @JsonProperty("PubnubCipherKey")
    public String pubnubCipherKey;

    @JsonProperty("SoloRelId")
    public String soloRelId;

    @JsonProperty("AccountActive")
    public String accountActive;

    @JsonProperty("RegistrationLevelCode")
    public String registrationLevelCode;
}
