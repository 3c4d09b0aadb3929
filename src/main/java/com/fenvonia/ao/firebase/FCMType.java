package com.fenvonia.ao.firebase;

/**
 * Kinds of pushed events; the index (the order of NotificationChannelType) ends a notification id.
 */
public enum FCMType {
    TEXT_CHAT, RECORDING, EMAIL, SMS, UNKNOWN, VAULT, MISSED_CALL;

    public int getIndex() {
        return ordinal();
    }

    public int getValue() {
        return ordinal();
    }
}
