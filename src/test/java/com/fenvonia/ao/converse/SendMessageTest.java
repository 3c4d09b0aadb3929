/*
 * Opens the "Welcome to the team" email from the Demo Team dashboard, replies without quoting it,
 * and checks the reply stored in the server's history. The stored item is found by its body text.
 * Its subject must end with the original subject, and it must carry relation id 101.
 */
package com.fenvonia.ao.converse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvonia.ao.R;
import com.fenvonia.ao.ui.ItemDetailsActivity;
import com.fenvonia.ao.ui.SendMessageActivity;

import org.junit.Test;

import jp.wasabeef.richeditor.RichEditor;

/** Job 35 (and the reply of job 24): reply to an email of Demo Team; the message goes to the relationship. */
public class SendMessageTest extends ConverseTestBase {

    @Test
    public void replySendsMessageToTheRelationship() {
        Activity dashboard = openRelationship("Demo Team");
        tap(row(await(() -> findInList(dashboard.findViewById(R.id.fedrv_contact_actions_last_events), "Welcome to the team"), "the email")));
        screen(ItemDetailsActivity.class);
        menu(R.id.menu_item_reply);
        dialogView(R.id.bsdi_reply_email_no_quote);
        Activity reply = screen(SendMessageActivity.class);
        ((RichEditor) reply.findViewById(R.id.hedt_send_message_body)).setHtml("Thanks, got it.");
        menu(R.id.action_send_message);

        JsonNode sent = await(() -> {
            for (JsonNode h : mHost.server.store().list("history")) {
                JsonNode d = h.path("ItemData");
                // Each history entry keeps its message under ItemData; matching on the reply's
                // body skips the seeded entries.
                if (d.path("MsgBody").asText().contains("Thanks, got it.")) return d;
            }
            return null;
        }, "the message on the server");
        assertEquals("101", sent.path("RelationId").asText());
        // endsWith allows a prefix before the original subject; the actual subject doubles as the
        // failure message.
        assertTrue(sent.path("MsgSubject").asText(), sent.path("MsgSubject").asText().endsWith("Welcome to the team"));

        // Back on the dashboard the reply is listed once stored.
        await(() -> mHost.top() instanceof ItemDetailsActivity ? mHost.top() : null, "back on the email").onBackPressed();
        // Done only after leaving the email screen, so the listing is checked on the dashboard
        // itself.
        awaitListed(dashboard, "Thanks, got it.");
    }
}
