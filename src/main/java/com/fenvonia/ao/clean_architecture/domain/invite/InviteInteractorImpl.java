/*
 * Loads invite contacts from one of three repository sources and returns them sorted by name. It
 * also creates a relationship with the trimmed display name, or with none if the name is blank.
 */
package com.fenvonia.ao.clean_architecture.domain.invite;

import com.fenvonia.ao.clean_architecture.domain.invite.entity.InviteContact;
import com.fenvonia.ao.clean_architecture.domain.invite.entity.InviteContactSourceType;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InviteInteractorImpl implements InviteInteractor {

    private final InviteRepository inviteRepository;

    public InviteInteractorImpl(InviteRepository inviteRepository) {
        this.inviteRepository = inviteRepository;
    }

    @Override
    public Single<List<InviteContact>> getContacts(InviteContactSourceType sourceType) {
        Single<List<InviteContact>> contacts;
        // PRIVATE_LIST and EXISTING both fall to the default branch and read the private contact
        // list. A null sourceType throws NullPointerException at the switch.
        switch (sourceType) {
            case TELEPHONE:
                contacts = inviteRepository.getTelephoneContacts();
                break;
            case RELATIONS:
                contacts = inviteRepository.getRelations();
                break;
            default:
                contacts = inviteRepository.getPrivateContacts();
                break;
        }
        return contacts.map(list -> {
            // The list is copied before sorting so the repository's own list is not reordered.
            // Names compare ignoring case, so "bob" comes before "Carl".
            List<InviteContact> sorted = new ArrayList<>(list);
            Collections.sort(sorted, (first, second) -> String.CASE_INSENSITIVE_ORDER.compare(first.getName(), second.getName()));
            return sorted;
        });
    }

    @Override
    public Completable createRelationship(String displayName, List<InviteContact> contacts) {
        // A blank or all-space name becomes null, which the repository takes as naming the
        // relationship after its members, while "  Team " is sent as "Team". A null displayName
        // throws NullPointerException at trim.
        return inviteRepository.createRelationship(displayName.trim().isEmpty() ? null : displayName.trim(), contacts);
    }
}
