/*
 * Holds intent action strings for real-time events and account changes; as interface fields they
 * are implicitly public static final constants.
 */
package com.fenvonia.ao.pubnub;

public interface PubnubActions {
    /**
     * Account, settings and subscription actions.
     */
    String ACTION_LOGOUT = "com.alwaysorg.ao.pubnub.LOG_OUT";
    String ACTION_UPDATE = "com.alwaysorg.ao.pubnub.UPDATE";
    String ACTION_APP_SETTINGS = "com.alwaysorg.ao.pubnub.APP_SETTINGS";
    String ACTION_ACCOUNT_MANAGE = "com.alwaysorg.ao.pubnub.ACCOUNT_MANAGE";
    String ACTION_SUBSCRIPTION = "com.alwaysorg.ao.pubnub.ACTION_SUBSCRIPTION";
    String ACTION_EMAIL_SIGNATURE = "com.alwaysorg.ao.pubnub.EMAIL_SIGNATURE";

    /**
     * Per-kind event actions.
     */
    String ACTION_CALL = "com.alwaysorg.ao.pubnub.CALL_EVENT";
    String ACTION_MESSAGE = "com.alwaysorg.ao.pubnub.MESSAGE_EVENT";
    String ACTION_CHAT_MESSAGE = "com.alwaysorg.ao.pubnub.CHAT_EVENT_MESSAGE";
    String ACTION_FILE = "com.alwaysorg.ao.pubnub.FILE_EVENT";
    String ACTION_VAULT = "com.alwaysorg.ao.pubnub.VAULT_EVENT";
    String ACTION_MEMO = "com.alwaysorg.ao.pubnub.MEMO_EVENT";
    String ACTION_E_SIGN = "com.alwaysorg.ao.pubnub.E_SIGN_EVENT";

    /**
     * Registration action, separate from the groups above.
     */
    String ACTION_REGISTRATION = "com.alwaysorg.ao.pubnub.ACTION_REGISTRATION";
}
