/*
 * Maps contact sources to InviteContact values and builds the invitee form fields. Server
 * directory users, address book rows and stored relationships each become contacts with a name and
 * one of an email, a phone number or a relationship id. addInvitees goes the other way and writes
 * the chosen contacts into a multipart form.
 */
package com.fenvonia.ao.clean_architecture.data.invite.entity;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.fenvonia.ao.clean_architecture.data.util.UserShortNameCreator;
import com.fenvonia.ao.clean_architecture.domain.invite.entity.InviteContact;
import com.fenvonia.ao.io.models.relations.RelUser;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

public class InviteEntityMapper {

    public InviteEntityMapper(UserShortNameCreator userShortNameCreator) {
    }

    public List<InviteContact> transform(ApiContactDirectory directory) {
        List<InviteContact> contacts = new ArrayList<>();
        if (directory != null && directory.contactList != null) {
            for (RelUser user : directory.contactList) {
                // An empty personal name falls back to the user name; directory contacts carry no
                // relationship id.
                contacts.add(new InviteContact(TextUtils.isEmpty(user.personalName) ? user.userName : user.personalName,
                        user.emailAddress, user.mobileNumber, null));
            }
        }
        return contacts;
    }

    /**
     * One contact per email address or phone number of the address book rows (CommonDataKinds
     * Email and Phone, with their DISPLAY_NAME, MIMETYPE and DATA1 columns).
     */
    public List<InviteContact> transformTelephoneContacts(Cursor cursor) {
        List<InviteContact> contacts = new ArrayList<>();
        while (cursor != null && cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME));
            String value = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DATA1));
            // Rows with no value are dropped, so none of them gives a contact without an email or
            // a phone number.
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            boolean isEmail = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                    .equals(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.MIMETYPE)));
            // A row that is not an email is taken as a phone number, and an empty name falls back
            // to the value. For example, an unnamed phone row with value v becomes contact v with
            // phone v.
            contacts.add(new InviteContact(TextUtils.isEmpty(name) ? value : name, isEmail ? value : null, isEmail ? null : value, null));
        }
        return contacts;
    }

    /**
     * Numbers the invitees from 1: EmailAddressN or MobileNumberN, with PersonalNameN.
     */
    public static MultipartBody.Builder addInvitees(MultipartBody.Builder body, List<InviteContact> contacts) {
        for (int i = 0; i < contacts.size(); i++) {
            InviteContact contact = contacts.get(i);
            // The email is used when both are set. For an email contact followed by a phone-only
            // contact, the fields are EmailAddress1, PersonalName1, MobileNumber2 and
            // PersonalName2.
            if (!TextUtils.isEmpty(contact.getSelectedEmail())) {
                body.addFormDataPart("EmailAddress" + (i + 1), contact.getSelectedEmail());
            } else {
                body.addFormDataPart("MobileNumber" + (i + 1), contact.getSelectedMobileNumber());
            }
            body.addFormDataPart("PersonalName" + (i + 1), contact.getName());
        }
        return body;
    }

    /**
     * The relationships of the contacts list (rel_id, display_name), each as a contact with its id.
     */
    public List<InviteContact> transformRelations(Cursor cursor) {
        List<InviteContact> relations = new ArrayList<>();
        while (cursor != null && cursor.moveToNext()) {
            // Relationships carry only a name and an id, with no email or phone.
            relations.add(new InviteContact(cursor.getString(cursor.getColumnIndexOrThrow("display_name")), null, null,
                    cursor.getString(cursor.getColumnIndexOrThrow("rel_id"))));
        }
        return relations;
    }
}
