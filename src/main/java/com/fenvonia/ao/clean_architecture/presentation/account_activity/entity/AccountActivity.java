/*
 * Immutable pair of one page of activity rows and the current IP address, the two values that
 * showActivityList and the adapter take together.
 */
package com.fenvonia.ao.clean_architecture.presentation.account_activity.entity;

import java.util.List;

public class AccountActivity {

    private final List<AccountActivityItem> activities;
    private final String currentIPAddress;

    public AccountActivity(List<AccountActivityItem> activities, String currentIPAddress) {
        this.activities = activities;
        this.currentIPAddress = currentIPAddress;
    }

    public List<AccountActivityItem> getActivities() {
        return activities;
    }

    public String getCurrentIPAddress() {
        return currentIPAddress;
    }
}
