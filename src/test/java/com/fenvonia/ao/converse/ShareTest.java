/*
 * Feeds files into the app as another app would, through an ACTION_SEND intent to
 * ShareWithRelationshipActivity, and then checks the server. share picks the relationship row by
 * its name, picks a target in the dialog that follows and waits for a new ShareActivity. The test
 * sends one file to the vault and another by email, and both must land under relation id 101.
 */
package com.fenvonia.ao.converse;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.share.ShareActivity;
import com.fenvonia.ao.ui.ShareWithRelationshipActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Job 37: a file shared from another app goes to the vault of the relationship picked, or by email to it. */
public class ShareTest extends ConverseTestBase {

    /** Shares file into the app to the relationship shown as name, then to the target at position (0 vault ... 2 email). */
    private Activity share(Activity main, File file, String name, int target) {
        // Remembers the top activity so that a ShareActivity left over from an earlier share is
        // not taken for the new one.
        Activity before = mHost.top();
        Activity pick = mHost.launch(ShareWithRelationshipActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(main, "com.alwaysorg.ao", file)));
        // The relationship list is found as the first child of the content view, with no id.
        ListView list = (ListView) ((android.view.ViewGroup) pick.findViewById(android.R.id.content)).getChildAt(0);
        android.view.View row = row(await(() -> find(list, name), name + " in the list"));
        // Clicks through the ListView with the row's own position so the list's item listener
        // receives it.
        list.performItemClick(row, list.getPositionForView(row), 0);
        mHost.step();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, target, 0);
        Activity share = await(() -> mHost.top() instanceof ShareActivity && mHost.top() != before ? mHost.top() : null, "the share screen");
        // Lets 1500 ms of work run so the share screen finishes loading.
        mHost.runUntil(() -> false, 1500);
        return share;
    }

    @Test
    public void sharedFileGoesToTheVaultAndByEmail() throws Exception {
        Activity main = mHost.loginToMain();
        File file = new File(main.getCacheDir(), "report.txt");
        Files.write(file.toPath(), "Quarterly report".getBytes());
        tapField(share(main, file, "Demo Team", 0), "mTvShare");

        String id = await(() -> fileId("report.txt"), "the file in the vault");
        assertEquals("Quarterly report", new String(mHost.server.store().content(id)));
        // The newest vault entry, the last in the list, must belong to relation 101.
        assertEquals("101", mHost.server.store().list("vault").get(mHost.server.store().list("vault").size() - 1).path("RelationId").asText());

        File budget = new File(main.getCacheDir(), "budget.txt");
        Files.write(budget.toPath(), "Budget draft".getBytes());
        Activity mail = share(main, budget, "Demo Team", 2);
        ((EditText) mail.findViewById(R.id.et_message_subject)).setText("Budget for the team");
        mHost.step();
        tapField(mail, "tvSend");
        JsonNode sent = await(() -> sent("Budget for the team"), "the email on the server");
        assertEquals("101", sent.path("RelationId").asText());
        // path(0) gives a missing node instead of throwing when no file is listed, so an absent
        // attachment fails on the name comparison.
        assertEquals("budget.txt", sent.path("FileInfoList").path(0).path("Name").asText());
    }
}
