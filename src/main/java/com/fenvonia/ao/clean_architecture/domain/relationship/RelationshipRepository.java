package com.fenvonia.ao.clean_architecture.domain.relationship;

import androidx.core.util.Pair;

import com.fenvonia.ao.clean_architecture.domain.invite.entity.InviteContact;
import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipInfo;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public interface RelationshipRepository {

    Single<RelationshipInfo> getInfo(String relId);

    /**
     * Pairs of display name and relationship id for the relationships with the given names.
     */
    Single<ArrayList<Pair<String, String>>> getRelationshipNameAndIds(ArrayList<String> names);

    /**
     * Reloads the relationship from the server into the local store.
     */
    Completable updateRelationship(String relId);

    Completable updateRelationshipSettings(String relId, String displayName, boolean isDefaultClient);

    Single<List<InviteContact>> getInvitations(String relId);

    Completable inviteToRelationship(String relId, List<InviteContact> contacts);
}
