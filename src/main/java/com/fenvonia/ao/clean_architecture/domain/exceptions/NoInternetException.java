/*
 * Signals missing connectivity, with the details text kept by DefaultException.
 */
package com.fenvonia.ao.clean_architecture.domain.exceptions;

public class NoInternetException extends DefaultException {

    public NoInternetException(String details) {
        super(details);
    }
}
