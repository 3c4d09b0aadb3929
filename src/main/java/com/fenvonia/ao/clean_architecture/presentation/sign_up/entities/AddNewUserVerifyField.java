package com.fenvonia.ao.clean_architecture.presentation.sign_up.entities;

/**
 * Sign-up fields the server can reject.
 */
public enum AddNewUserVerifyField {
    USER_NAME,
    PERSONAL_NAME,
    MOBILE_NUMBER,
    PASSWORD
}
