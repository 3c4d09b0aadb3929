package com.fenvonia.ao.clean_architecture.domain.firebase;

import io.reactivex.Completable;

public interface AOFirebaseInteractor {

    Completable updatePushMsgDeviceToken(String token);

    /**
     * Reloads one relationship from the server into the local store, after a push about it.
     */
    Completable updateRelationship(String relId);
}
