/*
 * A BaseRequestException subtype that carries only a message, so callers can catch it separately.
 */
package com.fenvonia.ao.io.rest.exception;

public class UrlNotFoundException extends BaseRequestException {

    public UrlNotFoundException(String message) {
        super(message);
    }
}
