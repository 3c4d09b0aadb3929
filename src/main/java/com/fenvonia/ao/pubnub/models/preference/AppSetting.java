package com.fenvonia.ao.pubnub.models.preference;

/**
 * One synced app setting: its preference key and whether it is on.
 */
public class AppSetting {

    public final String id;
    public final boolean value;

    public AppSetting(String id, boolean value) {
        this.id = id;
        this.value = value;
    }
}
