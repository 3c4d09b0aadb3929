/*
 * A BaseRequestException subtype that carries only a message, so callers can catch it separately.
 */
package com.fenvonia.ao.io.rest.exception;

public class CancelRequestException extends BaseRequestException {

    public CancelRequestException(String message) {
        super(message);
    }
}
