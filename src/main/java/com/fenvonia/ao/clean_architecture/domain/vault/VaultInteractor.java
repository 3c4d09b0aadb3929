package com.fenvonia.ao.clean_architecture.domain.vault;

import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipInfo;

import io.reactivex.Single;

public interface VaultInteractor {

    Single<RelationshipInfo> getRelationshipInfo(String relId);
}
