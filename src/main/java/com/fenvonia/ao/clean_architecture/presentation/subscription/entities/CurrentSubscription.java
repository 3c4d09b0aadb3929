/*
 * Immutable holder of the user's current plan as the presenter passes it to
 * setCurrentSubscription: the level code and the store, both set once by the constructor and never
 * checked for null.
 */
package com.fenvonia.ao.clean_architecture.presentation.subscription.entities;

import com.fenvonia.ao.clean_architecture.presentation.subscription.PlatformIndType;

/**
 * The user's plan by level code, and where it was bought.
 */
public class CurrentSubscription {

    private final PlatformIndType platformInd;
    private final String subLevelCode;

    public CurrentSubscription(PlatformIndType platformInd, String subLevelCode) {
        this.platformInd = platformInd;
        this.subLevelCode = subLevelCode;
    }

    public PlatformIndType getPlatformInd() {
        return platformInd;
    }

    public String getSubLevelCode() {
        return subLevelCode;
    }
}
