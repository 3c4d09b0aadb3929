/*
 * Declares the data source for relationships the user manages: reading one, listing the managed
 * users, and saving a relationship's name, kind, default flag and members.
 */
package com.fenvonia.ao.clean_architecture.domain.relationship;

import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipInfo;
import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipUser;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface ManagedRelationshipRepository {

    /**
     * A relationship the user manages, with its members' user names.
     */
    Single<RelationshipInfo> getManagedRelationship(String relId);

    Single<List<RelationshipUser>> getManagedUsers();

    /**
     * The managed-relationship interactor passes members with the logged-in user already added.
     */
    Completable editRelationGroup(String relId, String displayName, boolean isGroup, boolean isDefaultClient,
                                  List<String> members);
}
