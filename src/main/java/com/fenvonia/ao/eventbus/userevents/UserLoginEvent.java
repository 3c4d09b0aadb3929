/*
 * Holds the result of a login: system user name, auth token and terms id, all fixed at
 * construction and read through getters. It implements Serializable, so the whole object can go
 * wherever a serialized value is needed.
 */
package com.fenvonia.ao.eventbus.userevents;

import android.text.TextUtils;

import java.io.Serializable;

public class UserLoginEvent implements Serializable {

    private final String systemUserName;
    private final String authToken;
    // Id of the terms the user still has to accept; empty when none are pending.
    private final String termsId;

    public UserLoginEvent(String systemUserName, String authToken, String termsId) {
        this.systemUserName = systemUserName;
        this.authToken = authToken;
        this.termsId = termsId;
    }

    public String getSystemUserName() {
        return systemUserName;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getTermsId() {
        return termsId;
    }

    /**
     * True only when termsId is neither null nor empty, since TextUtils.isEmpty treats both alike;
     * null or "" gives false.
     */
    public boolean shouldAcceptTermsAndConditions() {
        return !TextUtils.isEmpty(termsId);
    }
}
