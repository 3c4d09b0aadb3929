/*
 * Records and sends a voice message from the Demo Team dashboard without a real microphone. The
 * test turns on the microphone feature and grants the permission, then starts recording. It reads
 * the recording fragment's private recorder field to get the shadow's output path and writes bytes
 * there, then stops and sends. It then finds the stored RecordMsgItem from alice, checks its
 * relation and file content, and waits for a row dated this year on the dashboard.
 */
package com.fenvonia.ao.converse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvonia.ao.R;
import com.fenvonia.ao.ui.ActionActivity;

import org.junit.Test;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;

/**
 * Job 21: record a voice message on the relationship dashboard and send it. The device's microphone
 * is played by the test: it writes the bytes the recorder would have written.
 */
public class VoiceMessageTest extends ConverseTestBase {

    @Test
    public void recordAndSend() throws Exception {
        // Feature and permission are set before the recorder screen opens, so that screen sees a
        // microphone and a granted permission.
        shadowOf(mHost.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        shadowOf(mHost.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity dashboard = openRelationship("Demo Team");
        action(dashboard, 4);
        Activity recorder = screen(ActionActivity.class);
        mHost.click(recorder.findViewById(R.id.btn_record_voice_record));
        // Takes the first fragment of the activity as the recording fragment.
        Object fragment = ((FragmentActivity) recorder).getSupportFragmentManager().getFragments().get(0);
        // getDeclaredField looks only at the fragment's own class, so moving or renaming recorder
        // throws NoSuchFieldException.
        Field field = fragment.getClass().getDeclaredField("recorder");
        field.setAccessible(true);
        // Written between the two record taps: the first tap creates the recorder and its output
        // path, and the second stops it.
        Files.write(Paths.get(shadowOf((MediaRecorder) field.get(fragment)).getOutputPath()), "AAC-voice".getBytes());
        mHost.click(recorder.findViewById(R.id.btn_record_voice_record));
        mHost.click(recorder.findViewById(R.id.btn_record_voice_done));

        JsonNode item = await(() -> {
            for (JsonNode h : mHost.server.store().list("history")) {
                // Matching on item type and on sender alice skips every other history entry.
                if ("RecordMsgItem".equals(h.path("ItemType").asText()) && "alice".equals(h.path("ItemData").path("Sender").path("UserName").asText())) {
                    return h.path("ItemData");
                }
            }
            return null;
        }, "the voice message on the server");
        assertEquals("101", item.path("RelationId").asText());
        assertEquals("AAC-voice", new String(mHost.server.store().content(item.path("FileId").asText())));

        // Once stored, it is listed on the dashboard the user sent it from (the seed's events are older).
        View list = dashboard.findViewById(R.id.fedrv_contact_actions_last_events);
        // The seeded events are older, so the only row showing the current year is the new
        // message.
        String year = "/" + Calendar.getInstance().get(Calendar.YEAR);
        View row = row(await(() -> mHost.top() == dashboard ? find(list, year) : null, "the voice message on the dashboard"));
        assertNotNull(find(row, "Voice message"));
    }
}
