/*
 * The user was removed from a relationship; that relationship's id is exposed as a public final
 * field.
 */
package com.fenvonia.ao.clean_architecture.domain.exceptions;

public class UserRemovedFromRelationException extends DefaultException {

    public final String relId;

    public UserRemovedFromRelationException(String details, String relId) {
        super(details);
        this.relId = relId;
    }
}
