package com.fenvonia.ao.clean_architecture.data.invite.entity;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.fenvonia.ao.clean_architecture.data.util.UserShortNameCreator;
import com.fenvonia.ao.clean_architecture.domain.invite.entity.InviteContact;
import com.fenvonia.ao.io.models.relations.RelUser;

import java.util.ArrayList;
import java.util.List;

public class InviteEntityMapper {

    public InviteEntityMapper(UserShortNameCreator userShortNameCreator) {
    }

    public List<InviteContact> transform(ApiContactDirectory directory) {
        List<InviteContact> contacts = new ArrayList<>();
        if (directory != null && directory.contactList != null) {
            for (RelUser user : directory.contactList) {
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
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            boolean isEmail = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                    .equals(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.MIMETYPE)));
            contacts.add(new InviteContact(TextUtils.isEmpty(name) ? value : name, isEmail ? value : null, isEmail ? null : value, null));
        }
        return contacts;
    }
}
