/*
 * Checks the code step of sign-up: nextClicked with a blank code, a wrong code and the real one.
 * setUp has the server issue a code for the email. It also replaces navigateToSignUp with a
 * recorder that joins the email, the auth code and the promo code. The last case can then compare
 * the route with the AuthCode stored in the same record as the code.
 */
package com.fenvonia.ao.clean_architecture.presentation.sign_up.sign_up_secure_code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvonia.ao.clean_architecture.domain.sing_up.SignUpInteractor;
import com.fenvonia.ao.clean_architecture.domain.sing_up.SignUpInteractorImpl;
import com.fenvonia.ao.clean_architecture.presentation.PresenterTestBase;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.sign_up.entities.SignUpSecurityCode;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Sign-up's code step: an empty code is refused at once, a wrong one by the server; the emailed one goes on. */
public class SignUpSecureCodePresenterTest extends PresenterTestBase {

    private static final String EMAIL = "new@demo.example";

    private final List<String> mRoutes = new ArrayList<>();
    private SignUpSecureCodePresenter mPresenter;

    @Override
    @Before
    public void setUp() {
        super.setUp();
        SignUpInteractor interactor = new SignUpInteractorImpl(mDi.getSignUpRepository());
        // Must run before nextClicked so that a code exists for the email.
        interactor.isEmailForNewUser(EMAIL).blockingGet();
        Router router = new Router(mHost.app) {
            @Override
            public void navigateToSignUp(String email, SignUpSecurityCode securityCode, String promoCode) {
                // securityCode is dereferenced here, so a route is recorded only with a non-null
                // code.
                mRoutes.add(email + " " + securityCode.getAuthCode() + " " + promoCode);
            }
        };
        mPresenter = new SignUpSecureCodePresenter(interactor, router, mDi.getResourceManager(), EMAIL, "WELCOME");
        attach(mPresenter, SignUpSecureCodeView.class);
    }

    @Test
    public void onlyTheEmailedCodeGoesOn() {
        // A code of only spaces is refused locally, without a server call.
        mPresenter.nextClicked("  ");
        assertEquals("Invalid Access Code", mCalls.last("showSecureCodeError"));

        // The server answers that the code is not valid, and no route is recorded.
        mPresenter.nextClicked("000000");
        assertTrue(mHost.runUntil(() -> mCalls.has("showErrorMessage"), 10000));
        assertEquals("The code is not valid", mCalls.last("showErrorMessage"));
        assertTrue(mRoutes.isEmpty());

        // Spaces around the real code are accepted, so the presenter trims the input before
        // sending it.
        mPresenter.nextClicked(" " + serverCode().path("Code").asText() + " ");
        assertTrue(mHost.runUntil(() -> !mRoutes.isEmpty(), 10000));
        // The route carries the AuthCode from the same store record and the promo code given to
        // the constructor.
        assertEquals(EMAIL + " " + serverCode().path("AuthCode").asText() + " WELCOME", mRoutes.get(0));
    }

    /**
     * Returns the first code whose Extra is the email, and fails the test if there is none.
     */
    private JsonNode serverCode() {
        for (JsonNode code : mHost.server.store().list("codes")) {
            if (EMAIL.equals(code.path("Extra").asText())) {
                return code;
            }
        }
        throw new AssertionError("no sign-up code for " + EMAIL);
    }
}
