package com.fenvonia.ao.clean_architecture.domain.relationship.settings;

import com.fenvonia.ao.clean_architecture.domain.invite.entity.InviteContact;
import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipInfo;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface RelationshipSettingsInteractor {

    Single<RelationshipInfo> getRelationshipInfo(String relId);

    /**
     * Reloads the relationship from the server, then emits it as stored.
     */
    Single<RelationshipInfo> refreshRelationshipInfo(String relId);

    Completable saveSettings(String relId, String displayName, boolean isDefaultClient);

    /**
     * The people invited to the relationship who have not joined yet.
     */
    Single<List<InviteContact>> getInvitations(String relId);

    Completable inviteContacts(String relId, List<InviteContact> contacts);
}
