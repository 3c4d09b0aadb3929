/*
 * Jackson holder for one account access record. Unknown keys are skipped, and the indicator and
 * flag fields stay raw strings with no parsing here.
 */
package com.fenvonia.ao.clean_architecture.data.user.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiAccountActivityItem {

    @JsonProperty("AccessDesc")
    public String accessDesc;

    /**
     * Stays 0 when the key is absent, since a primitive long cannot be null; the same holds for
     * the last used date.
     */
    @JsonProperty("AccessTimeUTC")
    public long accessTimeUTC;

    @JsonProperty("LastUsedDateUTC")
    public long lastUsedDateUTC;

    @JsonProperty("CountryISOCode")
    public String countryISOCode;

    @JsonProperty("CountryName")
    public String countryName;

    @JsonProperty("IPAddress")
    public String ipAddress;

    @JsonProperty("UserAgent")
    public String userAgent;

    @JsonProperty("ActivityInd")
    public String activityInd;

    @JsonProperty("StillLoggedInFlag")
    public String stillLoggedInFlag;
}
