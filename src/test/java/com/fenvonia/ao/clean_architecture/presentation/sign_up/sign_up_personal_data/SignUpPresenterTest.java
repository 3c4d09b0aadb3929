/*
 * Checks the sign-up presenter's field validators and account creation against the host's server.
 * setUp registers the email as new, which leaves a code in the store whose Extra is that email. It
 * reads that code back and verifies it to get the security code the presenter is built with. It
 * also replaces splash navigation with a list of recorded links. A non-empty mRoutes marks a
 * finished sign-up, and the store's user count shows whether an account was made.
 */
package com.fenvonia.ao.clean_architecture.presentation.sign_up.sign_up_personal_data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.sing_up.SignUpInteractor;
import com.fenvonia.ao.clean_architecture.domain.sing_up.SignUpInteractorImpl;
import com.fenvonia.ao.clean_architecture.presentation.PresenterTestBase;
import com.fenvonia.ao.clean_architecture.presentation.Router;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Sign-up's personal data: the checks on names, password, mobile and user name that decide whether the account is created. */
public class SignUpPresenterTest extends PresenterTestBase {

    private static final String EMAIL = "new@demo.example";

    private final List<String> mRoutes = new ArrayList<>();
    private SignUpPresenter mPresenter;

    @Override
    @Before
    public void setUp() {
        super.setUp();
        SignUpInteractor interactor = new SignUpInteractorImpl(mDi.getSignUpRepository());
        // blockingGet waits for the server's answer, so the code is already in the store when the
        // loop below reads it.
        interactor.isEmailForNewUser(EMAIL).blockingGet();
        String code = null;
        // If several codes match the email, the last one wins.
        for (JsonNode c : mHost.server.store().list("codes")) {
            if (EMAIL.equals(c.path("Extra").asText())) code = c.path("Code").asText();
        }
        // The override records the teleport link instead of leaving the screen.
        Router router = new Router(mHost.app) {
            @Override
            public void navigateToSplashWIthTeleportLink(String teleportLink) {
                mRoutes.add(teleportLink);
            }
        };
        // The security code comes from verifying the server's code, so the presenter starts as it
        // would after a real code step.
        mPresenter = new SignUpPresenter(interactor, router, mResources,
                interactor.verifyMailSignUpSecurityCode(EMAIL, code).blockingGet(), EMAIL, null);
        attach(mPresenter, SignUpView.class);
    }

    @Test
    public void badFieldsShowTheirErrorsAndCreateNoAccount() {
        // Counted before any attempt, to show at the end that no user was added.
        int users = mHost.server.store().list("users").size();
        // "A" is one letter, under the 2-character minimum.
        mPresenter.isNameSurnameValid("A", "", false);
        assertEquals(text(R.string.n_sign_up_please_enter_at_least_2_character), mCalls.last("showNameError"));
        // A hyphen inside the surname gets the last-name error.
        mPresenter.isNameSurnameValid("", "Sm-ith", false);
        assertEquals(text(R.string.n_sign_up_please_check_last_name), mCalls.last("showSurnameError"));

        // A leading space is reported even though the password is also short.
        mPresenter.isPasswordValid(" short1", " short1", false);
        assertEquals(text(R.string.n_password_start_or_end_with_space), mCalls.last("showPasswordError"));
        // "short12" has 7 characters, which is too short.
        mPresenter.isPasswordValid("short12", "short12", false);
        assertEquals(text(R.string.n_sign_up_password_is_too_short), mCalls.last("showPasswordError"));
        mPresenter.isConfirmPasswordValid("Longpass1", "Longpass2", false);
        assertEquals(text(R.string.n_sign_up_passwords_do_not_match), mCalls.last("showPasswordError"));

        // The user name already exists on the server. The check runs asynchronously, so the test
        // waits for updateSignUpState before reading the error.
        mPresenter.isUserNameAllowed("alice", false);
        assertTrue(mHost.runUntil(() -> mCalls.has("updateSignUpState"), 10000));
        assertEquals(text(R.string.n_sing_up_error_username), mCalls.last("showUserNameError"));

        // With these errors standing, sign-up stays disabled.
        mPresenter.enteredDataUpdate();
        assertEquals(false, mCalls.last("setSignUpEnabled"));
        // A plus sign inside "+44 77+00" fails the mobile check before any account request.
        mPresenter.addNewUserClicked("alice", "", "Smith", "+44 77+00", "Longpass1", "Longpass2");
        assertEquals(text(R.string.inv_invalid_mobile), mCalls.last("showMobileError"));
        // Runs the host for a second with a condition that never holds, so any late asynchronous
        // call can land before the test checks that nothing was routed or created.
        mHost.runUntil(() -> false, 1000);
        assertTrue(mRoutes.isEmpty());
        assertEquals(users, mHost.server.store().list("users").size());
    }

    @Test
    public void validFieldsEnableSignUpAndCreateTheAccount() {
        // An unused user name containing a hyphen passes the server check without an error.
        mPresenter.isUserNameAllowed("new-bie", false);
        assertTrue(mHost.runUntil(() -> mCalls.has("updateSignUpState"), 10000));
        assertFalse(mCalls.has("showUserNameError"));
        mPresenter.isNameSurnameValid("New", "", false);
        mPresenter.isPasswordValid("Newbie-pass1", "Newbie-pass1", false);

        mPresenter.enteredDataUpdate();
        assertEquals(true, mCalls.last("setSignUpEnabled"));
        // The password is passed with spaces around it, but the stored one is trimmed. The phone
        // number is stored as typed, with its space and hyphen kept.
        mPresenter.addNewUserClicked("new-bie", "New", "", "+44 7700-900123", " Newbie-pass1 ", "Newbie-pass1");
        assertTrue(mHost.runUntil(() -> !mRoutes.isEmpty(), 10000));
        JsonNode user = mHost.server.store().user("new-bie");
        assertEquals("New", user.path("FullName").asText());
        assertEquals("Newbie-pass1", user.path("Password").asText());
        assertEquals("+44 7700-900123", user.path("PhoneNumberList").path(0).path("Number").asText());
    }

    private String text(int id) {
        return mResources.getLocalizedString(id);
    }
}
