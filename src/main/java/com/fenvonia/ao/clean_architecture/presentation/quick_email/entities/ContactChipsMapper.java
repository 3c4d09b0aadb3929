/*
 * Converts between domain contacts and the chips shown in the compose screen, in both directions.
 * It also builds chips from invite contacts and from invited-user info. Mobile numbers are
 * normalised by removing whitespace, parentheses and hyphens. Blank display names become null so
 * that chip labels fall back to email or phone.
 */
package com.fenvonia.ao.clean_architecture.presentation.quick_email.entities;

import com.fenvonia.ao.clean_architecture.domain.invite.entity.InviteContact;
import com.fenvonia.ao.clean_architecture.domain.quick_email.entities.ContactItem;
import com.fenvonia.ao.io.models.InvitedUserInfo;
import com.fenvonia.ao.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactChipsMapper {
    public List<ContactChipItem> transform(List<ContactItem> contactItems) {
        List<ContactChipItem> contactChipItems = new ArrayList<>();

        for (ContactItem contactItem : contactItems) {
            // An empty name is turned into null so that DraftViewHolder's label falls back to the
            // email or phone.
            String displayName = contactItem.getDisplayName() != null && !contactItem.getDisplayName().isEmpty() ?
                    contactItem.getDisplayName() :
                    null;

            contactChipItems.add(new ContactChipItem(displayName,
                                                     contactItem.getRelationId(),
                                                     contactItem.getUserName(),
                                                     contactItem.getEmail(),
                                                     contactItem.getPhone()));
        }

        return contactChipItems;
    }

    /**
     * One invite contact can yield up to two chips: one carrying the email and/or mobile, and one
     * carrying the relation id. A contact with neither still gets a chip holding only its name.
     */
    public List<ContactChipItem> transformInviteContact(List<InviteContact> inviteContacts) {
        List<ContactChipItem> contactChipItems = new ArrayList<>();
        for (InviteContact inviteContact : inviteContacts) {
            String displayName = inviteContact.getName() != null && !inviteContact.getName().isEmpty() ? inviteContact.getName() : null;
            boolean isEmailOrMobileAdded = false;
            boolean isRelIdAdded = false;
            // When both an email and a mobile are selected, the mobile is kept only if the
            // invite-capture-mobile preference is "Y". Otherwise the chip carries the email alone.
            if (inviteContact.getSelectedEmail() != null && inviteContact.getSelectedMobileNumber() != null) {
                if (PrefsUtils.getInviteCaptureMobile().equals("Y")) {
                    isEmailOrMobileAdded = true;
                    // Strips spaces, parentheses and hyphens, so "(555) 123-4567" becomes
                    // "5551234567".
                    String parsedNumber = inviteContact.getSelectedMobileNumber().replaceAll("[\\s()-]", "");
                    contactChipItems.add(new ContactChipItem(displayName, null, null, inviteContact.getSelectedEmail(), parsedNumber));
                } else {
                    isEmailOrMobileAdded = true;
                    contactChipItems.add(new ContactChipItem(displayName, null, null, inviteContact.getSelectedEmail(), null));
                }
            } else {
                if (inviteContact.getSelectedEmail() != null) {
                    isEmailOrMobileAdded = true;
                    contactChipItems.add(new ContactChipItem(displayName, null, null, inviteContact.getSelectedEmail(), null));
                } else if (inviteContact.getSelectedMobileNumber() != null) {
                    // A mobile-only contact adds a chip only when the preference is "Y". Otherwise
                    // it falls through to the relation-id or name-only chip.
                    if (PrefsUtils.getInviteCaptureMobile().equals("Y")) {
                        isEmailOrMobileAdded = true;
                        String parsedNumber = inviteContact.getSelectedMobileNumber().replaceAll("[\\s()-]", "");
                        contactChipItems.add(new ContactChipItem(displayName, null, null, null, parsedNumber));
                    }
                }
            }

            if (inviteContact.getRelId() != null) {
                isRelIdAdded = true;
                contactChipItems.add(new ContactChipItem(displayName, inviteContact.getRelId(), null, null, null));
            }

            // Ensures that every invite contact produces at least one chip, even when nothing was
            // added above.
            if (!isEmailOrMobileAdded && !isRelIdAdded) {
                contactChipItems.add(new ContactChipItem(displayName, null, null, null, null));
            }
        }

        return contactChipItems;
    }

    /**
     * Unlike the invite path, this does not check the capture-mobile preference. If both mobile
     * and email are non-empty, they share one chip. Otherwise each non-empty one gets its own
     * chip, and with neither the list is empty.
     */
    public List<ContactChipItem> transformInvitedUserInfo(InvitedUserInfo invitedUserInfo) {
        List<ContactChipItem> contactChipItems = new ArrayList<>();
        if (invitedUserInfo.getMobileNumber() != null &&
                !invitedUserInfo.getMobileNumber().isEmpty() &&
                invitedUserInfo.getEmail() != null &&
                !invitedUserInfo.getEmail().isEmpty()) {
            String parsedNumber = invitedUserInfo.getMobileNumber().replaceAll("[\\s()-]", "");
            contactChipItems.add(new ContactChipItem(invitedUserInfo.getPersonalName(), null, null, invitedUserInfo.getEmail(), parsedNumber));
        } else {
            if (invitedUserInfo.getMobileNumber() != null && !invitedUserInfo.getMobileNumber().isEmpty()) {
                String parsedNumber = invitedUserInfo.getMobileNumber().replaceAll("[\\s()-]", "");
                contactChipItems.add(new ContactChipItem(invitedUserInfo.getPersonalName(), null, null, null, parsedNumber));
            }
            if (invitedUserInfo.getEmail() != null && !invitedUserInfo.getEmail().isEmpty()) {
                contactChipItems.add(new ContactChipItem(invitedUserInfo.getPersonalName(), null, null, invitedUserInfo.getEmail(), null));
            }
        }

        return contactChipItems;
    }

    /**
     * Chips whose isValid returns false are dropped, so the result can be shorter than the input.
     * The others are copied field by field, in order.
     */
    public List<ContactItem> transformContactChipItems(List<ContactChipItem> contactChipItems) {
        List<ContactItem> contactItems = new ArrayList<>();

        for (ContactChipItem contactChipItem : contactChipItems) {
            if (contactChipItem.isValid()) {
                contactItems.add(
                        new ContactItem(contactChipItem.getDisplayName(),
                                        contactChipItem.getRelationId(),
                                        contactChipItem.getUserName(),
                                        contactChipItem.getEmail(),
                                        contactChipItem.getPhone()));
            }
        }

        return contactItems;
    }
}
