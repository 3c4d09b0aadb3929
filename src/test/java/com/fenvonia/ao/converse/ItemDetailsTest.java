/*
 * Drives the item details screen from a relationship's dashboard. It covers showing a voice
 * message and saving a note, moving an email attachment to the vault, forwarding and deleting that
 * email, accepting an e-sign request, and showing a recipient's signing date. Items are opened by
 * finding their text in the dashboard's event list. Each result is checked by polling the server
 * store or the device database through await, because the app does this work asynchronously.
 */
package com.fenvonia.ao.converse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenvonia.ao.AppForeground;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.QuickEmailActivity;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.view.ChipsInputLayout;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.ui.ContactActionsActivity;
import com.fenvonia.ao.ui.ItemDetailsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Jobs 23-25: an item's details, its actions, e-sign. */
public class ItemDetailsTest extends ConverseTestBase {

    /** The item of the seed's history with that id. */
    private JsonNode item(String id) {
        for (JsonNode h : mHost.server.store().list("history")) {
            JsonNode d = h.path("ItemData");
            // asText with a default falls back from MsgId to EventId to HistId, so one id finds
            // emails, events and other history entries.
            if (id.equals(d.path("MsgId").asText(d.path("EventId").asText(d.path("HistId").asText())))) return d;
        }
        return null;
    }

    /** Whether the device holds the newest e-sign event ("S") of the stand-in's history. */
    private boolean signatureStored() {
        String id = null;
        for (JsonNode h : mHost.server.store().list("history")) {
            // The last S entry in the list wins.
            if ("S".equals(h.path("ItemData").path("AccessInd").asText())) id = h.path("ItemData").path("HistId").asText();
        }
        if (id == null) return false;
        // Queries the file access log under that id. The try-with-resources block closes the
        // cursor, and a null cursor counts as not stored.
        try (Cursor c = mHost.app.getContentResolver().query(AoContract.ConvFileAccessLogContract.buildUri(id), null, null, null, null)) {
            return c != null && c.getCount() > 0;
        }
    }

    private Activity openEvent(Activity dashboard, String text) {
        // Waits for findInList to scroll the matching text into view, then taps the whole row that
        // holds it.
        tap(row(await(() -> findInList(dashboard.findViewById(R.id.fedrv_contact_actions_last_events), text), "event " + text)));
        return screen(ItemDetailsActivity.class);
    }

    @Test
    public void showMarkReadAndNote() {
        Activity dashboard = openRelationship("Demo Team");
        Activity details = openEvent(dashboard, "Voice message");
        // The title appears only once the item has loaded.
        await(() -> "Voice message received".equals(String.valueOf(((AppCompatActivity) details).getSupportActionBar().getTitle())), "the header");
        assertEquals("0:12", ((TextView) shown(details, R.id.tv_duration)).getText().toString());
        // Opening the item marks it read for this user on the server, under the _u map.
        await(() -> "Y".equals(item("7003").path("_u").path("alice").path("ReadInd").asText()), "the voice message marked read on the server");
        ((EditText) shown(details, R.id.et_note)).setText("Ring Bob about invoice 88");
        // Leaving the screen is what sends the note to the server.
        details.onBackPressed();
        await(() -> "Ring Bob about invoice 88".equals(item("7003").path("_u").path("alice").path("Notes").asText()), "the note on the server");
        // Reopening shows the note loaded back, which proves the round trip.
        Activity again = openEvent(dashboard, "Voice message");
        await(() -> "Ring Bob about invoice 88".equals(((EditText) again.findViewById(R.id.et_note)).getText().toString()), "the note in the reopened item");
        again.onBackPressed();

        // An account event links to its relationship. The screen it opens must be a new
        // ContactActionsActivity instance, not the dashboard.
        Activity event = openEvent(dashboard, "Bob Baker joined the relationship");
        await(() -> find(event.findViewById(R.id.tv_action_for), "Demo Team"), "the account event's relationship");
        tap(await(() -> shown(event, R.id.btn_open_relationship), "open the relationship"));
        await(() -> mHost.top() instanceof ContactActionsActivity && mHost.top() != dashboard ? mHost.top() : null, "the relationship opened from the event");
    }

