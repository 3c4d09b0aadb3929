package com.fenvonia.ao.clean_architecture.domain.invite;

import com.fenvonia.ao.clean_architecture.domain.invite.entity.InviteContact;

import io.reactivex.Completable;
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

    /**
     * The user's relationships from the local store, each as a contact with its relationship id.
     */
    Single<List<InviteContact>> getRelations();

    /**
     * A new relationship named displayName (null: named after its members) with the contacts invited.
     */
    Completable createRelationship(String displayName, List<InviteContact> contacts);
}
