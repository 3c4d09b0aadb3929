/*
 * Sets a colour in the company theme on the server before login, then walks the same path to
 * settings as the shared base does, step by step. It checks that a settings row's text takes that
 * colour.
 */
package com.fenvonia.ao.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenvonia.ao.R;
import com.fenvonia.ao.ui.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Job 47: the company's theme is loaded at login and the screens take its colours. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ThemeTest extends SettingsTestBase {

    @Test
    public void companyColoursReachTheScreens() {
        ((ObjectNode) mHost.server.store().company().get("Theme")).put("color", "#7b1fa2");
        Activity main = mHost.loginToMain();

        tap(((android.view.ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(2));
        mHost.step();
        tap(main.findViewById(R.id.iv_dashboard_action_settings));
        Activity settings = newTop(main);
        assertTrue(settings instanceof SettingsActivity);
        TextView row = settings.findViewById(R.id.tv_settings_my_account);
        // Color.parseColor turns the hex string into the same packed int that getCurrentTextColor
        // returns, so the two compare directly.
        assertEquals(Color.parseColor("#7b1fa2"), row.getCurrentTextColor());
    }
}
