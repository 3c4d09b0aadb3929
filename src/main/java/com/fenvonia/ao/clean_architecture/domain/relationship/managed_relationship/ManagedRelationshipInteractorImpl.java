package com.fenvonia.ao.clean_architecture.domain.relationship.managed_relationship;

import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.domain.relationship.ManagedRelationshipRepository;

public class ManagedRelationshipInteractorImpl implements ManagedRelationshipInteractor {

    private final ManagedRelationshipRepository managedRelationshipRepository;
    private final AuthHolder authHolder;

    public ManagedRelationshipInteractorImpl(ManagedRelationshipRepository managedRelationshipRepository,
                                             AuthHolder authHolder) {
        this.managedRelationshipRepository = managedRelationshipRepository;
        this.authHolder = authHolder;
    }
}
