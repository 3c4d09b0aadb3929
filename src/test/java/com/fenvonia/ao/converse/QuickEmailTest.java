/*
 * Composes quick emails in QuickEmailActivity and checks what the fake server stores. compose logs
 * in, opens the quick email screen from the main dashboard, enters one recipient and then calls
 * write, which fills in the body and the subject. The tests then take one of three paths: attach a
 * file marked for e-signature and pick a security level, send from a relationship dashboard, or
 * save a draft on back and then reopen and delete it. Sent mails are found on the server by
 * subject through sent, and each check reads fields of that stored item.
 */
package com.fenvonia.ao.converse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.QuickEmailActivity;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.view.ChipsInputLayout;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import jp.wasabeef.richeditor.RichEditor;

/** Jobs 33 and 34: quick email from the main screen or a relationship's dashboard (recipient, attachment asking for e-sign, security level, send) and its drafts. */
public class QuickEmailTest extends ConverseTestBase {

    private Activity compose(String to, String subject, String body) {
        mHost.click(mHost.loginToMain().findViewById(R.id.tv_dashboard_action_quick_email));
        Activity mail = screen(QuickEmailActivity.class);
        // The condition never holds, so this only lets 1000 ms of queued work run, giving the
        // screen time to load before anything is typed.
        mHost.runUntil(() -> false, 1000);
        ChipsInputLayout chips = mail.findViewById(R.id.chips_input);
        chips.mChipsInput.setText(to);
        // Sends the keyboard's done action so the typed address is taken as a recipient rather
        // than left as input text.
        chips.mChipsInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        write(mail, subject, body);
        return mail;
    }

    private void write(Activity mail, String subject, String body) {
        ((RichEditor) mail.findViewById(R.id.hedt_input_message)).setHtml(body);
        ((EditText) mail.findViewById(R.id.et_message_subject)).setText(subject);
        mHost.step();
    }

    @Test
    public void sendWithESignAttachment() throws Exception {
        Activity mail = compose("bob@demo.example", "Engagement letter", "Please sign the letter.");
        File letter = new File(mail.getCacheDir(), "letter.txt");
        // The file sits in the activity's cache dir and is handed over through the FileProvider
        // authority com.alwaysorg.ao, so the app reads it through a content Uri, like a picked
        // file.
        Files.write(letter.toPath(), "Engagement terms".getBytes());
        mHost.click(mail.findViewById(R.id.ib_attachment));
        mHost.step();
        // The e-sign type is chosen before attach file; the attachment is then stored with
        // ReqESignFlag Y.
        dialogView(R.id.bsdi_attachment_type_e_sign);
        dialogView(R.id.bsdi_attach_file);
        // Removes the last intent recorded in mHost.external, the file picker launch, and answers
        // it with RESULT_OK and the letter's Uri.
        Intent picker = mHost.external.remove(mHost.external.size() - 1);
        shadowOf(mail).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(FileProvider.getUriForFile(mail, "com.alwaysorg.ao", letter)));
        // fileId yields null until the server holds letter.txt, so await returns the stored file's
        // id.
        await(() -> fileId("letter.txt"), "the attachment uploaded");
        mHost.runUntil(() -> false, 1000);
        // The security icon is checked only after the upload and a further second of work.
        assertTrue("the security level is offered", mail.findViewById(R.id.tv_encryption_icon).isShown());
        tap(mail.findViewById(R.id.tv_encryption_icon));
        tap(await(() -> findOnTop("Maximum security"), "the security levels"));
        // Waits for the quick email screen to be on top again once the level list closes.
        screen(QuickEmailActivity.class);
        // Taps the view held in the activity's field named tvSend.
        tapField(mail, "tvSend");

        JsonNode item = await(() -> sent("Engagement letter"), "the email on the server");
        assertEquals("bob", item.path("RecipientList").get(0).path("UserName").asText());
        // Maximum security is stored as InternalOnlyFlag Y and TrustedDomainFwdInd N.
        assertEquals("Y", item.path("InternalOnlyFlag").asText());
        assertEquals("N", item.path("TrustedDomainFwdInd").asText());
        JsonNode file = item.path("FileInfoList").get(0);
        assertEquals("Y", file.path("ReqESignFlag").asText());
        // The e-sign recipients repeat the mail's recipient, bob.
        assertEquals("bob", file.path("ESignRecipientList").get(0).path("UserName").asText());
        // The stored content must equal the bytes written to the file, so the attachment arrived
        // unchanged.
        assertEquals("Engagement terms", new String(mHost.server.store().content(file.path("Id").asText())));
    }

    @Test
    public void sentFromARelationshipDashboardIsListedThere() {
        Activity dashboard = openRelationship("Demo Team");
        // Action 3 on a relationship dashboard opens quick email for that relationship, so no
        // recipient is typed and the mail must carry RelationId 101.
        action(dashboard, 3);
        Activity mail = screen(QuickEmailActivity.class);
        mHost.runUntil(() -> false, 1000);
        write(mail, "Site visit", "Tuesday at ten.");
        tapField(mail, "tvSend");
        assertEquals("101", await(() -> sent("Site visit"), "the email on the server").path("RelationId").asText());
        awaitListed(dashboard, "Site visit");
    }

    @Test
    public void draftSavedOpenedAndDeleted() throws Exception {
        Activity mail = compose("bob@demo.example", "Draft plan", "Half done.");
        // Pressing back and then choosing save in the sheet that follows keeps the unfinished mail
        // as a draft.
        mail.onBackPressed();
        dialogView(R.id.bsdi_cancel_email_save);
        mHost.runUntil(() -> false, 1000);

        mHost.click(mHost.top().findViewById(R.id.tv_dashboard_action_quick_email));
        // The new screen must not be the old instance, which may still be on top while it
        // finishes.
        Activity again = await(() -> mHost.top() instanceof QuickEmailActivity && mHost.top() != mail ? mHost.top() : null, "a new quick email");
        mHost.click(again.findViewById(R.id.rb_drafts));
        mHost.step();
        tap(await(() -> find(again.findViewById(R.id.rv_drafts), "Draft plan"), "the draft in the list"));
        await(() -> "Draft plan".equals(((EditText) again.findViewById(R.id.et_message_subject)).getText().toString()), "the draft opened");

        // The drafts tab is chosen again because opening a draft leaves the list.
        mHost.click(again.findViewById(R.id.rb_drafts));
        mHost.step();
        mHost.longClick(row(await(() -> find(again.findViewById(R.id.rv_drafts), "Draft plan"), "the draft in the list")));
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        await(() -> find(again.findViewById(R.id.rv_drafts), "Draft plan") == null, "the draft deleted");
    }
}
