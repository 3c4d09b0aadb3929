/*
 * Jackson reads a server answer into pending invitations, one entry per invitee, and skips unknown
 * fields at both levels.
 */
package com.fenvonia.ao.clean_architecture.data.relationship.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * People invited to a relationship who have not joined yet.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiRelationInvitations {

    @JsonProperty("InvitationList")
    public ArrayList<Invitation> invitationList;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Invitation {

        @JsonProperty("PersonalName")
        public String personalName;

        @JsonProperty("EmailAddress")
        public String emailAddress;

        @JsonProperty("MobileNumber")
        public String mobileNumber;

        /**
         * This is a primitive long, so an answer without this field leaves 0 rather than null.
         */
        @JsonProperty("InviteTimeUTC")
        public long inviteTimeUTC;
    }
}
