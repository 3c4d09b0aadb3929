package com.fenvonia.ao.clean_architecture.presentation.relationship.settings.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Who is in the relationship already, so the contact picker leaves them out.
 */
public class RelationshipUserExcludeInfo implements Serializable {

    private final ArrayList<String> excludedNames;

    public RelationshipUserExcludeInfo(ArrayList<String> excludedNames) {
        this.excludedNames = excludedNames;
    }

    public boolean isExcluded(String name) {
        return excludedNames.contains(name);
    }
}
