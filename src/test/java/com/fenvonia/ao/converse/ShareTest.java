package com.fenvonia.ao.converse;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.fenvonia.ao.clean_architecture.presentation.share.ShareActivity;
import com.fenvonia.ao.ui.ShareWithRelationshipActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Job 37: a file shared from another app goes to the vault of the relationship picked. */
public class ShareTest extends ConverseTestBase {

    @Test
    public void sharedFileGoesToTheVault() throws Exception {
        Activity main = mHost.loginToMain();
        File file = new File(main.getCacheDir(), "report.txt");
        Files.write(file.toPath(), "Quarterly report".getBytes());
        Activity pick = mHost.launch(ShareWithRelationshipActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(main, "com.alwaysorg.ao", file)));
        ListView list = (ListView) ((android.view.ViewGroup) pick.findViewById(android.R.id.content)).getChildAt(0);
        android.view.View row = row(await(() -> find(list, "Demo Team"), "Demo Team in the list"));
        list.performItemClick(row, list.getPositionForView(row), 0);
        mHost.step();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Activity share = screen(ShareActivity.class);
        mHost.runUntil(() -> false, 1500);
        tapField(share, "mTvShare");

        String id = await(() -> fileId("report.txt"), "the file in the vault");
        assertEquals("Quarterly report", new String(mHost.server.store().content(id)));
        assertEquals("101", mHost.server.store().list("vault").get(mHost.server.store().list("vault").size() - 1).path("RelationId").asText());
    }
}
