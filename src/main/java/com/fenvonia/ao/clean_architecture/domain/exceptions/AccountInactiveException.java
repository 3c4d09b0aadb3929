/*
 * Signals an inactive account, carrying the details text kept by DefaultException.
 */
package com.fenvonia.ao.clean_architecture.domain.exceptions;

public class AccountInactiveException extends DefaultException {

    public AccountInactiveException(String details) {
        super(details);
    }
}
