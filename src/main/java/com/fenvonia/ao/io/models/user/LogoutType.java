package com.fenvonia.ao.io.models.user;

/**
 * How a sign-out is done; S signs the user out on every other device.
 */
public enum LogoutType {
    S
}
