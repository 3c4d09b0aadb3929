/*
 * Adds the id of the relationship involved, as a public final field.
 */
package com.fenvonia.ao.io.rest.exception;

public class UserRemovedFromRelationException extends BaseRequestException {

    public final String relId;

    public UserRemovedFromRelationException(String message, String relId) {
        super(message);
        this.relId = relId;
    }
}
