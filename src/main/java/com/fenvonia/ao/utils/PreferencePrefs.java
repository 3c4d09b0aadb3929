package com.fenvonia.ao.utils;

import android.content.SharedPreferences;

import com.fenvonia.ao.io.models.user.AppSettings;
import com.fenvonia.ao.utils.filters.FiltersStateManager;

/**
 * Class helper to save/get/update the preference settings in preference prefs
 */
public class PreferencePrefs extends PrefsUtils {

    /** the user preference key for date format */
    public static final String PREFERENCE_KEY_DATE_FORMAT = "ao_settings_date_format";
    
    /** the user preference key to use preventing device auto lock */
    public static final String PREFERENCE_KEY_PREVENT_AUTO_LOCK = "ao_settings_prevent_auto_lock";


    /** the user preference key for video on */
    public static final String PREFERENCE_KEY_VIDEO_ON = "ao_settings_video_on";

    /** the user preference key for presence updates */
    public static final String PREFERENCE_KEY_PRESENCE_UPDATES = "ao_settings_presence_updates";

    /** the user preference key for sam incoming */
    public static final String PREFERENCE_KEY_SAM_IN = "ao_settings_sam_in";

    /** the user preference key for sam outgoing */
    public static final String PREFERENCE_KEY_SAM_OUT = "ao_settings_sam_out";

    /** the user preference key for sms incoming */
    public static final String PREFERENCE_KEY_SMS_IN = "ao_settings_sms_in";

    /** the user preference key for mr incoming */
    public static final String PREFERENCE_KEY_MR_IN = "ao_settings_mr_in";

    /** the user preference key for mr outgoing */
    public static final String PREFERENCE_KEY_MR_OUT = "ao_settings_mr_out";

    /** the user preference key for vault */
    public static final String PREFERENCE_KEY_VAULT = "ao_settings_vault";

    /** the user preference key for sup incoming */
    public static final String PREFERENCE_KEY_SUP_IN = "ao_settings_sup_in";

    /** the user preference key for sup outgoing */
    public static final String PREFERENCE_KEY_SUP_OUT = "ao_settings_sup_out";

    /** the user preference key for the send with prompt key */
    public static final String PREFERENCE_KEY_SEND_PROMPT = "ao_settings_send_prompt";

    /** the user preference key for the message copy */
    public static final String PREFERENCE_KEY_MSG_COPY = "ao_settings_msg_copy";
		
    /** the user preference key for sound text chat sent*/
	public static final String PREFERENCE_KEY_SOUND_CHAT_SENT = "ao_settings_sound_tc_sent";
	
	/** the user preference key for sound text chat received*/
	public static final String PREFERENCE_KEY_SOUND_CHAT_RECEIVED = "ao_settings_sound_tc_received";
	
	/** the user preference key for sound email sent*/
	public static final String PREFERENCE_KEY_SOUND_EMAIL_SENT = "ao_settings_sound_email_sent";
	
	/** the user preference key for sound email received*/
	public static final String PREFERENCE_KEY_SOUND_EMAIL_RECEIVED = "ao_settings_sound_email_received";
	
	/** the user preference key for sound file uploaded*/
	public static final String PREFERENCE_KEY_SOUND_FILE_UPLOADED = "ao_settings_sound_file_uploaded";
	
	/** the user preference key for sound file received*/
	public static final String PREFERENCE_KEY_SOUND_FILE_RECEIVED = "ao_settings_sound_file_received";
	
	/** the user preference key for biometric authentication */
	public static final String PREFERENCE_KEY_BIOMETRIC_AUTHENTICATION = "ao_settings_biometric_authentication";

	/** the default value to use for any preference setting by default */
	private static final boolean DEFAULT_PREFERENCE_SETTING_VALUE = true;

