/*
 * Receives the new info of a relationship each time RelationshipInfoObservable announces a change.
 */
package com.fenvonia.ao.clean_architecture.presentation.relationship;

import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipInfo;

public interface RelationshipInfoObserver {

    void onRelationshipInfoChanged(RelationshipInfo relationshipInfo);
}
