package com.amazon.device.iap.model;

/** Stand-in for the Amazon In-App Purchasing library (not served by Maven Central): the store user. */
public final class UserData {

    private final String userId;

    UserData(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
