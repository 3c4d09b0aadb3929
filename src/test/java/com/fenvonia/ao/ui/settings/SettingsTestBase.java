package com.fenvonia.ao.ui.settings;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenvonia.ao.AppTestBase;
import com.fenvonia.ao.R;
import com.fenvonia.ao.ui.SettingsActivity;

import org.robolectric.shadows.ShadowDialog;

/** The way to the settings screens (jobs 38-47): the main screen, its settings icon, then a row. */
public abstract class SettingsTestBase extends AppTestBase {

    protected Activity openSettingsRow(int rowId) {
        Activity main = mHost.loginToMain();
        tap(((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(2));
        mHost.step();
        tap(main.findViewById(R.id.iv_dashboard_action_settings));
        Activity settings = newTop(main);
        assertTrue(settings instanceof SettingsActivity);
        tap(settings.findViewById(rowId));
        return newTop(settings);
    }

    /** Clicks a view that a user can reach: shown and enabled. */
    protected void tap(View view) {
        mHost.click(view);
    }

    /** Types into a field that a user can reach: shown and enabled. */
    protected void type(View field, String text) {
        assertTrue(field + " can't be edited", field.isShown() && field.isEnabled());
        ((EditText) field).setText(text);
    }

    /** The screen the app opens over {@code old}. */
    protected Activity newTop(Activity old) {
        assertTrue("no new screen over " + old, mHost.runUntil(() -> mHost.top() != old && mHost.top() != null, 10000));
        return mHost.top();
    }

    protected ObjectNode alice() {
        return mHost.server.store().user("alice");
    }

    /** The last code the stand-in mailed to {@code to}. */
    protected String mailedCode(String to) {
        String body = null;
        for (com.fasterxml.jackson.databind.JsonNode mail : mHost.server.store().outbox()) {
            if (to.equals(mail.path("To").asText())) body = mail.path("Body").asText();
        }
        return body.replaceAll("\\D", "");
    }

    protected void tapDialogButton(int which) {
        assertTrue(mHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000));
        mHost.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which));
        mHost.step();
    }
}
