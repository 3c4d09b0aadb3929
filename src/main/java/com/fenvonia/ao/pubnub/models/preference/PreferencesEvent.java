/*
 * Builds the app_settings message for the private channel; the constructor stamps the id with the
 * current time in milliseconds and keeps the given settings list itself, not a copy.
 */
package com.fenvonia.ao.pubnub.models.preference;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The synced settings, sent on the private channel so the user's other devices store them too.
 */
public class PreferencesEvent {

    public SettingsMessage message;
    public String sender;
    public String senderDN;
    public String relDN;

    public PreferencesEvent(String sender, String senderDN, String relDN, List<AppSetting> settings) {
        this.sender = sender;
        this.senderDN = senderDN;
        this.relDN = relDN;
        message = new SettingsMessage();
        message.id = System.currentTimeMillis();
        message.privateType = "app_settings";
        message.settings = settings;
    }

    public static class SettingsMessage {
        public long id;

        /**
         * Only the Gson name is given here, unlike PrivateTypeEvent, so a Jackson reader would
         * look for the key privateType.
         */
        @SerializedName("private-type")
        public String privateType;

        public List<AppSetting> settings;
    }
}
