/*
 * Declares the use cases for a relationship the user manages: reading it, listing the users they
 * can add, and saving it with its members.
 */
package com.fenvonia.ao.clean_architecture.domain.relationship.managed_relationship;

import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipInfo;
import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipUser;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface ManagedRelationshipInteractor {

    Single<RelationshipInfo> getRelationship(String relId);

    /**
     * The users the user manages, without the user.
     */
    Single<List<RelationshipUser>> getManagedUsers();

    /**
     * The implementation trims displayName and adds the logged-in user to members before saving.
     */
    Completable saveRelationship(String relId, String displayName, boolean isGroup, boolean isDefaultClient,
                                 List<String> members);
}
