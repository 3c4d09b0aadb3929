/*
 * Unchecked base of the domain exceptions; its details text is also passed on as the exception
 * message.
 */
package com.fenvonia.ao.clean_architecture.domain.exceptions;

public class DefaultException extends RuntimeException {

    private final String details;

    public DefaultException(String details) {
        super(details);
        this.details = details;
    }

    public String getDetails() {
        return details;
    }
}
