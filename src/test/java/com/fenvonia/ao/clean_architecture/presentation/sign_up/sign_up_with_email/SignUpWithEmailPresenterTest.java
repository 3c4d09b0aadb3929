/*
 * Checks the email step of sign-up in order: an offline check, a local format check, a server
 * check, then navigation to the code step with the accepted promo code or null. The router
 * override records "email promoCode" instead of navigating. Counting showEmailError calls
 * separates the server's error from the earlier local one.
 */
package com.fenvonia.ao.clean_architecture.presentation.sign_up.sign_up_with_email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.sing_up.SignUpInteractorImpl;
import com.fenvonia.ao.clean_architecture.presentation.PresenterTestBase;
import com.fenvonia.ao.clean_architecture.presentation.Router;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Sign-up's email step: the address is checked locally, then by the server; only an accepted promo code goes on. */
public class SignUpWithEmailPresenterTest extends PresenterTestBase {

    private final List<String> mRoutes = new ArrayList<>();
    private SignUpWithEmailPresenter mPresenter;

    @Override
    @Before
    public void setUp() {
        super.setUp();
        Router router = new Router(mHost.app) {
            @Override
            public void navigateToSignUpSecureCode(String email, String promoCode) {
                mRoutes.add(email + " " + promoCode);
            }
        };
        mPresenter = new SignUpWithEmailPresenter(new SignUpInteractorImpl(mDi.getSignUpRepository()), router, mResources);
        attach(mPresenter, SignUpWithEmailView.class);
    }

    @Test
    public void emailIsCheckedLocallyThenByTheServer() {
        // While offline, the no-internet error is shown even for a well-formed address.
        mPresenter.setInternetConnected(false);
        mPresenter.nextClicked("new@demo.example");
        assertTrue(mCalls.has("showNoInternetError"));
        mPresenter.setInternetConnected(true);

        // The local format error is looked up with getString, while the server's error uses
        // getLocalizedString.
        mPresenter.nextClicked("not an email");
        assertEquals(mResources.getString(R.string.inv_invalid_email), mCalls.last("showEmailError"));

        // The address is already in use, so the server's answer is the second email error. Waiting
        // on the count keeps the test from reading the first error.
        mPresenter.nextClicked("alice@demo.example");
        assertTrue(mHost.runUntil(() -> mCalls.of("showEmailError").size() == 2, 10000));
        assertEquals(mResources.getLocalizedString(R.string.sign_up_email_error), mCalls.last("showEmailError"));

        // The padded address is trimmed and goes on. The promo code is null because none was
        // accepted, and no further email error appears.
        mPresenter.nextClicked(" new@demo.example ");
        assertTrue(mHost.runUntil(() -> !mRoutes.isEmpty(), 10000));
        assertEquals("new@demo.example null", mRoutes.get(0));
        assertEquals(2, mCalls.of("showEmailError").size());
    }

    @Test
    public void onlyAnAcceptedPromoCodeGoesOnWithTheEmail() {
        // Feeds a result as the promo code screen would, with the code in the ARG_EDIT_MESSAGE
        // extra; the server rejects NOPE.
        mPresenter.handleActivityResult(92, 0, new Intent().putExtra("ARG_EDIT_MESSAGE", "NOPE"));
        assertTrue(mHost.runUntil(() -> mCalls.has("showValidationPromoCodeDialog"), 10000));
        assertEquals(R.string.sign_up_promo_code_rejected, mCalls.last("showValidationPromoCodeDialog"));

        // An accepted code shows the accepted message, and the presenter keeps it for the next
        // step.
        mPresenter.handleActivityResult(92, 0, new Intent().putExtra("ARG_EDIT_MESSAGE", "WELCOME"));
        assertTrue(mHost.runUntil(() -> mCalls.of("showValidationPromoCodeDialog").size() == 2, 10000));
        assertEquals(R.string.sign_up_promo_code_accepted_2, mCalls.last("showValidationPromoCodeDialog"));

        // The accepted code travels with the email to the code step.
        mPresenter.nextClicked("new@demo.example");
        assertTrue(mHost.runUntil(() -> !mRoutes.isEmpty(), 10000));
        assertEquals("new@demo.example WELCOME", mRoutes.get(0));
    }
}
