package com.fenvonia.ao.clean_architecture.domain.invite;

import com.fenvonia.ao.clean_architecture.domain.invite.entity.InviteContact;

import io.reactivex.Single;

import java.util.List;

public interface InviteRepository {

    /**
     * The user's private contact list kept on the server.
     */
    Single<List<InviteContact>> getPrivateContacts();

    /**
     * The contacts of the device's address book.
     */
    Single<List<InviteContact>> getTelephoneContacts();
}
