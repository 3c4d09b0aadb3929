/*
 * Signals that a relationship could not be found, carrying a details text.
 */
package com.fenvonia.ao.clean_architecture.domain.exceptions;

public class RelationshipNotFoundException extends DefaultException {

    public RelationshipNotFoundException(String details) {
        super(details);
    }
}
