/*
 * Serializable, immutable record of one invite target: a name, the chosen email and mobile number,
 * and a relationship id when the contact stands for an existing relationship.
 */
package com.fenvonia.ao.clean_architecture.domain.invite.entity;

import java.io.Serializable;

public class InviteContact implements Serializable {

    private final String name;
    private final String selectedEmail;
    private final String selectedMobileNumber;
    /**
     * Null for a contact that is a new person, as NewUserInteractorImpl builds it.
     */
    private final String relId;

    public InviteContact(String name, String selectedEmail, String selectedMobileNumber, String relId) {
        this.name = name;
        this.selectedEmail = selectedEmail;
        this.selectedMobileNumber = selectedMobileNumber;
        this.relId = relId;
    }

    public String getName() {
        return name;
    }

    public String getSelectedEmail() {
        return selectedEmail;
    }

    public String getSelectedMobileNumber() {
        return selectedMobileNumber;
    }

    public String getRelId() {
        return relId;
    }
}
