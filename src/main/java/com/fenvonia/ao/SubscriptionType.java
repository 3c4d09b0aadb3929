package com.fenvonia.ao;

/**
 * Subscription plans of a personal account; the level code is the one the server and the stores use.
 */
public enum SubscriptionType {
    FREE("F"),
    STANDARD("S"),
    SUPER("U"),
    PRO("P");

    private final String levelCode;

    SubscriptionType(String levelCode) {
        this.levelCode = levelCode;
    }

    public String getLevelCode() {
        return levelCode;
    }
}
