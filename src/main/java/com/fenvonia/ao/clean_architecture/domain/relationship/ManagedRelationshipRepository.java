package com.fenvonia.ao.clean_architecture.domain.relationship;

public interface ManagedRelationshipRepository {
}
