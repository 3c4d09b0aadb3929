package com.fenvonia.ao.ui.main;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.fenvonia.ao.AppHost;
import com.fenvonia.ao.ui.MainActivity;
import com.fenvonia.ao.ui.PinCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DevProbeTest {
    private AppHost mHost;

    @Before
    public void setUp() {
        ShadowLog.stream = System.out;
        mHost = new AppHost(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        mHost.stop();
    }

    @Test
    public void probe() {
        mHost.login("demo", "alice", "Alice-pass1");
        assertTrue(mHost.runUntil(() -> mHost.top() instanceof PinCodeActivity, 20000));
        mHost.top().finish();
        Activity main = mHost.launch(MainActivity.class, new Intent());
        mHost.runUntil(() -> false, 5000);
        System.out.println("TOP " + mHost.top());
        android.view.View root = main.getWindow().getDecorView();
        dump(root, "");
    }

    static void dump(android.view.View v, String ind) {
        String id = v.getId() > 0 ? safeName(v) : "";
        String txt = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        if (v.getVisibility() == android.view.View.VISIBLE) System.out.println("VIEW " + ind + v.getClass().getSimpleName() + " " + id + txt);
        if (v instanceof android.view.ViewGroup && v.getVisibility() == android.view.View.VISIBLE) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + " ");
        }
    }

    static String safeName(android.view.View v) {
        try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "#" + v.getId(); }
    }
}
