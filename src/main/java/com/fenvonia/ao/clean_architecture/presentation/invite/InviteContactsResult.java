/*
 * Serializable holder that carries the picked contacts back to the caller; it keeps the list it is
 * given rather than a copy, so the caller must not change that list afterwards.
 */
package com.fenvonia.ao.clean_architecture.presentation.invite;

import com.fenvonia.ao.clean_architecture.domain.invite.entity.InviteContact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The contacts picked in SelectContactsActivity, returned as ARG_INVITE_CONTACTS_RESULT.
 */
public class InviteContactsResult implements Serializable {

    /**
     * Declared as ArrayList, a Serializable type, so the whole result can go into an Intent extra.
     */
    private final ArrayList<InviteContact> contacts;

    public InviteContactsResult(ArrayList<InviteContact> contacts) {
        this.contacts = contacts;
    }

    public List<InviteContact> getContacts() {
        return contacts;
    }
}
