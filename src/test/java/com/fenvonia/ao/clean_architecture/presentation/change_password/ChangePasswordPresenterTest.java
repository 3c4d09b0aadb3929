/*
 * Runs ChangePasswordPresenter against the recording view and checks each message it shows, in
 * order. The first two refusals are checked at once, right after their calls, so they come from
 * local validation and never reach the server. The third goes to the server, so the test waits for
 * a third showErrorMessage before checking its text.
 */
package com.fenvonia.ao.clean_architecture.presentation.change_password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.user.UserInteractorImpl;
import com.fenvonia.ao.clean_architecture.presentation.LoggedInTestBase;

import org.junit.Before;
import org.junit.Test;

/** Change password: empty fields and a differing confirmation stop at once; a wrong current password is refused by the server. */
public class ChangePasswordPresenterTest extends LoggedInTestBase {

    private ChangePasswordPresenter mPresenter;

    @Override
    @Before
    public void setUp() {
        super.setUp();
        // The interactor wraps the module's user repository, which sends the session that
        // LoggedInTestBase saved.
        mPresenter = new ChangePasswordPresenter(mResources, new UserInteractorImpl(mDi.getUserRepository()));
        attach(mPresenter, ChangePasswordView.class);
    }

    @Test
    public void badInputIsRefusedAndThePasswordStays() {
        mPresenter.changePasswordClicked("", "New-pass12", "New-pass12");
        // An empty current password alone is enough to get the fill-all-fields message.
        assertEquals(mResources.getLocalizedString(R.string.ac_fill_all_fields), mCalls.last("showErrorMessage"));
        mPresenter.changePasswordClicked("Alice-pass1", "New-pass12", "New-pass13");
        assertEquals(mResources.getLocalizedString(R.string.ac_password_and_confirm_password_do_not_match), mCalls.last("showErrorMessage"));

        mPresenter.changePasswordClicked("wrong-pass1", "New-pass12", "New-pass12");
        // A count of 3 means the server's refusal has arrived after the two local ones.
        assertTrue(mHost.runUntil(() -> mCalls.of("showErrorMessage").size() == 3, 10000));
        assertEquals("The current password is not correct", mCalls.last("showErrorMessage"));
        assertFalse(mCalls.has("closeScreen"));
        // The server still holds the original password, so none of the three attempts changed it.
        assertEquals("Alice-pass1", mHost.server.store().user("alice").path("Password").asText());
    }
}
