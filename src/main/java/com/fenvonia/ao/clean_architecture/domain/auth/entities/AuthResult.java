/*
 * Wraps the login event an authentication yields. The PIN interactor stores auth data only when
 * this event is non-null.
 */
package com.fenvonia.ao.clean_architecture.domain.auth.entities;

import com.fenvonia.ao.eventbus.userevents.UserLoginEvent;

public class AuthResult {

    private final UserLoginEvent compatUserLoginEvent;

    public AuthResult(UserLoginEvent compatUserLoginEvent) {
        this.compatUserLoginEvent = compatUserLoginEvent;
    }

    public UserLoginEvent getCompatUserLoginEvent() {
        return compatUserLoginEvent;
    }
}
