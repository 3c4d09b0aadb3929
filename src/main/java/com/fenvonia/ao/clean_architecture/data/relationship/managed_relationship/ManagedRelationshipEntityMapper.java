/*
 * Converts server relationship models to domain entities: a relationship record becomes a
 * RelationshipInfo, and a managed-users answer becomes a list of RelationshipUser. A null list
 * gives an empty user list rather than an error.
 */
package com.fenvonia.ao.clean_architecture.data.relationship.managed_relationship;

import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipInfo;
import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipUser;
import com.fenvonia.ao.io.models.relations.ApiRelationship;
import com.fenvonia.ao.io.models.relations.ManagedUsers;
import com.fenvonia.ao.io.models.relations.RelUser;

import java.util.ArrayList;
import java.util.List;

public class ManagedRelationshipEntityMapper {

    public RelationshipInfo transform(ApiRelationship relationship) {
        List<RelationshipUser> users = new ArrayList<>();
        if (relationship.userNameList != null) {
            for (String userName : relationship.userNameList) {
                // The record carries only user names, so the personal name stays null.
                users.add(new RelationshipUser(userName, null));
            }
        }
        // Only status "A" counts as active and only "Y" as client default; any other value, null
        // included, gives false.
        return new RelationshipInfo(relationship.id, relationship.displayName, relationship.typeIdent,
                "A".equals(relationship.status), relationship.userStatusInRel, "Y".equals(relationship.isClientDefault),
                users.size(), users);
    }

    public List<RelationshipUser> transform(ManagedUsers managedUsers) {
        List<RelationshipUser> users = new ArrayList<>();
        if (managedUsers.usersList != null) {
            for (RelUser user : managedUsers.usersList) {
                users.add(new RelationshipUser(user.userName, user.personalName));
            }
        }
        return users;
    }
}
