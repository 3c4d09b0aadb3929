/*
 * Works a relationship's vault and the user's own area vault through the vault screen: listing,
 * sorting, view switching, search and breadcrumbs, uploads of a picked device file, folder
 * creation and the per-file action menu. Tests compare the visible row names with the files the
 * server keeps, which are looked up by relationship id. Relationship 101 is the one opened as Demo
 * Team, 102 is the other relationship used for copying, and the server gives the Contracts folder
 * id 5001.
 */
package com.fenvonia.ao.vault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.file.download.SaveFileActivity;
import com.fenvonia.ao.clean_architecture.presentation.vault.VaultActivity;
import com.fenvonia.ao.ui.ItemDetailsActivity;
import com.fenvonia.ao.ui.TransferVaultFilesActivity;
import com.fenvonia.ao.utils.PrefsUtils;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.server.Sessions;

/** Jobs 26-28: browse a vault, upload a file and create a folder, the file actions. */
public class VaultTest extends VaultTestBase {

    /** Job 26: list and grid, sort, search and breadcrumbs in a relationship's vault. */
    @Test
    public void browseARelationshipsVault() {
        addServerFile("5500", "agenda.txt", "text/plain");
        Activity vault = openVault("Demo Team");
        // The default order lists the folder first, then the files by name ascending.
        assertEquals(Arrays.asList("Contracts", "agenda.txt", "welcome.txt"), rows());

        tap(vault.findViewById(R.id.tv_vault_section_sort));
        inDialog("Name (Z to A)");
        // Z to A reverses the order of the files while the folder stays first.
        assertEquals(Arrays.asList("Contracts", "welcome.txt", "agenda.txt"), rows());

        menu(R.id.menu_item_vault_list_type);
        mHost.step();
        RecyclerView list = vault.findViewById(R.id.rv_vault_files);
        // The list-type menu item switches the recycler view to a grid layout manager.
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);

        SearchView search = (SearchView) ((Toolbar) vault.findViewById(R.id.action_bar)).getMenu().findItem(R.id.action_vault_search).getActionView();
        // The query is upper case, yet it must still find welcome.txt and hide everything else.
        // Clearing it afterwards restores the full list before the folder is opened.
        search.setQuery("WEL", false);
        mHost.step();
        assertEquals(Arrays.asList("welcome.txt"), rows());
        search.setQuery("", false);
        mHost.step();

