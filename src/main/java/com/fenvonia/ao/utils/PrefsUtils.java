/*
 * Reads and writes named session, server, account, relationship, link and refresh values in one
 * private shared preferences file, reached through a static Context set once by init. Each getter
 * reads with a fixed default when its key is absent, and each setter writes with apply, so no
 * value is held in fields here except the Context. A getter and its setter pair only through the
 * same key string; a typo in either reads the default without any error. NotificationPrefs reads
 * this same file through getPrefs, while PublicPrefsUtils borrows sContext to open a separate
 * file.
 */
package com.fenvonia.ao.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings and session values kept in the app's shared preferences. init must run first, from the Application.
 */
public class PrefsUtils {

    /**
     * Package-visible so classes in this package can open the same file; values already saved
     * under this name would no longer be read if it changed.
     */
    static final String PREFS_NAME = "ao_prefs";

    /**
     * Null until init runs, so any accessor called earlier throws NullPointerException.
     */
    static Context sContext;

    public static void init(Context context) {
        // The application context lives as long as the process, so holding it statically does not
        // keep an Activity alive.
        sContext = context.getApplicationContext();
    }

    public static SharedPreferences getPrefs() {
        // The platform caches one SharedPreferences object per file name, so opening it on every
        // access reuses the same instance.
        return sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Shared by every string getter; the default applies only when the key is missing, not when a
     * stored value is empty.
     */
    private static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    private static String getString(String key) {
        // Absent keys read as null.
        return getString(key, null);
    }

    private static void put(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value; a null value removes the key, and the getter then
        // returns its default.
        getPrefs().edit().putString(key, value).apply();
    }

    private static boolean getBoolean(String key) {
        // Absent keys read as false, so every boolean flag here starts off.
        return getPrefs().getBoolean(key, false);
    }

    private static void put(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    private static void put(String key, long value) {
        // Stored as a long; reading such a key back with getInt or getString throws
        // ClassCastException, so getters must match the type written.
        getPrefs().edit().putLong(key, value).apply();
    }

    // written by the request layer (AuthHolder, AOService)
    public static void setSystemUserName(String value) { put("system_user_name", value); }
    /**
     * Read back by IOUtils.authParams, so preview URLs carry whatever token was last stored here.
     */
    public static void setUserAuthToken(String value) { put("user_auth_token", value); }
    public static void setUserPersonalName(String value) { put("user_personal_name", value); }
    public static void setCompanyIdent(String value) { put("company_ident", value); }
    /**
     * Stored as a boolean and read by getAppRequirePin with a false default.
     */
    public static void setAppRequirePin(boolean value) { put("app_require_pin", value); }
    public static void setSoloRelId(String value) { put("solo_rel_id", value); }
    /**
     * Stored as a string; getAccountActive returns null until this is set.
     */
    public static void setAccountActive(String value) { put("account_active", value); }
    public static void setRegistrationLevelCode(String value) { put("registration_level_code", value); }
    public static void setApiBaseDeployUrl(String value) { put("api_base_deploy_url", value); }
    public static void setApiCustomerPhpUrl(String value) { put("api_customer_php_url", value); }
    public static void setPubnubKeys(String subscribeKey, String publishKey, String cipherKey) {
        // All three keys go through one editor and one apply, so they are saved together.
        getPrefs().edit().putString("pubnub_subscribe_key", subscribeKey).putString("pubnub_publish_key", publishKey)
                .putString("pubnub_cipher_key", cipherKey).apply();
    }

    // session
    public static String getSystemUserName() { return getString("system_user_name"); }
    public static String getUserAuthToken() { return getString("user_auth_token"); }
    public static String getUserPersonalName() { return getString("user_personal_name"); }
    public static String getCompanyIdent() { return getString("company_ident"); }
    public static String getSoloRelId() { return getString("solo_rel_id"); }
    public static String getCompanyType() { return getString("company_type"); }
    public static void setCompanyType(String value) { put("company_type", value); }
    public static String getLoginUserName() { return getString("login_user_name"); }
    public static void setLoginUserName(String value) { put("login_user_name", value); }
    public static String getUserLoginJson() { return getString("user_login_json"); }
    public static void setUserLoginJson(String value) { put("user_login_json", value); }
    /**
     * False until setUserFinishedLoginFlow(true) is called.
     */
    public static boolean getUserFinishedLoginFlow() { return getBoolean("user_finished_login_flow"); }
    public static void setUserFinishedLoginFlow(boolean value) { put("user_finished_login_flow", value); }
    public static boolean getAppRequirePin() { return getBoolean("app_require_pin"); }
    /**
     * Defaults to 60; no setter in this class writes this key.
     */
    public static int getAppPinCodeMinutesToReset() { return getPrefs().getInt("app_pin_code_minutes_to_reset", 60); }
    public static boolean getPinAfter401ShouldBeConfirmed() { return getBoolean("pin_after_401_should_be_confirmed"); }
    public static void setPinAfter401ShouldBeConfirmed(boolean value) { put("pin_after_401_should_be_confirmed", value); }
    public static boolean getPinCodeSet() { return getBoolean("pin_code_set"); }
    public static void setPinCodeSet(boolean value) { put("pin_code_set", value); }
    /**
     * 0 when never set.
     */
    public static long getAppWentInBgTimestamp() { return getPrefs().getLong("app_went_in_bg_timestamp", 0); }
    public static void setAppWentInBgTimestamp(long value) { put("app_went_in_bg_timestamp", value); }

    // server endpoints
    public static String getApiBaseDeployUrl() { return getString("api_base_deploy_url"); }
    /**
     * Server endpoint getters return null until the matching setter has stored a value.
     */
    public static String getApiCustomerPhpUrl() { return getString("api_customer_php_url"); }
    public static String getPubnubSubscribeKey() { return getString("pubnub_subscribe_key"); }
    public static String getPubnubPublishKey() { return getString("pubnub_publish_key"); }
    public static String getPubnubCipherKey() { return getString("pubnub_cipher_key"); }
    /** PubNub host[:port] to use instead of the SDK's own; unset means the SDK's. */
    public static String getPubnubOrigin() { return getString("pubnub_origin"); }
    /**
     * Passing null removes the key, so getPubnubOrigin returns null again.
     */
    public static void setPubnubOrigin(String value) { put("pubnub_origin", value); }
    /**
     * 0 when no event id has been stored.
     */
    public static long getPubNubLastCreatedEventId() { return getPrefs().getLong("pubnub_last_created_event_id", 0); }
    public static void setPubNubLastCreatedEventId(long value) { put("pubnub_last_created_event_id", value); }

    // account flags
    public static String getAccountActive() { return getString("account_active"); }
    /**
     * String flags in this group default to "N" when absent, not to null.
     */
    public static String getInviteCaptureMobile() { return getString("invite_capture_mobile", "N"); }
    public static void setInviteCaptureMobile(String value) { put("invite_capture_mobile", value); }
    /**
     * An empty string, not null, when never set; setRegistrationLevelCode writes the same key.
     */
    public static String getRegistrationLevelCode() { return getString("registration_level_code", ""); }
    public static String getRegistrationSkipCreditCardCheckFlag() { return getString("registration_skip_cc_check_flag", "N"); }
    public static void setRegistrationSkipCreditCardCheckFlag(String value) { put("registration_skip_cc_check_flag", value); }
    /**
     * No default here, so null until set.
     */
    public static String getRegistrationFee() { return getString("registration_fee"); }
    public static void setRegistrationFee(String value) { put("registration_fee", value); }
    public static String getShowPresenceFlag() { return getString("show_presence_flag", "N"); }
    public static void setShowPresenceFlag(String value) { put("show_presence_flag", value); }
    public static String getShowPresenceIndicatorFlag() { return getString("show_presence_indicator_flag", "N"); }
    public static void setShowPresenceIndicatorFlag(String value) { put("show_presence_indicator_flag", value); }
    public static String getShowNonTrustFwdCtrl() { return getString("show_non_trust_fwd_ctrl", "N"); }
    public static void setShowNonTrustFwdCtrl(String value) { put("show_non_trust_fwd_ctrl", value); }
    public static String getShowTrustFwdCtrl() { return getString("show_trust_fwd_ctrl", "N"); }
    public static void setShowTrustFwdCtrl(String value) { put("show_trust_fwd_ctrl", value); }
    public static String getInternalOnlyFlag() { return getString("internal_only_flag", "N"); }
    public static void setInternalOnlyFlag(String value) { put("internal_only_flag", value); }
    public static String getTrustedDomainFwdInd() { return getString("trusted_domain_fwd_ind", "N"); }
    public static void setTrustedDomainFwdInd(String value) { put("trusted_domain_fwd_ind", value); }
    public static String getSignatureHtml() { return getString("signature_html"); }
    public static void setSignatureHtml(String value) { put("signature_html", value); }
    /**
     * These limits default to 25, 100 and 10; this class has no setters for their keys.
     */
    public static int getFileSizeLimitMb() { return getPrefs().getInt("file_size_limit_mb", 25); }
    public static int getTotalSizeLimit() { return getPrefs().getInt("total_size_limit_mb", 100); }
    public static int getNumberOfSFilesLimit() { return getPrefs().getInt("number_of_files_limit", 10); }

    // picked relationship
    public static String getPickedRelationshipId() { return getString("picked_relationship_id"); }
    public static void setPickedRelationshipId(String value) { put("picked_relationship_id", value); }
    public static String getPickedRelationshipName() { return getString("picked_relationship_name"); }
    public static void setPickedRelationshipName(String value) { put("picked_relationship_name", value); }
    public static String getPickedRelationshipType() { return getString("picked_relationship_type"); }
    public static void setPickedRelationshipType(String value) { put("picked_relationship_type", value); }
    /**
     * Write-only in this class: none of the notification, teams, clients or colleagues keys is
     * read here.
     */
    public static void setPickedRelationshipNotificationId(String value) { put("picked_relationship_notification_id", value); }
    public static void setPickedRelationshipNotificationName(String value) { put("picked_relationship_notification_name", value); }
    public static void setPickedRelationshipTeamsId(String value) { put("picked_relationship_teams_id", value); }
    public static void setPickedRelationshipTeamsName(String value) { put("picked_relationship_teams_name", value); }
    public static void setPickedRelationshipClientsId(String value) { put("picked_relationship_clients_id", value); }
    public static void setPickedRelationshipClientsName(String value) { put("picked_relationship_clients_name", value); }
    public static void setPickedRelationshipColleaguesId(String value) { put("picked_relationship_colleagues_id", value); }
    public static void setPickedRelationshipColleaguesName(String value) { put("picked_relationship_colleagues_name", value); }
    public static String getNotificationRelId() { return getString("notification_rel_id"); }
    /**
     * NotificationPostClickActionManager stores the relationship id of a tapped notification here
     * before starting the next screen.
     */
    public static void setNotificationRelId(String value) { put("notification_rel_id", value); }
    public static boolean isDeleteRelationshipStarted() { return getBoolean("delete_relationship_started"); }
    public static void setDeleteRelationshipStarted(boolean value) { put("delete_relationship_started", value); }

    // links
    public static String getPromoCode() { return getString("promo_code"); }
    public static void setPromoCode(String value) { put("promo_code", value); }
    public static String getNewPromoCode() { return getString("new_promo_code"); }
    public static void setNewPromoCode(String value) { put("new_promo_code", value); }
    /**
     * Setter only; no getter in this class reads this key.
     */
    public static void setCallCompanyPreloadFromSplash(boolean value) { put("call_company_preload_from_splash", value); }
    /**
     * Reset code and company are stored as separate keys, each null until set.
     */
    public static String getResetPasswordCode() { return getString("reset_password_code"); }
    public static void setResetPasswordCode(String value) { put("reset_password_code", value); }
    public static String getResetPasswordCompany() { return getString("reset_password_company"); }
    public static void setResetPasswordCompany(String value) { put("reset_password_company", value); }
    /**
     * The three teleport values are independent keys, null until set; nothing here clears them
     * together.
     */
    public static String getTeleportLinkHostUrl() { return getString("teleport_link_host_url"); }
    public static void setTeleportLinkHostUrl(String value) { put("teleport_link_host_url", value); }
    public static String getTeleportRelationId() { return getString("teleport_relation_id"); }
    public static void setTeleportRelationId(String value) { put("teleport_relation_id", value); }
    public static String getTeleportTargetInd() { return getString("teleport_target_ind"); }
    public static void setTeleportTargetInd(String value) { put("teleport_target_ind", value); }

    // refresh flags
    public static boolean needUpdateAccountManage() { return getBoolean("need_update_account_manage"); }
    public static void setNeedUpdateAccountManage(boolean value) { put("need_update_account_manage", value); }
    public static boolean needUpdateDashboard() { return getBoolean("need_update_dashboard"); }
    public static void setNeedUpdateDashboard(boolean value) { put("need_update_dashboard", value); }
    public static boolean needUpdateContactDashboard() { return getBoolean("need_update_contact_dashboard"); }
    public static void setNeedUpdateContactDashboard(boolean value) { put("need_update_contact_dashboard", value); }
    public static boolean needUpdateDashboardWhenOpen() { return getBoolean("need_update_dashboard_when_open"); }
    public static void setNeedUpdateDashboardWhenOpen(boolean value) { put("need_update_dashboard_when_open", value); }
    /**
     * Same false default as the other refresh flags.
     */
    public static boolean converseHistoryLoadLessThen10Percent() { return getBoolean("converse_history_load_less_then_10_percent"); }
    public static void setConverseHistoryLoadLessThen10Percent(boolean value) { put("converse_history_load_less_then_10_percent", value); }
    /**
     * Read-only here: this class has no setter for the key, so it stays false unless another
     * writer stores it.
     */
    public static boolean isInitialSetupProgressShown() { return getBoolean("initial_setup_progress_shown"); }
}