    @Test
    public void moveAttachmentToVaultForwardAndDeleteEmail() {
        openEvent(openRelationship("Demo Team"), "Welcome to the team");
        // The move action needs the attachment loaded, so the test waits for it before using the
        // menu.
        await(() -> findOnTop("welcome.txt"), "the attachment");
        menu(R.id.menu_item_move_to_vault);
        // The copy in the vault is named with a "Copy of" prefix.
        await(() -> fileId("Copy of welcome.txt"), "the attachment copied into the vault");

        menu(R.id.menu_item_forward);
        Activity mail = screen(QuickEmailActivity.class);
        await(() -> findOnTop("welcome.txt"), "the attachment on the form");
        ChipsInputLayout chips = mail.findViewById(R.id.chips_input);
        // Typing an address and pressing Done makes a chip, as a user would.
        chips.mChipsInput.setText("carol@demo.example");
        chips.mChipsInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        mHost.step();
        // The send control is a field of the form's fragment, so it is tapped through reflection.
        tapField(mail, "tvSend");
        JsonNode file = await(() -> sent("Fw: Welcome to the team"), "the forwarded email on the server").path("FileInfoList").path(0);
        assertEquals("welcome.txt", file.path("Name").asText());
        // The forwarded file's content equals the content of the original attachment stored under
        // 5002.
        assertEquals(new String(mHost.server.store().content("5002")), new String(mHost.server.store().content(file.path("Id").asText())));

        // Waits until the details screen is back on top before using its delete menu.
        screen(ItemDetailsActivity.class);
        menu(R.id.menu_item_delete_email);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        await(() -> item("7001").path("_deletedFor").has("alice"), "the email deleted on the server");
    }

    @Test
    public void acceptESignRequestAfterDownload() {
        // Storage permission is granted first so that the download raises no permission prompt.
        shadowOf(mHost.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The e-sign request belongs to another user, who logs in with that user's own PIN.
        Activity main = loginAs("carol", "Carol-pass1", "5678");
        Activity details = openEvent(openRelationship(main, "Alice Archer"), "Please sign the contract");
        mHost.click(await(() -> shown(details, R.id.btn_preview_e_sign_accept), "accept button"));
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // The first confirmation starts the download, and the flag shows when the server has
        // recorded it.
        await(() -> "Y".equals(item("7007").path("FileInfoList").get(0).path("ESignRecipientList").get(0).path("HasDownloadedFlag").asText()),
                "the document downloaded");
        // accept answers again once the app has finished the download
        await(() -> {
            // Clicks accept on each poll while it is shown and enabled, until a dialog is on
            // screen.
            View accept = shown(details, R.id.btn_preview_e_sign_accept);
            if (accept != null) accept.performClick();
            mHost.step();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        }, "the accept confirmation");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Status A on the file marks it signed on the server.
        await(() -> "A".equals(item("7007").path("FileInfoList").get(0).path("ESignStatusInd").asText()), "the file signed on the server");
        details.onBackPressed();
        // back in the app, the history brings the signature's event, shown when the relationship opens again
        mHost.leaveApp(true);
        // Waits until foreground tracking reports the app in the background, so that the return
        // counts as coming back.
        mHost.runUntil(() -> AppForeground.get().isBackground(), 5000);
        mHost.leaveApp(false);
        await(this::signatureStored, "the signature's event on the device");
        // Closes the old dashboard so the relationship opens again and lists the new event.
        screen(ContactActionsActivity.class).onBackPressed();
        Activity signed = openEvent(openRelationship(main, "Alice Archer"), "File e-signed");
        tap(await(() -> shown(signed, R.id.btn_open_e_sign_email), "open the e-sign email"));
        await(() -> mHost.top() != signed && findOnTop("Please sign the contract") != null, "the e-sign email");
    }

    @Test
    public void recipientsStatusShowsSigningDate() {
        ((ObjectNode) item("7007").path("FileInfoList").get(0).path("ESignRecipientList").get(0))
                .put("ESignStatusInd", "A").put("ESignStatusTimeUTC", String.valueOf(System.currentTimeMillis() / 1000));
        // The store is edited before the screen opens, so the details load with the recipient
        // already signed.
        Activity details = openEvent(openRelationship("Carol Client"), "Please sign the contract");
        // Only the current year is matched, whatever date format the screen uses.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        await(() -> find(details.findViewById(R.id.tv_e_sign_recipient_details), year), "the signing date in the recipients' status");
    }

    /**
     * Gives null unless the view exists, is shown and is enabled, so await keeps polling until the
     * view can be tapped.
     */
    private static View shown(Activity activity, int id) {
        View v = activity.findViewById(id);
        return v != null && v.isShown() && v.isEnabled() ? v : null;
    }
}
