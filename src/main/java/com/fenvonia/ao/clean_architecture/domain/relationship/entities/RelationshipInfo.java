/*
 * Holds one relationship as read from a repository: its id, name, type, active and default-client
 * flags, the user's status in it, a user count and its users. Every field is set once in the
 * constructor and only read afterwards.
 */
package com.fenvonia.ao.clean_architecture.domain.relationship.entities;

import java.util.List;

public class RelationshipInfo {

    private final String id;
    private final String displayName;
    private final String typeIdent;
    private final boolean active;
    private final String userStatusInRel;
    private final boolean defaultClient;
    /**
     * Stored as given; it is not derived from the size of users.
     */
    private final int userCount;
    /**
     * Kept as the list passed in, not a copy, so it is shared with whoever built it.
     */
    private final List<RelationshipUser> users;

    public RelationshipInfo(String id, String displayName, String typeIdent, boolean active, String userStatusInRel,
                            boolean defaultClient, int userCount, List<RelationshipUser> users) {
        this.id = id;
        this.displayName = displayName;
        this.typeIdent = typeIdent;
        this.active = active;
        this.userStatusInRel = userStatusInRel;
        this.defaultClient = defaultClient;
        this.userCount = userCount;
        this.users = users;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getTypeIdent() {
        return typeIdent;
    }

    public boolean isActive() {
        return active;
    }

    public String getUserStatusInRel() {
        return userStatusInRel;
    }

    public boolean isDefaultClient() {
        return defaultClient;
    }

    /**
     * Number of the other users in the relationship.
     */
    public int getUserCount() {
        return userCount;
    }

    public List<RelationshipUser> getUsers() {
        return users;
    }
}
