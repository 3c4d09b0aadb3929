/*
 * One row of the edit screen's user list, with name fields fixed at construction and a selection
 * that can change.
 */
package com.fenvonia.ao.clean_architecture.presentation.relationship.edit_relationship.entity;

/**
 * A user the admin manages, checked when a member of the edited relationship.
 */
public class EditRelationshipUser {

    private final String userName;
    private final String personalName;
    /**
     * Starts as membership in the loaded relationship. The presenter flips it on each check change
     * and saves the usernames of rows where it is true.
     */
    private boolean selected;

    public EditRelationshipUser(String userName, String personalName, boolean selected) {
        this.userName = userName;
        this.personalName = personalName;
        this.selected = selected;
    }

    public String getUserName() {
        return userName;
    }

    public String getPersonalName() {
        return personalName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
