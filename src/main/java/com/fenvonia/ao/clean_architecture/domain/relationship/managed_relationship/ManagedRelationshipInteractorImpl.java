/*
 * Wraps the managed-relationship repository and uses the logged-in username from AuthHolder to
 * keep the user out of the pickable users and inside the saved member list.
 */
package com.fenvonia.ao.clean_architecture.domain.relationship.managed_relationship;

import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.domain.relationship.ManagedRelationshipRepository;
import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipInfo;
import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipUser;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public class ManagedRelationshipInteractorImpl implements ManagedRelationshipInteractor {

    private final ManagedRelationshipRepository managedRelationshipRepository;
    private final AuthHolder authHolder;

    public ManagedRelationshipInteractorImpl(ManagedRelationshipRepository managedRelationshipRepository,
                                             AuthHolder authHolder) {
        this.managedRelationshipRepository = managedRelationshipRepository;
        this.authHolder = authHolder;
    }

    @Override
    public Single<RelationshipInfo> getRelationship(String relId) {
        return managedRelationshipRepository.getManagedRelationship(relId);
    }

    @Override
    public Single<List<RelationshipUser>> getManagedUsers() {
        // Users are emitted one by one and kept only when their username differs from the
        // logged-in one; order is kept, and an empty source gives an empty list.
        return managedRelationshipRepository.getManagedUsers()
                .flatMapObservable(Observable::fromIterable)
                .filter(user -> !user.getUsername().equals(authHolder.getUsername()))
                .toList();
    }

    @Override
    public Completable saveRelationship(String relId, String displayName, boolean isGroup, boolean isDefaultClient,
                                        List<String> members) {
        // The user stays a member of the relationship they manage.
        List<String> allMembers = new ArrayList<>(members);
        // Works on a copy so the caller's list is untouched, and a user already listed is not
        // added twice. Example: members [a, b] for user c give [a, b, c], while [c, a] stays [c,
        // a].
        if (!allMembers.contains(authHolder.getUsername())) {
            allMembers.add(authHolder.getUsername());
        }
        // displayName must not be null, as it is trimmed before being sent.
        return managedRelationshipRepository.editRelationGroup(relId, displayName.trim(), isGroup, isDefaultClient, allMembers);
    }
}