    /**
     * Set stored preference settings from the given settings data
     * @param settings the settings data to use
     */
    public static void setPreferenceSettings(AppSettings settings) {
        // A null settings object leaves every stored preference unchanged, and the filter state is
        // not touched either.
        if(settings == null) {
            return;
        }
        savePreferenceSettingById(PREFERENCE_KEY_DATE_FORMAT, settings.preferenceDateFormat);
        savePreferenceSettingById(PREFERENCE_KEY_VIDEO_ON, settings.preferenceVideoOn);
        savePreferenceSettingById(PREFERENCE_KEY_PRESENCE_UPDATES, settings.preferencePresenceUpdates);
        savePreferenceSettingById(PREFERENCE_KEY_SAM_IN, settings.preferenceSamIn);
        savePreferenceSettingById(PREFERENCE_KEY_SAM_OUT, settings.preferenceSamOut);
        savePreferenceSettingById(PREFERENCE_KEY_SMS_IN, settings.preferenceSmsIn);
        savePreferenceSettingById(PREFERENCE_KEY_MR_IN, settings.preferenceMrIn);
        savePreferenceSettingById(PREFERENCE_KEY_MR_OUT, settings.preferenceMrOut);
        // The vault value arrives as a string. Only "A" or "true", in any case, stores true; any
        // other text stores false. When it is null, the previously stored value is kept.
        if(settings.preferenceVault != null) {
            savePreferenceSettingById(PREFERENCE_KEY_VAULT, settings.preferenceVault.equalsIgnoreCase("A") || settings.preferenceVault.equalsIgnoreCase("true"));
        }
        // This reads the value back rather than using the incoming one, so a null vault value
        // still drives the filter from whatever was stored before, or true if nothing was. It must
        // stay after the save above. apply() updates the in-memory map at once, so this read
        // already sees the new value.
        FiltersStateManager.getInstance().showFileAccessTotal(getPreferenceSettingById(PREFERENCE_KEY_VAULT));
        savePreferenceSettingById(PREFERENCE_KEY_SUP_IN, settings.preferenceSupIn);
        savePreferenceSettingById(PREFERENCE_KEY_SUP_OUT, settings.preferenceSupOut);
        savePreferenceSettingById(PREFERENCE_KEY_SEND_PROMPT, settings.preferenceSendPrompt);
        savePreferenceSettingById(PREFERENCE_KEY_MSG_COPY, settings.preferenceMsgCopy);

        savePreferenceSettingById(PREFERENCE_KEY_SOUND_CHAT_SENT, settings.preferenceSoundChatSent);
        savePreferenceSettingById(PREFERENCE_KEY_SOUND_CHAT_RECEIVED, settings.preferenceSoundChatReceived);
        savePreferenceSettingById(PREFERENCE_KEY_SOUND_EMAIL_SENT, settings.preferenceSoundEmailSent);
        savePreferenceSettingById(PREFERENCE_KEY_SOUND_EMAIL_RECEIVED, settings.preferenceSoundEmailReceived);
        savePreferenceSettingById(PREFERENCE_KEY_SOUND_FILE_UPLOADED, settings.preferenceSoundFileUploaded);
        savePreferenceSettingById(PREFERENCE_KEY_SOUND_FILE_RECEIVED, settings.preferenceSoundFileReceived);
    }

    /**
     * Get setting for the given preference id
     * @param preferenceId the preference id to use
     * @return the stored setting, or true if none is stored
     */
    public static boolean getPreferenceSettingById(String preferenceId) {
        // A key that was never saved reads as true. Every setting, including prevent auto lock,
        // therefore counts as enabled until something writes it.
        return getPrefs().getBoolean(preferenceId, DEFAULT_PREFERENCE_SETTING_VALUE);
    }

    /**
     * Save setting for the given preference id
     * @param preferenceId the preference id to use
     * @param enabledSetting the setting to store
     */
    public static void savePreferenceSettingById(String preferenceId, boolean enabledSetting) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(preferenceId, enabledSetting);
        // apply() returns at once and writes to disk in the background, so no success or failure
        // is reported here.
        editor.apply();
    }

    /**
     * Set the prevent auto lock preference to false
     */
    public static void setDefaultPreferenceValuePreventAutoLock(){
        // setPreferenceSettings never writes this key. Without this call it reads as true through
        // the shared default.
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(PREFERENCE_KEY_PREVENT_AUTO_LOCK, false);
        editor.apply();
    }
}
