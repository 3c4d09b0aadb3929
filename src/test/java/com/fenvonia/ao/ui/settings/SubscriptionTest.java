/*
 * Exercises the subscription screen, which lists plan rows with the current one selected, and the
 * registration flow for personal accounts. Each plan test may seed the server user's
 * SubscriptionSku before opening the screen; with no SKU the free plan is current. The test then
 * acts and polls both the server record and which row is selected. The helpers find a plan by the
 * start of its title text, so matching is by prefix.
 */
package com.fenvonia.ao.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.registration.make_registration.RegistrationNowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Jobs 45 and 46: plans (the store stand-in never takes a payment), downgrade and cancel; registration. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SubscriptionTest extends SettingsTestBase {

    @Test
    public void plansShowTheCurrentOneAndAnUnpaidPlanIsNotBought() {
        Activity screen = openSettingsRow(R.id.tv_settings_subscription);
        ViewGroup plans = screen.findViewById(R.id.ll_subscription_plans);
        // A selected title starting with FREE shows the plans have loaded. The screen is expected
        // to list exactly four plan rows.
        assertTrue(mHost.runUntil(() -> current(plans).startsWith("FREE"), 10000));
        assertEquals(4, plans.getChildCount());

        mHost.click(row(plans, "STANDARD"));
        // Tapping an unpaid plan starts a purchase that never completes here, so the test lets two
        // seconds pass and expects neither the server record nor the selected row to change.
        mHost.runUntil(() -> false, 2000);
        assertFalse(alice().has("SubscriptionSku"));
        assertTrue(current(plans).startsWith("FREE"));
    }

    @Test
    public void paidPlanIsDowngradedToFree() {
        // A SKU seeded before the screen opens must show STANDARD as the current plan.
        mHost.server.store().user("alice").put("SubscriptionSku", "ao_basic_monthly");
        Activity screen = openSettingsRow(R.id.tv_settings_subscription);
        ViewGroup plans = screen.findViewById(R.id.ll_subscription_plans);
        assertTrue(mHost.runUntil(() -> current(plans).startsWith("STANDARD"), 10000));

        mHost.click(row(plans, "FREE"));
        // Moving to the free plan asks for confirmation in a dialog, and the positive button
        // accepts it.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(mHost.runUntil(() -> !alice().has("SubscriptionSku") && current(plans).startsWith("FREE"), 10000));
    }

    @Test
    public void paidPlanIsCancelled() {
        mHost.server.store().user("alice").put("SubscriptionSku", "ao_pro_monthly");
        Activity screen = openSettingsRow(R.id.tv_settings_subscription);
        View cancel = screen.findViewById(R.id.btn_subscription_cancel);
        // The cancel button is only reached once it is shown, which is expected after the paid
        // plan has loaded.
        assertTrue(mHost.runUntil(cancel::isShown, 10000));

        mHost.click(cancel);
        assertTrue(mHost.runUntil(() -> !alice().has("SubscriptionSku") && !cancel.isShown(), 10000));
    }

    @Test
    public void unregisteredPersonalAccountOpensTheRegistrationPageWithItsFee() {
        // A PERSONAL company with a registration fee and a user with registration level code N
        // must make the quick-email action ask the user to register first.
        mHost.server.store().company().put("Type", "PERSONAL").put("RegistrationFee", "14.50");
        alice().put("SPMailRegLevelCode", "N");
        Activity main = mHost.loginToMain();

        mHost.click(main.findViewById(R.id.tv_dashboard_action_quick_email));
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        Activity registration = newTop(main);
        TextView info = registration.findViewById(R.id.tv_registration_info);
        assertTrue(mHost.runUntil(() -> info.getText().toString().contains("14.50"), 10000));

        mHost.click(registration.findViewById(R.id.btn_registration_now));
        Activity page = newTop(registration);
        assertTrue(page instanceof RegistrationNowActivity);
        WebView web = page.findViewById(R.id.wv_registration_now);
        // The registration page's web view must have loaded a URL ending in the native
        // registration path.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/ao/native_registration"));
    }

    /**
     * Returns the title of the first selected row, or an empty string when none is selected yet,
     * so the startsWith checks stay false while loading instead of throwing.
     */
    private static String current(ViewGroup plans) {
        for (int i = 0; i < plans.getChildCount(); i++) {
            if (plans.getChildAt(i).isSelected()) return title(plans.getChildAt(i));
        }
        return "";
    }

    /**
     * Throws an AssertionError naming the title when no row matches, which fails the test with a
     * clear message.
     */
    private static View row(ViewGroup plans, String title) {
        for (int i = 0; i < plans.getChildCount(); i++) {
            if (title(plans.getChildAt(i)).startsWith(title)) return plans.getChildAt(i);
        }
        throw new AssertionError("no plan " + title);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_subscription_plan_title)).getText().toString();
    }
}
