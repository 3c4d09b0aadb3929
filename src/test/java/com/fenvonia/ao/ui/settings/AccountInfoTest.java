/*
 * Tests four settings screens, each opened through openSettingsRow: the account activity list, the
 * storage usage figures, the email signature switch and its editor, and the feedback form,
 * including leaving the feedback screen before the server answers. The class runs Robolectric with
 * a paused main looper, so queued work on it runs only while the host steps or runs until a
 * condition holds. Expected values are read from the server's store and the app's preferences.
 */
package com.fenvonia.ao.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.email_signature.create_edit_email_signature.CreateEditEmailSignatureActivity;
import com.fenvonia.ao.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Jobs 41-44: account activity, storage usage, email signature, feedback. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccountInfoTest extends SettingsTestBase {

    @Test
    public void accountActivityListsThisLogin() {
        Activity screen = openSettingsRow(R.id.tv_settings_account_activity);
        RecyclerView list = screen.findViewById(R.id.rv_activity_info);
        assertTrue(mHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 10000));

        // The list's children are created only once it is measured and laid out. Without this,
        // getChildAt(0) would have no view to search.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        TextView details = list.getChildAt(0).findViewById(R.id.tv_account_activity_details);
        // The details text doubles as the failure message. It must name the loopback address the
        // test's login came from.
        assertTrue(details.getText().toString(), details.getText().toString().contains("127.0.0.1"));
    }

    @Test
    public void storageUsageShowsTheServerFigures() {
        Activity screen = openSettingsRow(R.id.tv_settings_storage_usage);
        TextView notes = screen.findViewById(R.id.htv_notes_made);
        // The expected figure counts only the memos in the store created by alice.
        int memos = 0;
        for (JsonNode memo : mHost.server.store().list("memos")) if ("alice".equals(memo.path("CreatedBy").asText())) memos++;
        String expected = String.valueOf(memos);

        // The screen must show exactly that count as text.
        assertTrue(mHost.runUntil(() -> expected.equals(notes.getText().toString()), 10000));
        assertEquals("MB", ((TextView) screen.findViewById(R.id.tv_storage_used_unit)).getText().toString());
    }

    @Test
    public void signatureIsSwitchedOffAndItsEditorOpens() {
        Activity screen = openSettingsRow(R.id.tv_settings_email_signature);
        CompoundButton signature = screen.findViewById(R.id.switch_email_signature);
        // The switch starts on once the signature setting has loaded.
        assertTrue(mHost.runUntil(signature::isChecked, 10000));

        mHost.click(signature);
        // Switching it off must set alice's EnableEmailSignatureFlag to "N" on the server.
        assertTrue(mHost.runUntil(() -> "N".equals(alice().path("EnableEmailSignatureFlag").asText()), 10000));
        // Steps once more before expecting the saved signature html to be cleared to null.
        mHost.step();
        assertNull(PrefsUtils.getSignatureHtml());

        mHost.click(screen.findViewById(R.id.ll_create_or_edit_email_signature));
        Activity editor = newTop(screen);
        assertTrue(editor instanceof CreateEditEmailSignatureActivity);
        WebView page = editor.findViewById(R.id.wv_email_signature);
        // The editor's web view must have loaded a URL ending in that path and query.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/ao/?EmailSignature=true"));
    }

    @Test
    public void feedbackIsSent() {
        Activity screen = openSettingsRow(R.id.tv_settings_feedback);
        TextView submit = screen.findViewById(R.id.tv_save);
        // Sending stays disabled until both subject and body are set.
        assertFalse(submit.isEnabled());
        ((EditText) screen.findViewById(R.id.et_feedback_subject)).setText("Dark mode");
        ((EditText) screen.findViewById(R.id.et_feedback_body)).setText("Please add a dark theme.");
        assertTrue(submit.isEnabled());

        mHost.click(submit);
        // Exactly one feedback record must arrive. Its Report holds the subject and body as typed.
        assertTrue(mHost.runUntil(() -> mHost.server.store().list("feedback").size() == 1, 10000));
        JsonNode report = mHost.server.store().list("feedback").get(0).path("Report");
        assertEquals("Dark mode", report.path("subject").asText());
        assertEquals("Please add a dark theme.", report.path("body").asText());
        // After sending, a dialog shows. Its positive button must close the screen.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(mHost.runUntil(screen::isFinishing, 5000));
    }

    @Test
    public void feedbackScreenLeftBeforeTheAnswerDoesNotCrash() {
        // Collects any uncaught exception on the test thread, so a late crash fails the assert
        // below instead of ending the run.
        List<Throwable> crashes = new ArrayList<>();
        Thread.currentThread().setUncaughtExceptionHandler((thread, error) -> crashes.add(error));
        Activity screen = openSettingsRow(R.id.tv_settings_feedback);
        ((EditText) screen.findViewById(R.id.et_feedback_body)).setText("Please add a dark theme.");
        // The stand-in answers only once the screen is gone: it serves no request while its store is held.
        synchronized (mHost.server.store()) {
            // Sends the report and then leaves through the home item in one stretch, so the screen
            // is destroyed before any answer can arrive.
            mHost.click(screen.findViewById(R.id.tv_save));
            assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
            mHost.step();
            assertTrue(screen.isDestroyed());
        }
        // The condition only becomes true on a crash, so this waits up to 3 s for one and its
        // result is ignored.
        mHost.runUntil(() -> !crashes.isEmpty(), 3000);
        // Clears the handler so later code on this thread no longer collects into this list.
        Thread.currentThread().setUncaughtExceptionHandler(null);
        // Comparing against "[]" shows any collected errors in the failure message.
        assertEquals("[]", crashes.toString());
    }
}
