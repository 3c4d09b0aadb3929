/*
 * PIN screen tests: creating a PIN with a mismatched confirmation, three wrong PINs leading to a
 * reset, a biometric unlock on the next start, and the lock after a long absence. The server
 * store's PinCode field shows what the app saved. tapDialog and pinTitle are static and take the
 * host as a parameter, so other tests in the package can call them. Calls to runUntil(() -> false,
 * ms) only let the looper idle for that time.
 */
package com.fenvonia.ao.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvonia.ao.AppHost;
import com.fenvonia.ao.AppTestBase;
import com.fenvonia.ao.R;
import com.fenvonia.ao.ui.MainActivity;
import com.fenvonia.ao.ui.PinCodeActivity;
import com.fenvonia.ao.ui.SplashActivity;
import com.fenvonia.ao.utils.PrefsUtils;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

/** Job 7: the PIN screen: a new PIN set and confirmed, wrong PINs counted, a PIN reset, biometric unlock, the lock on return. */
public class PinTest extends AppTestBase {

    /** Taps the button {@code which} (DialogInterface.BUTTON_*) of the alert dialog on top. */
    static void tapDialog(AppHost host, int which) {
        // The latest dialog must be an AlertDialog that is still showing, so the tap never reaches
        // a dialog that is already dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("an alert is shown", dialog instanceof AlertDialog && dialog.isShowing());
        host.click(((AlertDialog) dialog).getButton(which));
        // step() runs the click's queued effects before the caller checks the result.
        host.step();
    }

    static String pinTitle(AppHost host) {
        return ((TextView) host.top().findViewById(R.id.tv_pin_code_title)).getText().toString();
    }

    private void loginToPin(String user, String password) {
        mHost.login("demo", user, password);
        assertTrue(mHost.runUntil(() -> mHost.top() instanceof PinCodeActivity, 20000));
    }

    @Test
    public void aUserWithoutPinSetsOneAtLogin() {
        // A null PinCode on the server makes the login offer the create-PIN flow.
        mHost.server.store().user("alice").putNull("PinCode");
        loginToPin("alice", "Alice-pass1");
        assertEquals("Create a 4-digit PIN", pinTitle(mHost));

        mHost.enterPin("2468");
        assertEquals("Confirm your PIN", pinTitle(mHost));
        // A confirmation that does not match raises an alert, and its positive button restarts
        // creation from the first entry.
        mHost.enterPin("1357");
        tapDialog(mHost, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Create a 4-digit PIN", pinTitle(mHost));
        mHost.enterPin("2468");
        mHost.enterPin("2468");

        assertTrue(mHost.runUntil(() -> mHost.top() instanceof MainActivity, 20000));
        // The PIN the user confirmed is saved on the server.
        assertEquals("2468", mHost.server.store().user("alice").path("PinCode").asText());
    }

    @Test
    public void threeWrongPinsOfferAResetThenANewPin() {
        loginToPin("alice", "Alice-pass1");
        mHost.enterPin("1111");
        // The idle time between entries lets each wrong try be handled and counted on its own.
        mHost.runUntil(() -> false, 1000);
        mHost.enterPin("2222");
        mHost.runUntil(() -> false, 1000);
        // No alert may be showing after two wrong tries; the reset offer comes only on the third.
        assertFalse("no alert before the third", ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        mHost.enterPin("3333");
        mHost.runUntil(() -> false, 1000);

        tapDialog(mHost, DialogInterface.BUTTON_NEGATIVE); // request PIN reset
        tapDialog(mHost, DialogInterface.BUTTON_POSITIVE); // yes
        assertTrue(mHost.runUntil(() -> "Create a 4-digit PIN".equals(pinTitle(mHost)), 10000));
        // The reset cleared the PIN on the server, which is why the title asks for a new one.
        assertTrue(mHost.server.store().user("alice").path("PinCode").isNull());

        mHost.enterPin("4321");
        mHost.enterPin("4321");
        assertTrue(mHost.runUntil(() -> mHost.top() instanceof MainActivity, 20000));
        assertEquals("4321", mHost.server.store().user("alice").path("PinCode").asText());
    }

    @Test
    public void biometricsOfferedAfterThePinThenUnlockTheNextStart() {
        ((ShadowBiometricManager) Shadow.extract(mHost.app.getSystemService(
                android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(true);
        // The biometric manager is set to report that it can authenticate before login, so the
        // offer appears after the PIN.
        loginToPin("alice", "Alice-pass1");
        mHost.enterPin("1234");
        mHost.runUntil(() -> false, 1000);
        tapDialog(mHost, DialogInterface.BUTTON_POSITIVE); // use biometrics
        assertTrue(mHost.runUntil(() -> mHost.top() instanceof MainActivity, 20000));

        Activity main = mHost.top();
        // Finishing main and relaunching the splash acts as the next start of the app.
        main.finish();
        mHost.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(mHost.runUntil(() -> mHost.top() instanceof PinCodeActivity, 20000));
        // The PIN screen opens the biometric prompt on its own, without any tap.
        assertTrue(mHost.runUntil(() -> ShadowBiometricPrompt.getCurrentPrompt() != null, 5000));
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // A new MainActivity instance is required, not the finished one.
        assertTrue(mHost.runUntil(() -> mHost.top() instanceof MainActivity && mHost.top() != main, 20000));
    }

    @Test
    public void returningAfterTheGracePeriodLocksTheAppBehindThePin() {
        Activity main = mHost.loginToMain();
        // A one-second absence is within the grace period, so main stays on top without the PIN.
        mHost.leaveApp(true);
        mHost.runUntil(() -> false, 1000);
        mHost.leaveApp(false);
        mHost.runUntil(() -> false, 1000);
        assertTrue("back within the grace period: no PIN", mHost.top() == main);

        mHost.leaveApp(true);
        mHost.runUntil(() -> false, 1000);
        // Moving the background timestamp 20000 ms back fakes a long absence without waiting; the
        // test needs the grace period to lie between about one second and twenty.
        PrefsUtils.setAppWentInBgTimestamp(System.currentTimeMillis() - 20000);
        mHost.leaveApp(false);
        assertTrue(mHost.runUntil(() -> mHost.top() instanceof PinCodeActivity, 10000));
        mHost.enterPin("1234");
        // After the PIN the same main instance comes back, with the PIN screen closed on top of
        // it.
        assertTrue(mHost.runUntil(() -> mHost.top() == main, 10000));
    }
}
