/*
 * Runs the email sign-up from a cold start against the host's server: from the splash to the
 * login, into sign-up, where the email is typed and the code is read back from the server's
 * outbox, then name, username and password, and a final confirmation. The test passes once the
 * sign-up screen finishes with the login on top, the server holds the new user, and the promo code
 * is saved in the app's preferences. The helpers type and tap each end with one host step.
 */
package com.fenvonia.ao.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvonia.ao.AppTestBase;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.sign_up.sign_up_with_email.SignUpWithEmailActivity;
import com.fenvonia.ao.ui.LoginActivity;
import com.fenvonia.ao.ui.SplashActivity;
import com.fenvonia.ao.utils.PrefsUtils;

import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job 8: sign up with email: the emailed code, personal data, success, then the app restarts through the teleport link. */
public class SignUpTest extends AppTestBase {

    /**
     * Both typed into the form and matched against each mail's "To" field, so mailedCode only
     * takes mails sent to this address.
     */
    private static final String EMAIL = "dora@new.example";

    /**
     * Focuses the field before setting its text, then steps the host once.
     */
    private void type(int id, String text) {
        EditText field = mHost.top().findViewById(id);
        field.requestFocus();
        field.setText(text);
        mHost.step();
    }

    /** Taps the view {@code id} once the current step shows it. */
    private void tap(int id) {
        // Waits up to 10 s for the view to exist and be enabled, since a step may not have shown
        // it yet.
        assertTrue(mHost.runUntil(() -> mHost.top().findViewById(id) != null && mHost.top().findViewById(id).isEnabled(), 10000));
        mHost.click(mHost.top().findViewById(id));
        mHost.step();
    }

    /**
     * Walks the outbox in order and returns the digits of the first mail to EMAIL whose body holds
     * "sign-up code is N", for example "123456" from "Your sign-up code is 123456". It returns
     * null while no such mail exists, so it can be polled inside runUntil.
     */
    private String mailedCode() {
        for (JsonNode mail : mHost.server.store().outbox()) {
            Matcher code = Pattern.compile("sign-up code is (\\d+)").matcher(mail.path("Body").asText());
            // The address is checked first, so find runs only for mails to EMAIL; group(1) is read
            // only after find succeeded.
            if (EMAIL.equals(mail.path("To").asText()) && code.find()) {
                return code.group(1);
            }
        }
        return null;
    }

    @Test
    public void aNewUserSignsUpAndTheAppRestartsOnTheLogin() {
        mHost.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(mHost.runUntil(() -> mHost.top() instanceof LoginActivity, 10000));
        mHost.click(mHost.top().findViewById(R.id.tv_sign_up));
        assertTrue(mHost.runUntil(() -> mHost.top() instanceof SignUpWithEmailActivity, 5000));
        // Kept so the final wait can check that this screen itself finished, not just that another
        // screen is on top.
        Activity signUp = mHost.top();

        type(R.id.et_email, EMAIL);
        tap(R.id.btn_next);
        // Waits for both the mail and the code field. mailedCode is called again on the next line,
        // rereading the outbox.
        assertTrue(mHost.runUntil(() -> mailedCode() != null && mHost.top().findViewById(R.id.et_secure_code) != null, 10000));
        type(R.id.et_secure_code, mailedCode());
        tap(R.id.btn_next);

        // The personal-data step is known to be showing once the username field exists.
        assertTrue(mHost.runUntil(() -> mHost.top().findViewById(R.id.et_choose_username) != null, 10000));
        type(R.id.et_name, "Dora");
        type(R.id.et_surname, "Diaz");
        type(R.id.et_choose_username, "dora");
        type(R.id.et_create_password, "Dora-pass1");
        type(R.id.et_confirm_password, "Dora-pass1");
        tap(R.id.btn_sign_up);

        tap(R.id.btn_ok);
        // Both conditions must hold together: the sign-up screen finishing and the login screen on
        // top.
        assertTrue(mHost.runUntil(() -> signUp.isFinishing() && mHost.top() instanceof LoginActivity, 10000));
        JsonNode dora = mHost.server.store().user("dora");
        assertNotNull(dora);
        // The full name is the name and surname joined by one space.
        assertEquals("Dora Diaz", dora.path("FullName").asText());
        assertEquals(EMAIL, dora.path("EmailAddress").asText());
        assertEquals("WELCOME", PrefsUtils.getPromoCode());
    }
}
