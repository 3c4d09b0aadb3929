/*
 * Runs the chat screen end to end against the host's server and PubNub relay, with a second client
 * subscribed to the relationship's channel that records what it hears in mHeard. One test sends a
 * message, has the second client publish a reply, and quotes that reply through the long-press
 * menu. The other attaches a file through the picker, checks the upload and the chat notice, and
 * moves the file into the relationship's vault from the preview. Each test waits for presence on
 * the channel before the app sends.
 */
package com.fenvonia.ao.converse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.chat.ChatActivity;
import com.fenvonia.ao.clean_architecture.presentation.preview.PreviewViewerActivity;
import com.fenvonia.ao.pubnub.PubnubUtils;
import com.fenvonia.ao.pubnub.models.textchat.TChatEvent;
import com.fenvonia.ao.pubnub.models.textchat.TChatMessage;
import com.pubnub.api.PubNub;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Job 20: chat with a relationship (Bob Baker, 103); bob is a PubNub client of the test on the stand-in's relay. */
public class ChatTest extends ConverseTestBase {

    /**
     * Public channel for company demo and relationship 103, shared by the app and the second
     * client.
     */
    private static final String CHANNEL = PubnubUtils.getPublicChannelName("demo", "103");

    @Test
    public void sendReceiveAndQuote() throws Exception {
        action(openRelationship("Bob Baker"), 1);
        Activity chat = screen(ChatActivity.class);
        PubNub bob = bob(CHANNEL);
        // Both the second client and the app's user must be subscribed before the app publishes,
        // or the message may not be heard.
        awaitListening(bob, CHANNEL, "bob");
        awaitListening(bob, CHANNEL, "alice");
        ((EditText) chat.findViewById(R.id.et_chat_message)).setText("Lunch at one?");
        mHost.click(chat.findViewById(R.id.btn_chat_send));
        await(() -> mHeard.stream().anyMatch(m -> m.contains("Lunch at one?")), "bob hears alice");

        // The reply uses the app's own event format, with a timestamp in seconds, so the app lists
        // it as an ordinary message.
        bob.publish().channel(CHANNEL).message(new TChatEvent("bob", "Bob Baker", "Bob Baker", new TChatMessage(
                PubnubUtils.ChatEventTypes.CT_EVENT_MESSAGE, "103", "bob-1", "Yes, see you", System.currentTimeMillis() / 1000))).sync();
        // The long press goes to the bubble inside the row, which is what opens the message's
        // action dialog.
        mHost.longClick(row(await(() -> find(chat.findViewById(R.id.rv_chat_messages), "Yes, see you"), "bob's answer"))
                .findViewById(R.id.ll_chat_message_bubble));
        mHost.step();
        mHost.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_chat_message_long_actions_quote));
        mHost.step();
        // Quoting wraps the text in double quotes and adds a newline in the input.
        assertEquals("\"Yes, see you\"\n", ((EditText) chat.findViewById(R.id.et_chat_message)).getText().toString());
        bob.destroy();
    }

    /** Sends a file into the chat, then opens it from the chat and moves it into the relationship's vault. */
    @Test
    public void sendAttachmentAndMoveItToTheVault() throws Exception {
        action(openRelationship("Bob Baker"), 1);
        Activity chat = screen(ChatActivity.class);
        PubNub bob = bob(CHANNEL);
        awaitListening(bob, CHANNEL, "bob");
        File file = new File(chat.getCacheDir(), "minutes.txt");
        Files.write(file.toPath(), "Minutes of the meeting".getBytes());
        mHost.click(chat.findViewById(R.id.btn_chat_attach));
        mHost.step();
        // Takes the picker intent off the host's list of outgoing intents, then answers it with a
        // content URI for the file from the FileProvider authority.
        Intent picker = mHost.external.remove(mHost.external.size() - 1);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(FileProvider.getUriForFile(chat, "com.alwaysorg.ao", file)));

        await(() -> find(chat.findViewById(R.id.rv_chat_messages), "minutes.txt"), "the attachment in the chat");
        await(() -> mHeard.stream().anyMatch(m -> m.contains("minutes.txt")), "bob hears of the file");
        // The uploaded bytes on the server match the file written above.
        assertEquals("Minutes of the meeting", new String(mHost.server.store().content(fileId("minutes.txt"))));

        tap(find(chat.findViewById(R.id.rv_chat_messages), "minutes.txt"));
        PreviewViewerActivity preview = screen(PreviewViewerActivity.class);
        assertTrue("move to vault offered", shadowOf(preview).getOptionsMenu().findItem(R.id.action_preview_move_to_vault).isVisible());
        menu(R.id.action_preview_move_to_vault);
        // Waits for a visible file of that name at the root of relationship 103's vault, then
        // compares its content.
        JsonNode moved = await(() -> inVault("103", "minutes.txt"), "the file in the vault");
        assertEquals("Minutes of the meeting", new String(mHost.server.store().content(moved.path("Id").asText())));
        bob.destroy();
    }

    /** The shown (not hidden) file of that name in the root of the relationship's vault on the stand-in server. */
    private JsonNode inVault(String relId, String name) {
        // Only entries with ParentFolderId 0 and no _Hidden field count.
        for (JsonNode f : mHost.server.store().list("vault")) {
            if (relId.equals(f.path("RelationId").asText()) && "0".equals(f.path("ParentFolderId").asText())
                    && name.equals(f.path("Name").asText()) && !f.has("_Hidden")) return f;
        }
        return null;
    }
}
