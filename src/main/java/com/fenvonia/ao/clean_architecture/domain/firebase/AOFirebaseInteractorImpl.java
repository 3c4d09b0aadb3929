/*
 * Forwards a push-message device token to the Firebase repository. When a push names a
 * relationship, it also reloads that single relationship through the relationship repository.
 */
package com.fenvonia.ao.clean_architecture.domain.firebase;

import com.fenvonia.ao.clean_architecture.data.firebase.AOFirebaseRepository;
import com.fenvonia.ao.clean_architecture.domain.relationship.RelationshipRepository;

import io.reactivex.Completable;

public class AOFirebaseInteractorImpl implements AOFirebaseInteractor {

    private final AOFirebaseRepository aoFirebaseRepository;
    private final RelationshipRepository relationshipRepository;

    public AOFirebaseInteractorImpl(AOFirebaseRepository aoFirebaseRepository, RelationshipRepository relationshipRepository) {
        this.aoFirebaseRepository = aoFirebaseRepository;
        this.relationshipRepository = relationshipRepository;
    }

    @Override
    public Completable updatePushMsgDeviceToken(String token) {
        return aoFirebaseRepository.updatePushMsgDeviceToken(token);
    }

    @Override
    public Completable updateRelationship(String relId) {
        // A push with no relationship id completes at once without touching the repository, so
        // callers need not filter such messages out first.
        if (relId == null) {
            return Completable.complete();
        }
        return relationshipRepository.updateRelationship(relId);
    }
}
