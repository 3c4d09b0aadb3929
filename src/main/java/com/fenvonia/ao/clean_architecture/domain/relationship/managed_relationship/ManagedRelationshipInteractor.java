package com.fenvonia.ao.clean_architecture.domain.relationship.managed_relationship;

public interface ManagedRelationshipInteractor {
}
