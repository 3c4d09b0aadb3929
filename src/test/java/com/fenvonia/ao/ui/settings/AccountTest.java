/*
 * Drives the my-account screen through the settings path from the shared base: each test logs in,
 * opens the account row, edits fields or opens the password or PIN screen, then checks the
 * server's user record and, for the email, the device's user row. An email change is not applied
 * on save: saving opens a security-code screen, and the new address is written only after the code
 * mailed to that address is entered, so the tests read that code from the server's outbox. A wrong
 * code or a wrong current password must leave its screen open and the stored values unchanged.
 */
package com.fenvonia.ao.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.widget.EditText;

import com.fenvonia.ao.R;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.ui.ChangePasswordActivity;
import com.fenvonia.ao.clean_architecture.presentation.change_pin.ChangePinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Jobs 38 and 39: my account (user name, personal data with the emailed code), password and PIN. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccountTest extends SettingsTestBase {

    @Test
    public void newUserNameAndVerifiedEmailReachTheServer() {
        Activity account = openSettingsRow(R.id.tv_settings_my_account);
        EditText email = account.findViewById(R.id.etv_account_email);
        // Waiting for the loaded email shows the profile has arrived, so the edits below are made
        // over the server's values rather than before they reach the screen.
        assertTrue(mHost.runUntil(() -> "alice@demo.example".equals(email.getText().toString()), 10000));

        type(account.findViewById(R.id.etv_account_username), "alice.archer");
        type(account.findViewById(R.id.etv_account_name), "Alice B. Archer");
        type(account.findViewById(R.id.etv_account_email), "alice@new.example");
        tap(account.findViewById(R.id.tv_save));

        // Saving with a changed email opens a further screen over the account screen. At this
        // point the name changes are already on the server while the email still holds the old
        // address, as the next three checks show.
        Activity code = newTop(account);
        assertEquals("alice.archer", alice().path("LoginUserName").asText());
        assertEquals("Alice B. Archer", alice().path("PersonalName").asText());
        assertEquals("alice@demo.example", alice().path("EmailAddress").asText());
        // mailedCode takes the last mail sent to the new address and keeps only its digits, so the
        // whole code goes into the first code field as one string.
        type(code.findViewById(R.id.et_security_code_1), mailedCode("alice@new.example"));
        tap(code.findViewById(R.id.btn_security_code_send));

        // The code screen finishing marks acceptance. The server record is checked first, then the
        // device's user row, which is polled because it may be updated later.
        assertTrue(mHost.runUntil(code::isFinishing, 10000));
        assertEquals("alice@new.example", alice().path("EmailAddress").asText());
        assertTrue(mHost.runUntil(() -> "alice@new.example".equals(storedEmail()), 10000));
    }

    @Test
    public void wrongSecurityCodeKeepsTheOldEmail() {
        Activity account = openSettingsRow(R.id.tv_settings_my_account);
        EditText email = account.findViewById(R.id.etv_account_email);
        assertTrue(mHost.runUntil(() -> "alice@demo.example".equals(email.getText().toString()), 10000));
        type(account.findViewById(R.id.etv_account_email), "alice@new.example");
        tap(account.findViewById(R.id.tv_save));

        Activity code = newTop(account);
        // This code was never mailed, so the test relies on it not matching the one sent.
        type(code.findViewById(R.id.et_security_code_1), "000000");
        tap(code.findViewById(R.id.btn_security_code_send));
        // The result of this wait is not checked: it only gives the app three seconds to react,
        // and the assertion below requires the code screen to still be open.
        mHost.runUntil(code::isFinishing, 3000);
        assertFalse(code.isFinishing());
        assertEquals("alice@demo.example", alice().path("EmailAddress").asText());
    }

    @Test
    public void passwordAndPinAreChanged() {
        Activity account = openSettingsRow(R.id.tv_settings_my_account);
        tap(account.findViewById(R.id.ll_change_pass));
        Activity password = newTop(account);
        // The password and PIN rows open screens that share the same three field ids, which is why
        // one fill helper serves both.
        assertTrue(password instanceof ChangePasswordActivity);
        fill(password, "Alice-pass1", "Alice-pass2", "Alice-pass2");
        assertTrue(mHost.runUntil(password::isFinishing, 10000));
        // The server record's Password field is expected to hold the new value exactly as typed.
        assertEquals("Alice-pass2", alice().path("Password").asText());

        tap(account.findViewById(R.id.ll_change_pin));
        Activity pin = newTop(account);
        assertTrue(pin instanceof ChangePinActivity);
        fill(pin, "1234", "5678", "5678");
        assertTrue(mHost.runUntil(pin::isFinishing, 10000));
        assertEquals("5678", alice().path("PinCode").asText());
    }

    @Test
    public void wrongCurrentPasswordChangesNothing() {
        Activity account = openSettingsRow(R.id.tv_settings_my_account);
        tap(account.findViewById(R.id.ll_change_pass));
        Activity password = newTop(account);
        fill(password, "not-my-password", "Alice-pass2", "Alice-pass2");

        mHost.runUntil(password::isFinishing, 3000);
        assertFalse(password.isFinishing());
        // Alice-pass1 is the starting password that the other test enters as the current one, so
        // an unchanged value shows the rejected attempt wrote nothing.
        assertEquals("Alice-pass1", alice().path("Password").asText());
    }

    /** The user's row as the app keeps it on the device. */
    private String storedEmail() {
        // Queries the app's content provider for the user row built for alice, and
        // try-with-resources closes the cursor on either return.
        try (Cursor row = mHost.app.getContentResolver().query(AoContract.UsersContract.buildUserUri("alice"), null, null, null, null)) {
            // Returns null when the cursor has no row, so the polling caller keeps waiting instead
            // of failing.
            return row.moveToFirst() ? row.getString(row.getColumnIndex("email")) : null;
        }
    }

    /**
     * Fills the current, new and confirm fields in that order and then submits. Both screens are
     * expected to use these same ids.
     */
    private void fill(Activity screen, String current, String value, String confirm) {
        type(screen.findViewById(R.id.et_current_value), current);
        type(screen.findViewById(R.id.et_new_value), value);
        type(screen.findViewById(R.id.et_confirm_value), confirm);
        tap(screen.findViewById(R.id.btn_change));
    }
}
