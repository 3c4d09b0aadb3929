package com.fenvonia.ao.clean_architecture.presentation.auth.security_code.entities;

/**
 * Account fields whose change is confirmed with a security code.
 */
public enum UserEditVerifyField {
    EMAIL,
    MOBILE,
    SECOND_EMAIL
}
