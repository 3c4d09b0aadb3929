/*
 * Turns relationship settings use cases into repository calls. Reads come from the stored copy,
 * and each refresh or save first reloads the relationship from the server so that copy follows it.
 */
package com.fenvonia.ao.clean_architecture.domain.relationship.settings;

import com.fenvonia.ao.clean_architecture.domain.invite.entity.InviteContact;
import com.fenvonia.ao.clean_architecture.domain.relationship.RelationshipRepository;
import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipInfo;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public class RelationshipSettingsInteractorImpl implements RelationshipSettingsInteractor {

    private final RelationshipRepository relationshipRepository;

    public RelationshipSettingsInteractorImpl(RelationshipRepository relationshipRepository) {
        this.relationshipRepository = relationshipRepository;
    }

    @Override
    public Single<RelationshipInfo> getRelationshipInfo(String relId) {
        return relationshipRepository.getInfo(relId);
    }

    @Override
    public Single<RelationshipInfo> refreshRelationshipInfo(String relId) {
        // getInfo is subscribed only after the reload completes, so it reads the refreshed copy; a
        // failed reload emits its error and skips the read.
        return relationshipRepository.updateRelationship(relId).andThen(relationshipRepository.getInfo(relId));
    }

    /**
     * The name is trimmed before saving, so " Home " is stored as "Home"; if the save fails, no
     * reload runs.
     */
    @Override
    public Completable saveSettings(String relId, String displayName, boolean isDefaultClient) {
        // The stored copy is reloaded so the screens show what the server kept.
        return relationshipRepository.updateRelationshipSettings(relId, displayName.trim(), isDefaultClient)
                .andThen(relationshipRepository.updateRelationship(relId));
    }

    @Override
    public Single<List<InviteContact>> getInvitations(String relId) {
        return relationshipRepository.getInvitations(relId);
    }

    @Override
    public Completable inviteContacts(String relId, List<InviteContact> contacts) {
        return relationshipRepository.inviteToRelationship(relId, contacts);
    }
}
