/*
 * Runs ChangePinPresenter against the recording view. A PIN with a letter and a differing
 * confirmation are refused at once, without waiting for the server. A wrong current PIN is sent to
 * the server, and the test waits for its message as the third showErrorMessage call.
 */
package com.fenvonia.ao.clean_architecture.presentation.change_pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.user.UserInteractorImpl;
import com.fenvonia.ao.clean_architecture.presentation.LoggedInTestBase;

import org.junit.Before;
import org.junit.Test;

/** Change PIN: both PINs of 4 digits and a matching confirmation; a wrong current PIN is refused by the server. */
public class ChangePinPresenterTest extends LoggedInTestBase {

    private ChangePinPresenter mPresenter;

    @Override
    @Before
    public void setUp() {
        super.setUp();
        mPresenter = new ChangePinPresenter(mResources, new UserInteractorImpl(mDi.getUserRepository()));
        attach(mPresenter, ChangePinView.class);
    }

    @Test
    public void badPinsAreRefusedAndThePinStays() {
        // "12a4" has four characters but one of them is not a digit, and that alone refuses it.
        mPresenter.changePinClicked("1234", "12a4", "12a4");
        assertEquals(mResources.getLocalizedString(R.string.ac_pin_must_have_4_digits), mCalls.last("showErrorMessage"));
        // Both new PINs are valid but differ, 4321 against 4322.
        mPresenter.changePinClicked("1234", "4321", "4322");
        assertEquals(mResources.getLocalizedString(R.string.pin_not_match_message), mCalls.last("showErrorMessage"));

        mPresenter.changePinClicked("9999", "4321", "4321");
        assertTrue(mHost.runUntil(() -> mCalls.of("showErrorMessage").size() == 3, 10000));
        assertEquals("The PIN is not correct", mCalls.last("showErrorMessage"));
        assertFalse(mCalls.has("closeScreen"));
        // alice's PIN on the server is still 1234 after all three attempts.
        assertEquals("1234", mHost.server.store().user("alice").path("PinCode").asText());
    }
}
