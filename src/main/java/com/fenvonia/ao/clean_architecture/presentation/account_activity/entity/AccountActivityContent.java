/*
 * Value object with only getters. The adapter reads the access description, access time, country
 * name, IP address, user agent and the still-logged-in flag, and leaves lastUsedDateUTC,
 * countryISOCode and activityInd unused.
 */
package com.fenvonia.ao.clean_architecture.presentation.account_activity.entity;

/**
 * One login or access of the account: when, from where and with what, and whether it is still logged in.
 */
public class AccountActivityContent implements AccountActivityItem {

    private final String accessDesc;
    /**
     * Passed to DateTimeFormatter.formatTimeDateString for the row title.
     */
    private final long accessTimeUTC;
    private final long lastUsedDateUTC;
    private final String countryISOCode;
    /**
     * May be null; the adapter then omits the country and its comma.
     */
    private final String countryName;
    private final String ipAddress;
    /**
     * May be null; the adapter then leaves the second details line empty.
     */
    private final String userAgent;
    private final String activityInd;
    /**
     * In the adapter this flag decides the badge text ahead of an IP match.
     */
    private final boolean stillLoggedIn;

    public AccountActivityContent(String accessDesc, long accessTimeUTC, long lastUsedDateUTC, String countryISOCode,
                                  String countryName, String ipAddress, String userAgent, String activityInd,
                                  boolean stillLoggedIn) {
        this.accessDesc = accessDesc;
        this.accessTimeUTC = accessTimeUTC;
        this.lastUsedDateUTC = lastUsedDateUTC;
        this.countryISOCode = countryISOCode;
        this.countryName = countryName;
        this.ipAddress = ipAddress;
        this.userAgent = userAgent;
        this.activityInd = activityInd;
        this.stillLoggedIn = stillLoggedIn;
    }

    public String getAccessDesc() {
        return accessDesc;
    }

    public long getAccessTimeUTC() {
        return accessTimeUTC;
    }

    public long getLastUsedDateUTC() {
        return lastUsedDateUTC;
    }

    public String getCountryISOCode() {
        return countryISOCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getActivityInd() {
        return activityInd;
    }

    public boolean isStillLoggedIn() {
        return stillLoggedIn;
    }
}
