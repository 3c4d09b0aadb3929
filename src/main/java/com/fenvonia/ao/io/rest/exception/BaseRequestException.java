package com.fenvonia.ao.io.rest.exception;

import java.io.IOException;

/**
 * A request that reached the server but did not succeed.
 */
public class BaseRequestException extends IOException {

    public BaseRequestException(String message) {
        super(message);
    }
}
