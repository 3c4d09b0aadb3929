/*
 * Jackson maps the JSON of an account or relationship change event onto these public fields, on
 * top of the relation, read and flag fields from BaseItem, and skips unknown keys instead of
 * failing.
 */
package com.fenvonia.ao.io.models.converse;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A change to a relationship ("RM") or a user account ("UM"), e.g. someone joined or left.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountManageItem extends BaseItem {

    @JsonProperty("EventId")
    public String eventId;

    @JsonProperty("ManageInd")
    public String manageInd;

    @JsonProperty("ActionDesc")
    public String actionDesc;

    /**
     * A primitive long, so a missing EventTimeUTC key leaves it 0 rather than null.
     */
    @JsonProperty("EventTimeUTC")
    public long eventTimeUTC;

    @JsonProperty("UserName")
    public String userName;

    @JsonProperty("DisplayName")
    public String displayName;

    @JsonProperty("ManagedRelId")
    public String managedRelId;

    @JsonProperty("ManagedRelName")
    public String managedRelName;

    @JsonProperty("ManagedUser")
    public String managedUser;

    @JsonProperty("UserNotes")
    public String userNotes;
}
