/*
 * A missing authorization, carrying the details text and the LogoutReason that goes with it.
 */
package com.fenvonia.ao.clean_architecture.domain.exceptions;

import com.fenvonia.ao.io.models.user.LogoutReason;

public class UserNotAuthorizedException extends DefaultException {

    private final LogoutReason reason;

    public UserNotAuthorizedException(String details, LogoutReason reason) {
        super(details);
        this.reason = reason;
    }

    public LogoutReason getReason() {
        return reason;
    }
}
