/*
 * Immutable pair of a relationship id and display name, built by QuickEmailMapper from provider
 * rows or a quick email response.
 */
package com.fenvonia.ao.clean_architecture.data.quick_email.entities;

public class RelationItem {

    private final String id;
    private final String displayName;

    public RelationItem(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
