/*
 * Runs the app once in Robolectric and asserts nothing: launches the splash screen, then drives
 * the paused looper until the login screen is on top (limit 15000), runs on for 1000 more, and
 * captures each new top activity. show is called on every check of the wait, so a screen that is
 * only passed through on the way is captured too. Each capture takes a two-digit counter prefix,
 * e.g. 01-SplashActivity.png, so the files sort in the order reached. The host is stopped in
 * finally even when the run throws.
 */
package com.fenvonia.ao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fenvonia.ao.ui.LoginActivity;
import com.fenvonia.ao.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (README): starts the stand-in server, has Robolectric launch SplashActivity with
 * AOApplication and lets the app go on by itself; prints each activity reached and saves a screenshot of
 * each to target/screens/. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {

    /**
     * The last activity captured; show compares by identity, so a recreated activity of the same
     * class gets a new screenshot.
     */
    private Activity mShown;
    private int mCount;

    @Test
    public void start() {
        AppHost host = new AppHost(RuntimeEnvironment.getApplication());
        System.out.println("Stand-in server: " + host.server.baseUrl());
        try {
            host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
            show(host.top());
            host.runUntil(() -> show(host.top()) instanceof LoginActivity, 15000);
            // A condition that never holds makes runUntil use its whole limit, letting the login
            // screen settle before the final capture.
            host.runUntil(() -> false, 1000);
            show(host.top());
        } finally {
            host.stop();
        }
    }

    private Activity show(Activity activity) {
        if (activity != null && activity != mShown) {
            mShown = activity;
            System.out.println("Activity reached: " + activity.getClass().getName());
            save(activity, String.format("%02d-%s.png", ++mCount, activity.getClass().getSimpleName()));
        }
        return activity;
    }

    private static void save(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1x1, since createBitmap throws for a zero width or
        // height, as a view not yet laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory of the run.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failed write only prints, so one lost screenshot doesn't stop the run.
            System.out.println("Screenshot not saved: " + e);
        }
    }
}
