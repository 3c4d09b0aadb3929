/*
 * Seeds the server with an email carrying two attachments, each also stored as a hidden vault
 * entry tied to the message. The test opens the email from a relationship's recent events, chooses
 * move to vault from the menu and picks one attachment on the move screen. Only the picked file is
 * then expected to be found in the relationship's vault.
 */
package com.fenvonia.ao.vault;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenvonia.ao.R;
import com.fenvonia.ao.ui.ActionActivity;
import com.fenvonia.ao.ui.ItemDetailsActivity;

import org.junit.Test;

/** Job 32: the attachments of an email, picked on the move screen, go into the relationship's vault. */
public class MoveToVaultTest extends VaultTestBase {

    /** An email of Demo Team from bob with two attachments, kept by the server as hidden vault files. */
    private void emailWithTwoAttachments() {
        // The history entry's ItemData carries RelationId 101 and MsgId 7101. The vault entries
        // below reuse both values to tie each attachment to this email and relationship.
        ObjectNode data = mHost.server.store().list("history").addObject().put("ItemType", "MsgItem").putObject("ItemData")
                .put("RelationId", "101").put("MsgId", "7101").put("MsgIdent", "7101").put("MsgType", "E").put("MsgOriginInd", "A")
                .put("MsgSubject", "Minutes and agenda").put("MsgBody", "Both attached.").put("SentStatus", "S")
                .put("SentTimeUTC", 1700090000).put("UpdateTimeUTC", 1700090000).put("MsgRoleTimeUTC", "1700090000");
        data.putObject("Sender").put("UserName", "bob").put("DisplayName", "Bob Baker");
        data.putArray("RecipientList").addObject().put("UserName", "alice").put("DisplayName", "Alice Archer");
        ArrayNode files = data.putArray("FileInfoList");
        // Each pair is an id and a file name. The same id goes into the email's file list and into
        // its vault entry, so both sides refer to one file.
        String[][] attachments = {{"5601", "minutes.txt"}, {"5602", "agenda.txt"}};
        for (String[] a : attachments) {
            files.addObject().put("Id", a[0]).put("Name", a[1]).put("FullName", a[1]).put("Type", "F").put("PreviewInd", "Y").put("SizeMB", "0.00");
            // Each entry is marked hidden and sits at the vault root; the test expects the one
            // that is not picked to stay out of the server's vault lookup after the move.
            mHost.server.store().list("vault").addObject().put("Id", a[0]).put("RelationId", "101").put("Name", a[1]).put("FullName", a[1])
                    .put("Type", "F").put("ParentFolderId", "-1").put("MimeType", "text/plain").put("LastModifiedTimeUTC", 1700090000)
                    .put("_Hidden", "Y").put("MsgId", "7101");
        }
    }

    @Test
    public void moveTheChosenAttachmentsOfAnEmail() {
        emailWithTwoAttachments();
        Activity dashboard = openRelationship("Demo Team");
        tap(await(() -> find(dashboard.findViewById(R.id.fedrv_contact_actions_last_events), "Minutes and agenda"), "the email"));
        Activity details = screen(ItemDetailsActivity.class);
        await(() -> findOnTop("agenda.txt"), "the attachments");
        menu(R.id.menu_item_move_to_vault);
        mHost.step();

        ActionActivity move = screen(ActionActivity.class);
        ListView files = await(() -> move.findViewById(R.id.lv_move_to_vault_files), "the attachments to pick");
        // Clicks the list row at position 1; the assertions below expect that pick to be
        // minutes.txt.
        files.performItemClick(files.getChildAt(1), 1, 1);
        tap(move.findViewById(R.id.btn_move_to_vault));
        await(() -> move.isFinishing(), "the move screen closed");
        // minutes.txt must now be found in relationship 101's vault, and agenda.txt must not.
        assertNotNull(serverFile("101", "minutes.txt"));
        assertNull(serverFile("101", "agenda.txt"));
    }
}
