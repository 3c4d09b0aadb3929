package com.fenvonia.ao.clean_architecture.presentation.auth.security_code.entities;

import java.io.Serializable;

// The temporary token and user name a login gets while its security code is not yet entered.
public class SecurityCodeTempCredentials implements Serializable {

    private final String token;
    private final String username;

    public SecurityCodeTempCredentials(String token, String username) {
        this.token = token;
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }
}
