/*
 * Opens SplashActivity with ACTION_VIEW links built on the test server's base URL and checks what
 * the app keeps in PrefsUtils: an invite code that is kept and preloads the company ident, a promo
 * in the path form, an unknown code that is dropped, and a reset code that leads through
 * ResetPasswordActivity to a changed password on the server. open() asserts LoginActivity after
 * every link, so each case passes through the login screen first.
 */
package com.fenvonia.ao.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.fenvonia.ao.AppTestBase;
import com.fenvonia.ao.R;
import com.fenvonia.ao.ui.LoginActivity;
import com.fenvonia.ao.ui.ResetPasswordActivity;
import com.fenvonia.ao.ui.SplashActivity;
import com.fenvonia.ao.utils.PrefsUtils;

import org.junit.Test;

/** Jobs 2 and 3: the app opened from an invite / promo link or from a password-reset link. */
public class DeepLinkTest extends AppTestBase {

    private Activity open(String link) {
        // The link is appended to the server's base URL, so its host is the one the app can reach
        // for the company preload.
        mHost.launch(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(mHost.server.baseUrl() + link)));
        assertTrue(mHost.runUntil(() -> mHost.top() instanceof LoginActivity, 10000));
        return mHost.top();
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void inviteLinkKeepsThePromoAndPreloadsTheCompany() {
        Activity login = open("/ao/?invite=WELCOME");

        assertEquals("WELCOME", PrefsUtils.getPromoCode());
        assertEquals("demo", text(login, R.id.et_company_ident));
    }

    @Test
    public void promoInTheLinksPathIsKept() {
        // A path link carries no host for the company preload: the one an earlier link left is used.
        PrefsUtils.setTeleportLinkHostUrl(mHost.server.baseUrl().replaceFirst("^https://", ""));
        open("/Promo=WELCOME");

        assertEquals("WELCOME", PrefsUtils.getPromoCode());
    }

    @Test
    public void unknownPromoIsDroppedAndTheLoginOpens() {
        open("/ao/?invite=NOPE");

        // An unknown code ends as null rather than being kept.
        assertNull(PrefsUtils.getPromoCode());
    }

    @Test
    public void resetLinkSetsANewPassword() {
        // Adds a reset code record to the server store; the link below must carry the same code
        // and company ident.
        mHost.server.store().list("codes").addObject().put("Kind", "reset").put("UserName", "alice").put("Code", "424242");
        open("/ao/?reset=424242&companyIdent=demo");
        // The reset screen follows the login screen that open() has already waited for.
        assertTrue(mHost.runUntil(() -> mHost.top() instanceof ResetPasswordActivity, 10000));

        Activity reset = mHost.top();
        ((EditText) reset.findViewById(R.id.et_username)).setText("alice");
        ((EditText) reset.findViewById(R.id.et_password)).setText("Fresh-pass2");
        ((EditText) reset.findViewById(R.id.et_confirm_password)).setText("Fresh-pass2");
        mHost.click(reset.findViewById(R.id.btn_reset));

        assertTrue(mHost.runUntil(() -> mHost.top() instanceof LoginActivity, 10000));
        // The server store's password changed, so the reset went through the API and not only the
        // screen.
        assertEquals("Fresh-pass2", mHost.server.store().user("alice").path("Password").asText());
        // The user name typed on the reset screen is carried into the login form.
        assertEquals("alice", text(mHost.top(), R.id.et_username));
        // The reset code is cleared after use.
        assertNull(PrefsUtils.getResetPasswordCode());
    }
}
