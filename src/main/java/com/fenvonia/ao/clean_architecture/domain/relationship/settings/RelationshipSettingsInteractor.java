package com.fenvonia.ao.clean_architecture.domain.relationship.settings;

import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipInfo;

import io.reactivex.Completable;
import io.reactivex.Single;

public interface RelationshipSettingsInteractor {

    Single<RelationshipInfo> getRelationshipInfo(String relId);

    /**
     * Reloads the relationship from the server, then emits it as stored.
     */
    Single<RelationshipInfo> refreshRelationshipInfo(String relId);

    Completable saveSettings(String relId, String displayName, boolean isDefaultClient);
}
