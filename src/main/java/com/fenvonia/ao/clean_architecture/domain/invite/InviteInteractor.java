package com.fenvonia.ao.clean_architecture.domain.invite;

import com.fenvonia.ao.clean_architecture.domain.invite.entity.InviteContact;
import com.fenvonia.ao.clean_architecture.domain.invite.entity.InviteContactSourceType;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface InviteInteractor {

    /**
     * The contacts of the source, by name; a relationship comes with its relationship id.
     */
    Single<List<InviteContact>> getContacts(InviteContactSourceType sourceType);

    /**
     * A new relationship with the contacts invited to it.
     */
    Completable createRelationship(String displayName, List<InviteContact> contacts);
}
