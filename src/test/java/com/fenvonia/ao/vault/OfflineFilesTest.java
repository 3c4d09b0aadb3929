/*
 * Downloads a vault file, backs out to the main screen and opens the list of files on the device
 * from settings. It then previews the file and removes it, checking that the list, the empty
 * message and the file on disk all follow.
 */
package com.fenvonia.ao.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.preview.PreviewViewerActivity;
import com.fenvonia.ao.ui.MainActivity;
import com.fenvonia.ao.ui.SettingsActivity;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

/** Job 31: the files kept on the device, listed in the settings, opened and removed. */
public class OfflineFilesTest extends VaultTestBase {

    @Test
    public void listOpenAndRemoveAFileKeptOnTheDevice() {
        openVault("Demo Team");
        fileAction("welcome.txt", "Download");
        await(() -> row("welcome.txt").findViewById(R.id.tv_offline_file).isShown(), "the file on the device");
        // Backs out one screen at a time, stepping after each, until the main screen is on top,
        // because the settings icon is on its dashboard tab.
        while (!(mHost.top() instanceof MainActivity)) {
            mHost.top().onBackPressed();
            mHost.step();
        }
        tab(mHost.top(), 2);
        tap(mHost.top().findViewById(R.id.iv_dashboard_action_settings));
        tap(findOnTop("Files on this device"));
        SettingsActivity files = screen(SettingsActivity.class);
        // The list must hold exactly the one downloaded file.
        await(() -> rows(R.id.rv_offline_files).equals(Arrays.asList("welcome.txt")), "the file listed");

        tap(row(R.id.rv_offline_files, "welcome.txt"));
        PreviewViewerActivity preview = screen(PreviewViewerActivity.class);
        assertEquals("welcome.txt", ((android.widget.TextView) preview.findViewById(R.id.tv_preview_name)).getText().toString());
        preview.onBackPressed();
        mHost.step();

        // The local path for file id 5002 is read before removal, so the file's deletion from disk
        // can be checked afterwards.
        String path = localPath(files, "5002");
        assertTrue(new File(path).exists());
        tap(row(R.id.rv_offline_files, "welcome.txt").findViewById(R.id.iv_list_item_file_action));
        // Removal asks for confirmation, and the positive button accepts it.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        await(() -> rows(R.id.rv_offline_files).isEmpty(), "the list emptied");
        assertTrue(findOnTop("No downloaded files") != null);
        assertFalse(new File(path).exists());
    }
}
