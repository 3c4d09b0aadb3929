/*
 * Decides which sound a notification uses and whether it may play at all, as an immutable pair of
 * a URI and a flag. Four from factories accept a dashboard event, a notification channel type, a
 * one-letter type code plus sound-mode text, or a numeric sound id. Each maps its input to a raw
 * resource and, in most cases, to a user sound preference read through PreferencePrefs. When no
 * resource is chosen, resId stays -1 and the system default notification sound is used instead.
 */
package com.fenvonia.ao.clean_architecture.presentation.sound;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import com.fenvonia.ao.R;
import com.fenvonia.ao.pubnub.models.CallEvent;
import com.fenvonia.ao.pubnub.models.MsgEvent;
import com.fenvonia.ao.pubnub.models.PubnubDashboardEvent;
import com.fenvonia.ao.pubnub.models.VaultEvent;
import com.fenvonia.ao.pubnub.models.textchat.TChatEvent;
import com.fenvonia.ao.pubnub.models.textchat.TChatMessage;
import com.fenvonia.ao.utils.PreferencePrefs;
import com.fenvonia.ao.utils.notification.NotificationChannelType;

class SoundInfo {

    private final Uri uri;
    private final boolean canPlay;

    /**
     * Text-chat events pick a sound by whether the message carries files. Calls set no resource,
     * so they get the default notification sound, but they may always play. Any other event type
     * falls through with the default sound and canPlay false.
     */
    public static SoundInfo from(Context context, PubnubDashboardEvent event) {
        int resId = -1;
        Uri uri;
        boolean canPlay = false;

        if (event instanceof TChatEvent) {
            TChatMessage message = ((TChatEvent) event).message;

            // A null file list counts as no attachments, the same as an empty one.
            if (message.fileInfoList == null || message.fileInfoList.isEmpty()) {
                resId = R.raw.hey_pay_some_attention;
                canPlay = PreferencePrefs.getPreferenceSettingById("ao_settings_sound_tc_received");
            } else {
                resId = R.raw.hit1;
                canPlay = PreferencePrefs.getPreferenceSettingById("ao_settings_sound_file_received");
            }
        } else if (event instanceof MsgEvent) {
            resId = R.raw.arpeggio;
            canPlay = PreferencePrefs.getPreferenceSettingById("ao_settings_sound_email_received");
        } else if (event instanceof CallEvent) {
            // calls use the default notification sound
            canPlay = true;
        } else if (event instanceof VaultEvent) {
            resId = R.raw.hit1;
            canPlay = PreferencePrefs.getPreferenceSettingById("ao_settings_sound_file_received");
        }

        if (resId != -1) {
            uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
        } else {
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        return new SoundInfo(uri, canPlay);
    }

    /**
     * Follows the same mapping per channel. RECORDING, SMS and MISSED_CALL ignore preferences and
     * may always play, MISSED_CALL with the default sound. A constant with no case keeps -1 and
     * false.
     */
    public static SoundInfo from(Context context, NotificationChannelType type) {
        int resId = -1;
        Uri uri;
        boolean canPlay = false;

        switch (type) {
            case EMAIL:
                resId = R.raw.arpeggio;
                canPlay = PreferencePrefs.getPreferenceSettingById("ao_settings_sound_email_received");
                break;
            case RECORDING:
                resId = R.raw.arpeggio;
                canPlay = true;
                break;
            case TEXT_CHAT:
                resId = R.raw.hey_pay_some_attention;
                canPlay = PreferencePrefs.getPreferenceSettingById("ao_settings_sound_tc_received");
                break;
            case VAULT:
                resId = R.raw.hit1;
                canPlay = PreferencePrefs.getPreferenceSettingById("ao_settings_sound_file_received");
                break;
            case SMS:
                resId = R.raw.arpeggio;
                canPlay = true;
                break;
            case MISSED_CALL:
                canPlay = true;
                break;
            case FILE_UPLOAD:
                resId = R.raw.what_another;
                canPlay = PreferencePrefs.getPreferenceSettingById("ao_settings_sound_file_uploaded");
                break;
        }

        if (resId != -1) {
            uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
        } else {
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        return new SoundInfo(uri, canPlay);
    }

    /**
     * soundMode is matched by substring in a fixed order, so text containing two names takes the
     * first listed, all_eyes_on_me before arpeggio and so on; no match gives the default sound.
     * The type code alone decides canPlay: E, V and T read their preferences, C, R and S may
     * always play, and any other code never plays.
     */
    public static SoundInfo from(Context context, String type, String soundMode) {
        int resId = -1;
        Uri uri;
        boolean canPlay = true;

        if (soundMode.contains("all_eyes_on_me")) {
            resId = R.raw.all_eyes_on_me;
        } else if (soundMode.contains("arpeggio")) {
            resId = R.raw.arpeggio;
        } else if (soundMode.contains("hey_pay_some_attention")) {
            resId = R.raw.hey_pay_some_attention;
        } else if (soundMode.contains("hit1")) {
            resId = R.raw.hit1;
        } else if (soundMode.contains("takes_off")) {
            resId = R.raw.takes_off;
        } else if (soundMode.contains("what_another")) {
            resId = R.raw.what_another;
        }

        if (type.equals("E")) {
            canPlay = PreferencePrefs.getPreferenceSettingById("ao_settings_sound_email_received");
        } else if (type.equals("V")) {
            canPlay = PreferencePrefs.getPreferenceSettingById("ao_settings_sound_file_received");
        } else if (type.equals("T")) {
            canPlay = PreferencePrefs.getPreferenceSettingById("ao_settings_sound_tc_received");
        } else if (type.equals("C") || type.equals("R") || type.equals("S")) {
            canPlay = true;
        } else {
            canPlay = false;
        }

        if (resId != -1) {
            uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
        } else {
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        return new SoundInfo(uri, canPlay);
    }

    /**
     * Ids 200, 201 and 202 each map to one sound and one preference; any other id gives the
     * default sound with canPlay false.
     */
    public static SoundInfo from(Context context, int soundId) {
        int resId = -1;
        Uri uri;
        boolean canPlay = false;

        if (soundId == 200) {
            resId = R.raw.all_eyes_on_me;
            canPlay = PreferencePrefs.getPreferenceSettingById("ao_settings_sound_tc_sent");
        } else if (soundId == 201) {
            resId = R.raw.takes_off;
            canPlay = PreferencePrefs.getPreferenceSettingById("ao_settings_sound_email_sent");
        } else if (soundId == 202) {
            resId = R.raw.what_another;
            canPlay = PreferencePrefs.getPreferenceSettingById("ao_settings_sound_file_uploaded");
        }

        if (resId != -1) {
            uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
        } else {
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        return new SoundInfo(uri, canPlay);
    }

    /**
     * Private, so instances come only from the from factories.
     */
    private SoundInfo(Uri uri, boolean canPlay) {
        this.uri = uri;
        this.canPlay = canPlay;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean canPlay() {
        return canPlay;
    }
}
