package com.fenvonia.ao;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Base of the tests that run the app from its start: a fresh host, with the stand-in server, for each test. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    protected AppHost mHost;

    @Before
    public void setUp() {
        mHost = new AppHost(RuntimeEnvironment.getApplication());
    }

    /** The shown text view under root whose text contains text, or null. */
    protected static TextView find(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A new email of Demo Team, sent now, for the stand-in's history: the seed's first under another id and subject. */
    protected ObjectNode newEmail(String id, String subject) {
        ObjectNode item = ((ObjectNode) mHost.server.store().list("history").get(0)).deepCopy();
        long now = System.currentTimeMillis() / 1000;
        ((ObjectNode) item.get("ItemData")).put("MsgId", id).put("MsgIdent", id).put("MsgSubject", subject)
                .put("SentTimeUTC", now).put("UpdateTimeUTC", now).put("MsgRoleTimeUTC", String.valueOf(now));
        return item;
    }

    @After
    public void tearDown() {
        mHost.stop();
    }
}
