/*
 * Opens files of a relationship's vault in the preview viewer, whose title shows the page position
 * as n of total. One test pages between two files and then downloads the second, removes its copy
 * from the device and deletes it on the server. The other checks that an audio file hands the
 * player a stream URL from the server.
 */
package com.fenvonia.ao.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.preview.PreviewViewerActivity;
import com.fenvonia.ao.ui.PlayerActivity;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job 30: the preview viewer of the vault's files. */
public class PreviewTest extends VaultTestBase {

    /**
     * Reads the support action bar's title; String.valueOf turns a null title into the text null
     * instead of throwing.
     */
    private String title(Activity viewer) {
        return String.valueOf(((androidx.appcompat.app.AppCompatActivity) viewer).getSupportActionBar().getTitle());
    }

    /** Swipe between files, download one, remove its copy from the device, delete it from the server. */
    @Test
    public void swipeDownloadRemoveTheCopyAndDelete() throws Exception {
        addServerFile("5500", "agenda.txt", "text/plain");
        openVault("Demo Team");
        tap(row("welcome.txt"));
        PreviewViewerActivity viewer = screen(PreviewViewerActivity.class);
        // welcome.txt is expected on page two of the two files.
        assertEquals("2 of 2", title(viewer));
        ViewPager pager = viewer.findViewById(R.id.vp_preview);
        // Paging back and forth ends on welcome.txt, so the menu actions below apply to that file.
        pager.setCurrentItem(0);
        mHost.step();
        assertEquals("1 of 2", title(viewer));
        pager.setCurrentItem(1);
        mHost.step();

        menu(R.id.action_preview_download);
        String path = await(() -> localPath(viewer, "5002"), "the downloaded copy");
        // The downloaded copy must hold the server's latest version of the text.
        assertEquals("Welcome to Demo Advisors. Second version.", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        await(() -> findOnTop("On device"), "the offline mark");

        menu(R.id.action_preview_remove_from_device);
        await(() -> !new File(path).exists(), "the copy removed from the device");
        assertNull(localPath(viewer, "5002"));

        menu(R.id.action_preview_delete);
        // Chooses to delete all versions in the bottom sheet, after which the viewer must drop to
        // a single page.
        tap(dialog().findViewById(R.id.bsdi_delete_all_versions));
        await(() -> serverFile("101", "welcome.txt") == null, "the file deleted on the server");
        await(() -> "1 of 1".equals(title(viewer)), "one page left");
    }

    /** An audio file plays from the server's stream in the player. */
    @Test
    public void playAudio() {
        addServerFile("5501", "memo.m4a", "audio/mp4");
        openVault("Demo Team");
        tap(row("memo.m4a"));
        PreviewViewerActivity viewer = screen(PreviewViewerActivity.class);
        tap(viewer.findViewById(R.id.iv_preview_play));
        PlayerActivity player = screen(PlayerActivity.class);
        // The player receives the URI in the _uri extra, and it must point to the server's
        // download endpoint for file 5501.
        assertTrue(player.getIntent().getStringExtra("_uri").contains("downloadVaultFile.php?VaultFileId=5501"));
    }
}
