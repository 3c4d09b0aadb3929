package com.fenvonia.ao.clean_architecture.presentation.relationship.settings.entities;

/**
 * What the relationship settings screen lets the user change, as resolved by
 * RelationshipEditRulesResolver. "disable" turns off the name and default-client edits (groups
 * are edited on the edit relationship screen).
 */
public class RelationshipEditRules {

    private final boolean disable;
    private final boolean editButtonVisible;
    private final boolean newInvitationVisible;
    private final boolean unregisteredButtonsVisible;
    private final boolean groupTeamButtonsVisible;

    public RelationshipEditRules(boolean disable, boolean editButtonVisible, boolean newInvitationVisible,
                                 boolean unregisteredButtonsVisible, boolean groupTeamButtonsVisible) {
        this.disable = disable;
        this.editButtonVisible = editButtonVisible;
        this.newInvitationVisible = newInvitationVisible;
        this.unregisteredButtonsVisible = unregisteredButtonsVisible;
        this.groupTeamButtonsVisible = groupTeamButtonsVisible;
    }

    public boolean canAddUsers() {
        return newInvitationVisible || groupTeamButtonsVisible;
    }

    public boolean canEditName() {
        return !disable && editButtonVisible;
    }

    /** The default-client switch belongs to client relationships, which show the unregistered-user buttons. */
    public boolean canSetDefaultClient() {
        return !disable && unregisteredButtonsVisible;
    }

    public boolean shouldShowDefaultClientStatus() {
        return unregisteredButtonsVisible;
    }
}
