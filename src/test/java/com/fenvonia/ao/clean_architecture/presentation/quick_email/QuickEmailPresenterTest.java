/*
 * Drives the quick email presenter's data, upload and send paths and reads the send button state
 * and the dialogs it pushes to a recorded view. Recipient chips are built by a real
 * ChipsInputLayout with the contact validator, hosted in a Robolectric activity, so their validity
 * comes from that validator rather than being set by hand. A second test checks that an inactive
 * account stops sendClicked before the activity is finished.
 */
package com.fenvonia.ao.clean_architecture.presentation.quick_email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fenvonia.ao.clean_architecture.presentation.PresenterTestBase;
import com.fenvonia.ao.clean_architecture.presentation.di.module.quick_email.QuickEmailModule;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.utils.ContactChipValidator;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.view.Chip;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.view.ChipsInputLayout;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.utils.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Quick email's send conditions: valid recipients typed as chips, some content, finished uploads, an active account. */
public class QuickEmailPresenterTest extends PresenterTestBase {

    private QuickEmailPresenter mPresenter;

    @Override
    @Before
    public void setUp() {
        super.setUp();
        QuickEmailFragment fragment = new QuickEmailFragment();
        // Injection fills fragment.presenter, which is read only after this call.
        mApp.getApplicationComponent().plusQuickEmailComponent(new QuickEmailModule()).inject(fragment);
        mPresenter = fragment.presenter;
        attach(mPresenter, QuickEmailView.class);
    }

    @Test
    public void sendNeedsValidRecipientsSomeContentAndFinishedUploads() throws Exception {
        List<Chip> valid = chips("bob@demo.example", "+44 7700 900123");
        // With no recipients, the button stays disabled even when a subject is given.
        mPresenter.enteredDataChanged(true, new ArrayList<Chip>(), "Hello", "");
        assertEquals(false, mCalls.last("setSendEmailButtonEnabled"));
        // One chip that is neither an email nor a phone number makes the whole recipient set
        // invalid.
        mPresenter.enteredDataChanged(true, chips("bob@demo.example", "bob at demo"), "Hello", "");
        assertEquals(false, mCalls.last("setSendEmailButtonEnabled"));
        // Valid recipients with an empty subject and body still leave the button disabled.
        mPresenter.enteredDataChanged(true, valid, "", "");
        assertEquals(false, mCalls.last("setSendEmailButtonEnabled"));
        // The body alone counts as content, so the button is enabled.
        mPresenter.enteredDataChanged(true, valid, "", "Hi Bob");
        assertEquals(true, mCalls.last("setSendEmailButtonEnabled"));

        // Writes a real file in the cache dir so that the selected upload has an existing path.
        File file = new File(mHost.app.getCacheDir(), "notes.txt");
        Files.write(file.toPath(), "notes".getBytes());
        ArrayList<FileInfo> files = new ArrayList<>();
        files.add(FileInfo.from(file));
        // With the connection marked as up, the selected file starts uploading; while it is
        // pending, otherwise sendable data leaves the button disabled.
        mPresenter.internetConnectedStateChanged(true);
        mPresenter.uploadFileSelected(files);
        mPresenter.enteredDataChanged(true, valid, "Hello", "Hi Bob");
        assertEquals(false, mCalls.last("setSendEmailButtonEnabled"));
    }

    @Test
    public void sendIsRefusedWhileTheAccountIsInactive() {
        // With the active flag set to N, sending shows the inactive-account dialog and the
        // activity is not finished.
        PrefsUtils.setAccountActive("N");
        mPresenter.sendClicked("Hello", "Hi Bob", "");
        assertTrue(mCalls.has("showAccountInactiveDialog"));
        assertFalse(mCalls.has("finishActivity"));
    }

    /** The chips the recipients field makes of the typed texts, valid as its validator judges them. */
    private List<Chip> chips(String... typed) {
        // A set-up activity hosts the field so its views are attached and can post work to the
        // main looper.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ChipsInputLayout field = new ChipsInputLayout(screen, null);
        screen.setContentView(field);
        field.setChipValidator(new ContactChipValidator());
        for (String text : typed) {
            // Each text is typed into the inner input and turned into a chip, as when a user
            // confirms an entry.
            field.mChipsInput.setText(text);
            field.addDefaultCustomChip();
        }
        // Runs the work posted to the main looper so that all chip additions are done before
        // getSelectedChips is read.
        shadowOf(Looper.getMainLooper()).idle();
        return field.getSelectedChips();
    }
}
