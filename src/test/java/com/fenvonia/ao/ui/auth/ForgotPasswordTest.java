/*
 * Walks from the login screen's forgot-password link to its form, fills in company, user name and
 * email, and sends. It then checks that the form finishes back to LoginActivity and that the
 * server outbox holds a mail to that address whose body carries a reset link.
 */
package com.fenvonia.ao.ui.auth;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvonia.ao.AppTestBase;
import com.fenvonia.ao.R;
import com.fenvonia.ao.ui.ActionActivity;
import com.fenvonia.ao.ui.LoginActivity;
import com.fenvonia.ao.ui.SplashActivity;

import org.junit.Test;

/** Job 4: forgot password: a reset link is mailed to the user. */
public class ForgotPasswordTest extends AppTestBase {

    @Test
    public void aResetLinkIsMailed() {
        mHost.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(mHost.runUntil(() -> mHost.top() instanceof LoginActivity, 10000));
        mHost.click(mHost.top().findViewById(R.id.tv_forgot_password));
        // LoginActivity is excluded so that the wait cannot pass while the login screen is still
        // on top.
        assertTrue(mHost.runUntil(() -> mHost.top() instanceof ActionActivity && !(mHost.top() instanceof LoginActivity), 5000));

        Activity forgot = mHost.top();
        ((EditText) forgot.findViewById(R.id.et_company_ident)).setText("demo");
        ((EditText) forgot.findViewById(R.id.et_username)).setText("alice");
        ((EditText) forgot.findViewById(R.id.et_email)).setText("alice@demo.example");
        mHost.click(forgot.findViewById(R.id.btn_send));

        // isFinishing turns true once the form closes itself after a successful send.
        assertTrue(mHost.runUntil(forgot::isFinishing, 10000));
        assertTrue(mHost.top() instanceof LoginActivity);
        boolean mailed = false;
        for (JsonNode mail : mHost.server.store().outbox()) {
            // |= keeps the result true once any mail matches; a match needs both the address and
            // the reset path in the body.
            mailed |= "alice@demo.example".equals(mail.path("To").asText()) && mail.path("Body").asText().contains("/ao/?reset=");
        }
        assertTrue(mailed);
    }
}
