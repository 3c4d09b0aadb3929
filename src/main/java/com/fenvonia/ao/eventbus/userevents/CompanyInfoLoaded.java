/*
 * Wraps the UserLoginEvent that led to it in one final field.
 */
package com.fenvonia.ao.eventbus.userevents;

public class CompanyInfoLoaded {

    public final UserLoginEvent userLoginEvent;

    public CompanyInfoLoaded(UserLoginEvent userLoginEvent) {
        this.userLoginEvent = userLoginEvent;
    }
}
