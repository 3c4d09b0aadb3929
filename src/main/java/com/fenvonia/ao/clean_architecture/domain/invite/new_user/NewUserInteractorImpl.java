/*
 * Invites one new person by creating a relationship whose only contact is that person.
 */
package com.fenvonia.ao.clean_architecture.domain.invite.new_user;

import com.fenvonia.ao.clean_architecture.domain.invite.InviteRepository;
import com.fenvonia.ao.clean_architecture.domain.invite.entity.InviteContact;

import io.reactivex.Completable;

import java.util.Collections;

public class NewUserInteractorImpl implements NewUserInteractor {

    private final InviteRepository inviteRepository;

    public NewUserInteractorImpl(InviteRepository inviteRepository) {
        this.inviteRepository = inviteRepository;
    }

    @Override
    public Completable inviteNewUser(String personalName, String email, String mobileNumber) {
        // The null display name lets the repository name the relationship after its member, and
        // the null relId marks the contact as not yet in any relationship.
        return inviteRepository.createRelationship(null,
                Collections.singletonList(new InviteContact(personalName, email, mobileNumber, null)));
    }
}
