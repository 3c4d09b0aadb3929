package com.fenvonia.ao.clean_architecture.data.relationship.managed_relationship;

public class ManagedRelationshipEntityMapper {
}
