/*
 * One user in a relationship or managed users response: the user name, the role ident with its
 * display name, and contact details, all bound as plain strings with unknown keys skipped.
 */
package com.fenvonia.ao.io.models.relations;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RelUser {

    @JsonProperty("UserName")
    public String userName;

    @JsonProperty("UserRole")
    public String userRole;

    @JsonProperty("UserRoleName")
    public String userRoleName;

    @JsonProperty("PersonalName")
    public String personalName;

    @JsonProperty("EmailAddress")
    public String emailAddress;

    @JsonProperty("MobileNumber")
    public String mobileNumber;
}
