/*
 * Carries a list of relationship models; the constructor stores the given list, and the getter
 * hands back that same list object, so later changes to it show through.
 */
package com.fenvonia.ao.eventbus.relationshipevents;

import com.fenvonia.ao.io.models.relations.ApiRelationship;

import java.util.ArrayList;

public class ExitFromRelationshipEvent {

    private final ArrayList<ApiRelationship> relationList;

    public ExitFromRelationshipEvent(ArrayList<ApiRelationship> relationList) {
        this.relationList = relationList;
    }

    public ArrayList<ApiRelationship> getRelationList() {
        return relationList;
    }
}
