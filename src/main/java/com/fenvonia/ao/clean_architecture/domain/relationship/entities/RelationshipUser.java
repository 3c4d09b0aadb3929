/*
 * Pairs a member's username, which the managed-relationship interactor compares with the logged-in
 * one, with a personal name; both set once.
 */
package com.fenvonia.ao.clean_architecture.domain.relationship.entities;

public class RelationshipUser {

    private final String username;
    private final String personalName;

    public RelationshipUser(String username, String personalName) {
        this.username = username;
        this.personalName = personalName;
    }

    public String getUsername() {
        return username;
    }

    public String getPersonalName() {
        return personalName;
    }
}