        // Opening a folder adds its breadcrumb. Tapping the Vault crumb returns to the root and
        // must remove the Contracts crumb again.
        tap(row("Contracts"));
        await(() -> rows().equals(Arrays.asList("contract.pdf")), "the folder's files");
        assertNotNull(find(vault.findViewById(R.id.vnv_vault_navigation), "Contracts"));
        tap(find(vault.findViewById(R.id.vnv_vault_navigation), "Vault"));
        await(() -> rows().contains("welcome.txt"), "the root again");
        assertNull(find(vault.findViewById(R.id.vnv_vault_navigation), "Contracts"));
    }

    /** Job 26: the vault of the user's own area. */
    @Test
    public void browseMyAreasVault() {
        openMyAreaVault();
        assertEquals(Arrays.asList("notes.txt"), rows());
    }

    /** Job 27: a file picked on the device is uploaded to the open folder; a folder is created. */
    @Test
    public void uploadAFileAndCreateAFolder() throws Exception {
        Activity vault = openVault("Demo Team");
        tap(row("Contracts"));
        // Looking up contract.pdf confirms that Contracts is open before the upload starts.
        row("contract.pdf");
        File picked = new File(vault.getCacheDir(), "minutes.txt");
        Files.write(picked.toPath(), "Minutes of the meeting".getBytes(StandardCharsets.UTF_8));

        menu(R.id.menu_item_attach);
        mHost.step();
        tap(dialog().findViewById(R.id.bsdi_attach_file));
        // The last recorded external intent is taken as the file chooser, and its result is fed
        // back with the picked file's URI, as a user's choice would return it.
        Intent chooser = mHost.external.remove(mHost.external.size() - 1);
        shadowOf(vault).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        row("minutes.txt");
        // The uploaded file's parent is 5001, the Contracts folder opened above, and the bytes the
        // server stores must match what was written.
        assertEquals("5001", serverFile("101", "minutes.txt").path("ParentFolderId").asText());
        assertEquals("Minutes of the meeting", new String(mHost.server.store().content(serverFile("101", "minutes.txt").path("Id").asText()), StandardCharsets.UTF_8));

        menu(R.id.menu_item_attach);
        mHost.step();
        tap(dialog().findViewById(R.id.bsdi_attach_folder));
        // editDialog types the name into the folder dialog; on the server, type D marks the new
        // entry as a folder.
        editDialog("Drafts");
        row("Drafts");
        assertEquals("D", serverFile("101", "Drafts").path("Type").asText());
    }

    @Test
    public void uploadAfterTheSessionRanOutKeepsTheFilesBytes() throws Exception {
        Activity vault = openVault("Demo Team");
        row("Contracts");
        File picked = new File(vault.getCacheDir(), "scan.bin");
        // These exact bytes are compared with the server's copy after the upload.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', (byte) 0xFF, (byte) 0xD8, 0, (byte) 0xC3, (byte) 0x28};
        Files.write(picked.toPath(), bytes);

        menu(R.id.menu_item_attach);
        mHost.step();
        tap(dialog().findViewById(R.id.bsdi_attach_file));
        Intent chooser = mHost.external.remove(mHost.external.size() - 1);
        // The session is expired after the chooser opens but before its result arrives, so the
        // upload starts with a session the server no longer accepts. The bytes on the server must
        // still equal the original ones.
        Sessions.expire(mHost.server.store(), PrefsUtils.getUserAuthToken());
        shadowOf(vault).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        row("scan.bin");
        assertArrayEquals(bytes, mHost.server.store().content(serverFile("101", "scan.bin").path("Id").asText()));
    }

    /** Job 28: rename a file, delete a folder. */
    @Test
    public void renameAndDelete() {
        openVault("Demo Team");
        fileAction("welcome.txt", "Rename");
        // Rename opens a text dialog, and the file must then exist on the server under the new
        // name.
        editDialog("hello.txt");
        row("hello.txt");
        assertNotNull(serverFile("101", "hello.txt"));

        fileAction("Contracts", "Delete");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        await(() -> !rows().contains("Contracts"), "the folder gone");
        // Deleting the folder removes its contents too, so contract.pdf, which lives in Contracts,
        // must be gone from the server.
        assertNull(serverFile("101", "Contracts"));
        assertNull(serverFile("101", "contract.pdf"));
    }

    /** Job 28: move a file into a folder, copy one to another relationship's vault. */
    @Test
    public void moveAndCopyToAnotherVault() {
        openVault("Demo Team");
        fileAction("welcome.txt", "Move");
        Activity transfer = screen(TransferVaultFilesActivity.class);
        tap(await(() -> find(transfer.findViewById(R.id.vault_list), "Contracts"), "destination folder"));
        // Waits until the breadcrumb shows Contracts and the empty-folder text appears, meaning
        // the destination is open, before pasting.
        await(() -> find(transfer.findViewById(R.id.nv_copy_move_navigation), "Contracts") != null && findOnTop("No folders here") != null, "in Contracts");
        tap(transfer.findViewById(R.id.btn_paste_destination_fragment));
        await(() -> rows().equals(Arrays.asList("Contracts")), "the file moved away");
        // The moved file's parent on the server must be the Contracts folder, 5001.
        assertEquals("5001", serverFile("101", "welcome.txt").path("ParentFolderId").asText());

        tap(row("Contracts"));
        fileAction("contract.pdf", "Copy to another vault");
        Activity other = screen(TransferVaultFilesActivity.class);
        ListView relationships = other.findViewById(R.id.lv_transfer_relationships);
        TextView carol = await(() -> find(relationships, "Carol Client"), "relationship to copy to");
        // performItemClick is given the child's index within the ListView as its position.
        relationships.performItemClick(carol, relationships.indexOfChild(carol), 0);
        await(() -> findOnTop("No folders here"), "the root of Carol Client's vault");
        tap(findOnTop("Copy here"));
        await(() -> mHost.top() instanceof VaultActivity, "back in the vault");
        // The copy lands at the root of relationship 102, with parent 0, while the original stays
        // in 101.
        assertEquals("0", serverFile("102", "contract.pdf").path("ParentFolderId").asText());
        assertNotNull(serverFile("101", "contract.pdf"));
    }

    /** Job 28: save a file into a device folder, share it, show its info. */
    @Test
    public void saveShareAndInfo() throws Exception {
        Activity vault = openVault("Demo Team");
        fileAction("welcome.txt", "Save to device folder");
        Activity save = screen(SaveFileActivity.class);
        // The directory shown on the save screen is read, so the saved file can be found there
        // afterwards.
        String dir = ((TextView) save.findViewById(R.id.tv_save_file_path)).getText().toString();
        tap(save.findViewById(R.id.btn_save_file_here));
        await(() -> save.isFinishing(), "file saved");
        assertEquals("Welcome to Demo Advisors. Second version.", new String(Files.readAllBytes(new File(dir, "welcome.txt").toPath()), StandardCharsets.UTF_8));

        fileAction("welcome.txt", "Share");
        // The share action starts a chooser that wraps an ACTION_SEND intent, and the stream URI's
        // last segment must be the file name.
        Intent chooser = await(() -> mHost.external.isEmpty() ? null : mHost.external.get(0), "share chooser");
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.alwaysorg.ao", stream.getAuthority());
        assertEquals("welcome.txt", stream.getLastPathSegment());
        // The server's history must gain an entry with AccessInd S, which records the share.
        await(() -> mHost.server.store().list("history").toString().contains("\"AccessInd\":\"S\""), "share recorded");

        fileAction("welcome.txt", "Info");
        Activity info = screen(ItemDetailsActivity.class);
        await(() -> find(info.findViewById(R.id.tv_file_name), "welcome.txt"), "the file's info");
        // The info screen shows the vault path from the root, so a file at the root reads
        // /welcome.txt.
        assertEquals("/welcome.txt", ((TextView) info.findViewById(R.id.tv_vault_path)).getText().toString());
    }
}
