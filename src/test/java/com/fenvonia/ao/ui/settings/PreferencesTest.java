/*
 * Opens the preferences screen and checks where each kind of switch lands. A synced switch is sent
 * to the server inside the user's AppSettings object, together with the other synced values. A
 * device-only switch is kept in local preferences and applied to the window. A sound row hands off
 * to the system settings screen for its notification channel.
 */
package com.fenvonia.ao.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.CompoundButton;

import com.fenvonia.ao.R;
import com.fenvonia.ao.utils.PreferencePrefs;
import com.fenvonia.ao.utils.notification.NotificationChannelType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Job 40: synced switches go to the server, device-only ones stay here, sound rows open their notification channel. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PreferencesTest extends SettingsTestBase {

    @Test
    public void switchesAreStoredWhereTheyBelong() {
        Activity preferences = openSettingsRow(R.id.tv_settings_preferences);
        CompoundButton dateFormat = preferences.findViewById(R.id.sw_pref_ao_settings_date_format);
        // One step lets the screen bind its loaded values, so the date-format switch is read after
        // binding and is expected to start off.
        mHost.step();
        assertFalse(dateFormat.isChecked());

        tap(preferences.findViewById(R.id.sw_pref_ao_settings_date_format));
        // Polled because the change is sent asynchronously; the flag in the server's AppSettings
        // turns true once the save lands.
        assertTrue(mHost.runUntil(() -> alice().path("AppSettings").path("preferenceDateFormat").asBoolean(), 10000));
        // The user's other synced settings go with the change as they are.
        assertTrue(alice().path("AppSettings").path("preferenceSoundChatSent").asBoolean());
        assertTrue(alice().path("AppSettings").path("preferencePresenceUpdates").asBoolean());

        CompoundButton autoLock = preferences.findViewById(R.id.sw_pref_ao_settings_prevent_auto_lock);
        // The expected value is the opposite of what the switch showed before the tap, so the
        // check holds whichever state the device starts in.
        boolean lock = !autoLock.isChecked();
        tap(preferences.findViewById(R.id.sw_pref_ao_settings_prevent_auto_lock));
        mHost.runUntil(() -> false, 1000);
        assertEquals(lock, PreferencePrefs.getPreferenceSettingById(PreferencePrefs.PREFERENCE_KEY_PREVENT_AUTO_LOCK));
        // The keep-screen-on bit, masked out of the window flags, must follow the stored
        // preference.
        assertEquals(lock, (preferences.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // No key for this setting may appear in the server's AppSettings, which shows it was never
        // synced.
        assertFalse(alice().path("AppSettings").has("preferencePreventAutoLock"));

        tap(preferences.findViewById(R.id.cl_sound_chat_received));
        // Robolectric records the started intent instead of opening system settings. Its channel
        // id must be the text-chat channel's, and that channel must already exist in the
        // notification manager.
        Intent channel = shadowOf(mHost.app).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, channel.getAction());
        String id = channel.getStringExtra(Settings.EXTRA_CHANNEL_ID);
        assertEquals(NotificationChannelType.TEXT_CHAT.getChannelId(), id);
        assertNotNull(mHost.app.getSystemService(NotificationManager.class).getNotificationChannel(id));
    }
}
