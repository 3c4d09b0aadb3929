/*
 * Declares synchronous access to relationship data: lookups by relationship id, updates from a
 * UserRelations model that may throw IOException, and removals of a user or of a whole
 * relationship. Results are returned directly, not as RxJava types.
 */
package com.fenvonia.ao.clean_architecture.domain.data_source;

import androidx.core.util.Pair;

import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipInfo;
import com.fenvonia.ao.io.models.relations.UserRelations;

import java.io.IOException;
import java.util.ArrayList;

public interface UserRelationshipDataSource {

    RelationshipInfo getRelationshipInfo(String relationshipId);

    ArrayList<Pair<String, String>> getRelationshipNameAndIds(ArrayList<String> relIds);

    void updateUserRelationships(UserRelations r) throws IOException;

    void deleteUserFromRelationship(String ownerId, String relationshipId);

    void deleteRelationshipInfo(String relationshipId);

    void updateUserOnlinePresence(String userId, boolean isOnline);
}
