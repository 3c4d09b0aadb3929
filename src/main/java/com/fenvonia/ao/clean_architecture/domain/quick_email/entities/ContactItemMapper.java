/*
 * Converts relation items and invite contacts into ContactItem lists, one item per input, kept in
 * input order.
 */
package com.fenvonia.ao.clean_architecture.domain.quick_email.entities;

import com.fenvonia.ao.clean_architecture.data.quick_email.entities.RelationItem;
import com.fenvonia.ao.clean_architecture.domain.invite.entity.InviteContact;

import java.util.ArrayList;
import java.util.List;

public class ContactItemMapper {

    public List<ContactItem> transformRelations(List<RelationItem> relations) {
        List<ContactItem> contactItems = new ArrayList<>();
        for (RelationItem relation : relations) {
            // Relations supply only a name and an id; user name, email and phone stay null.
            contactItems.add(new ContactItem(relation.getDisplayName(), relation.getId(), null, null, null));
        }
        return contactItems;
    }

    public List<ContactItem> transformInviteContacts(List<InviteContact> inviteContacts) {
        List<ContactItem> contactItems = new ArrayList<>();
        for (InviteContact contact : inviteContacts) {
            // Invite contacts keep their chosen email and mobile number, with relId null for a
            // contact not yet in a relationship; the user name stays null.
            contactItems.add(new ContactItem(contact.getName(), contact.getRelId(), null,
                    contact.getSelectedEmail(), contact.getSelectedMobileNumber()));
        }
        return contactItems;
    }
}
