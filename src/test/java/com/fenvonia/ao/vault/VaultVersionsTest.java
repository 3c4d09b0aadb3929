/*
 * Drives Demo Team's vault through uploading a new version of welcome.txt, once from its actions
 * sheet and once by attaching a file of the same name, then checks the server store
 * (mHost.server): the content under file id 5002, the entries marked _OldVersionOf it, and the
 * rows of the version history. Each upload runs the same steps in order: pick answers the file
 * chooser the vault launched, the positive dialog button confirms, and createVersion fills the
 * note and waits for the new-version screen to finish. The @Before step edits the store before
 * either test opens the app.
 */
package com.fenvonia.ao.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.vault_versioned.create.VaultVersionedCreateFragment;
import com.fenvonia.ao.clean_architecture.presentation.vault_versioned.list.VaultVersionedListFragment;
import com.fenvonia.ao.ui.ActionActivity;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 29: versioned upload, a new version, the version history, deleting versions. */
public class VaultVersionsTest extends VaultTestBase {

    /** welcome.txt's two seeded versions as if uploaded within one second: only their order of upload tells them apart. */
    @Before
    public void versionsOfOneSecond() {
        for (JsonNode f : mHost.server.store().list("vault")) {
            // Only entry 5012 changes; other entries keep their seeded times. The cast to
            // ObjectNode is what allows put to change the node in place.
            if ("5012".equals(f.path("Id").asText())) ((ObjectNode) f).put("LastModifiedTimeUTC", 1700000000L);
        }
    }

    /** The server's older versions of a file. */
    private List<String> oldVersions(String fileId) {
        // Collects the id of every entry whose _OldVersionOf equals fileId; path gives a missing
        // node whose asText is empty, so entries without that field never match.
        List<String> ids = new ArrayList<>();
        for (JsonNode f : mHost.server.store().list("vault")) {
            if (fileId.equals(f.path("_OldVersionOf").asText())) ids.add(f.path("Id").asText());
        }
        return ids;
    }

    /** Picks the file in the device's chooser the vault opened. */
    private void pick(Activity vault, String name, String text) throws Exception {
        // The file's text is written as UTF-8 so the asserts can compare the server's bytes
        // against the same string.
        File file = new File(vault.getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // Waits until the app has launched an external intent and takes the first one queued, so a
        // later pick can't get the same chooser again.
        Intent chooser = await(() -> mHost.external.isEmpty() ? null : mHost.external.remove(0), "file chooser");
        // Robolectric hands the vault a RESULT_OK carrying the file's URI, using the request code
        // of the chooser intent it recorded when the activity was started.
        shadowOf(vault).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Lets the app handle the result before the caller confirms the dialog that follows.
        mHost.step();
    }

    private void createVersion(String note) {
        // ActionActivity also hosts the version list, so the wait checks the content fragment and
        // not just the activity class.
        ActionActivity create = await(() -> mHost.top() instanceof ActionActivity
                && ((ActionActivity) mHost.top()).getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof VaultVersionedCreateFragment
                ? (ActionActivity) mHost.top() : null, "new version screen");
        ((EditText) create.findViewById(R.id.et_versioned_note)).setText(note);
        tap(create.findViewById(R.id.btn_versioned_create));
        // The screen finishing is the sign the upload is done; the asserts read the server
        // directly, so they must come after this.
        await(() -> create.isFinishing(), "version uploaded");
    }

    /** A new version under another file name keeps the vault name; the history lists it; an old version is deleted. */
    @Test
    public void uploadANewVersionThenDeleteAnOldOne() throws Exception {
        Activity vault = openVault("Demo Team");
        fileAction("welcome.txt", "Upload new version");
        // The picked file's name differs from welcome.txt, so the Name assert below shows the
        // vault entry keeps its own name.
        pick(vault, "welcome-v3.txt", "Third version");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        createVersion("Reviewed");
        // The new content is stored under the same id 5002, so the current entry keeps its id
        // across versions.
        assertEquals("Third version", new String(mHost.server.store().content("5002"), StandardCharsets.UTF_8));
        assertEquals("welcome.txt", serverFile("101", "welcome.txt").path("Name").asText());
        // Two: the seeded old version plus the content this upload replaced.
        assertEquals(2, oldVersions("5002").size());

        fileAction("welcome.txt", "Version history");
        // Three rows: the current version and the two older ones.
        await(() -> mHost.top() instanceof ActionActivity && rows(R.id.rv_versioned_list).size() == 3, "three versions");
        ActionActivity history = (ActionActivity) mHost.top();
        assertEquals(VaultVersionedListFragment.class, history.getSupportFragmentManager().findFragmentById(android.R.id.content).getClass());
        // Child 2 is the third row on screen, taken as the oldest; the assert on 5012 below
        // confirms it was the seeded old version.
        android.view.View oldest = ((androidx.recyclerview.widget.RecyclerView) history.findViewById(R.id.rv_versioned_list)).getChildAt(2);
        tap(oldest.findViewById(R.id.iv_list_item_file_action));
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        await(() -> rows(R.id.rv_versioned_list).size() == 2, "two versions left");
        // content gives null for a file id that is gone, so this proves the seeded old version was
        // deleted on the server.
        assertNull(mHost.server.store().content("5012"));
    }

    /** Uploading a file named as one in the folder makes it a new version; deleting the current version brings back the previous one. */
    @Test
    public void versionedUploadThenDeleteTheCurrentVersion() throws Exception {
        Activity vault = openVault("Demo Team");
        menu(R.id.menu_item_attach);
        mHost.step();
        tap(dialog().findViewById(R.id.bsdi_attach_file));
        // Named as the file already in the folder, so the upload becomes a new version of 5002 and
        // not a new entry.
        pick(vault, "welcome.txt", "Third version");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // The upload goes through with an empty note, as the asserts below show.
        createVersion("");
        assertEquals("Third version", new String(mHost.server.store().content("5002"), StandardCharsets.UTF_8));
        assertEquals(2, oldVersions("5002").size());

        fileAction("welcome.txt", "Delete");
        tap(dialog().findViewById(R.id.bsdi_delete_current_version));
        // Old versions drop from 2 to 1 because the previous version becomes current again under
        // 5002.
        await(() -> oldVersions("5002").size() == 1, "the current version deleted");
        // The restored content is the seeded text, not the text uploaded in this test.
        assertEquals("Welcome to Demo Advisors. Second version.", new String(mHost.server.store().content("5002"), StandardCharsets.UTF_8));
    }
}
