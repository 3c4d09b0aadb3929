package com.fenvonia.ao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenvonia.ao.utils.PrefsUtils;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.presence.PNHereNowChannelData;
import com.pubnub.api.models.consumer.presence.PNHereNowOccupantData;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/**
 * The part of Android that Robolectric leaves out, for the tests and the start command: it starts the
 * activities and services that the app asks for, points the app's settings at the stand-in server and
 * lets time pass on the main looper while the app's background threads work.
 */
public final class AppHost {

    public final StubServer server;
    public final Application app;
    private final List<ActivityController<? extends Activity>> mActivities = new ArrayList<>();
    private final Map<ComponentName, Service> mServices = new HashMap<>();
    private final Map<ComponentName, Integer> mStartIds = new HashMap<>();
    /** Started activity -> hands its result back to the activity that started it, once it finishes. */
    private final Map<Activity, Runnable> mResults = new HashMap<>();
    /** Activities paused and stopped: those below the top, or all while the user is away from the app. */
    private final Set<Activity> mStopped = new HashSet<>();
    private boolean mAway;
    /** Intents for other apps (chooser, share, camera...): a test answers them with shadowOf(top()).receiveResult. */
    public final List<Intent> external = new ArrayList<>();

    public AppHost(Application app) {
        this.app = app;
        server = StubServer.start(0);
        PrefsUtils.setApiBaseDeployUrl(server.baseUrl() + "/ao_ws/api/");
        PrefsUtils.setPubnubOrigin(server.baseUrl().replaceFirst("^https?://", ""));
        // The API clients take the address when built: as on a device where the setting was there at start.
        ((AOApplication) app).recreateApplicationComponent();
        // A device without biometrics, so the PIN screen offers none (a test may turn them on).
        ((org.robolectric.shadows.ShadowBiometricManager) org.robolectric.shadow.api.Shadow.extract(
                app.getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(false);
        // The app's sounds (MediaPlayer) play as half-second clips.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
        // The device's screenshots folder, which the preview viewer watches.
        new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Screenshots").mkdirs();
    }

    /** Another PubNub client on the stand-in's relay, with the company's keys; what it hears goes to heard. */
    public PubNub pubnubClient(String uuid, List<String> heard) {
        ObjectNode keys = (ObjectNode) server.store().company().path("PubNub");
        PubNub pubnub = new PubNub(new PNConfiguration().setSubscribeKey(keys.path("SubscribeKey").asText())
                .setPublishKey(keys.path("PublishKey").asText()).setCipherKey(keys.path("CipherKey").asText())
                .setSecure(true).setUuid(uuid).setOrigin(server.baseUrl().replaceFirst("^https://", "")));
        pubnub.addListener(new SubscribeCallback.BaseSubscribeCallback() {
            @Override
            public void message(PubNub p, PNMessageResult message) {
                heard.add(message.getMessage().toString());
            }
        });
        return pubnub;
    }

    /** Whether the relay has uuid subscribed to channel, asked through pubnub. */
    public static boolean present(PubNub pubnub, String channel, String uuid) {
        try {
            PNHereNowChannelData data = pubnub.hereNow().channels(Collections.singletonList(channel)).includeUUIDs(true)
                    .sync().getChannels().get(channel);
            return data != null && data.getOccupants().stream().map(PNHereNowOccupantData::getUuid).anyMatch(uuid::equals);
        } catch (Exception e) {
            return false;
        }
    }

    public void stop() {
        // The screens left are destroyed, so none stays on the app's event bus into the next test.
        for (ActivityController<? extends Activity> controller : mActivities) {
            if (!controller.get().isDestroyed()) {
                (mStopped.contains(controller.get()) ? controller : controller.pause().stop()).destroy();
            }
        }
        server.stop();
    }

    public <A extends Activity> A launch(Class<A> activity, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(activity, intent).setup();
        mActivities.add(controller);
        return controller.get();
    }

    /** From the launcher to the login screen, then fills it in and taps "Log in". */
    public void login(String company, String user, String password) {
        launch(com.fenvonia.ao.ui.SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        if (!runUntil(() -> top() instanceof com.fenvonia.ao.ui.LoginActivity, 10000)) {
            throw new IllegalStateException("no login screen: " + top());
        }
        Activity login = top();
        ((EditText) login.findViewById(R.id.et_company_ident)).setText(company);
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        click(login.findViewById(R.id.btn_login));
    }

    /** Clicks the view as a user does: only a shown and enabled one. */
    public void click(View view) {
        reachable(view).performClick();
    }

    public void longClick(View view) {
        reachable(view).performLongClick();
    }

    private static View reachable(View view) {
        if (view == null || !view.isShown() || !view.isEnabled()) {
            throw new AssertionError("not shown or not enabled, a user can't tap it: " + view);
        }
        return view;
    }

    private static final int[] DIGITS = {R.id.tv_pin_code_zero, R.id.tv_pin_code_one, R.id.tv_pin_code_two,
            R.id.tv_pin_code_three, R.id.tv_pin_code_four, R.id.tv_pin_code_five, R.id.tv_pin_code_six,
            R.id.tv_pin_code_seven, R.id.tv_pin_code_eight, R.id.tv_pin_code_nine};

    /** Taps the digits of {@code pin} on the PIN screen on top. */
    public void enterPin(String pin) {
        for (char digit : pin.toCharArray()) {
            click(top().findViewById(DIGITS[digit - '0']));
            step();
        }
    }

    /** Logs in as alice of company demo (PIN 1234) and goes on to the main screen. */
    public Activity loginToMain() {
        login("demo", "alice", "Alice-pass1");
        if (!runUntil(() -> top() instanceof com.fenvonia.ao.ui.PinCodeActivity, 20000)) {
            throw new IllegalStateException("no PIN screen: " + top());
        }
        enterPin("1234");
        if (!runUntil(() -> top() instanceof com.fenvonia.ao.ui.MainActivity, 20000)) {
            throw new IllegalStateException("no main screen: " + top());
        }
        return top();
    }

    /** The activity on top: the last one started by the app and not finished. */
    public Activity top() {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity activity = mActivities.get(i).get();
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /** Lets {@code millis} pass, starting what the app asks for, until {@code done} holds; false if it never does. */
    public boolean runUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return done.getAsBoolean();
    }

    public void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowApplication shadow = shadowOf(app);
        Intent intent;
        // A service that stopped itself (stopSelf(), or stopSelf(id) with its last start id) is destroyed.
        for (ComponentName name : new ArrayList<>(mServices.keySet())) {
            ShadowService stopped = shadowOf(mServices.get(name));
            if (stopped.isStoppedBySelf() && (stopped.getStopSelfId() == 0 || stopped.getStopSelfId() == mStartIds.get(name))) {
                mServices.remove(name).onDestroy();
            }
        }
        while ((intent = shadow.getNextStartedService()) != null) {
            startService(intent);
        }
        while ((intent = shadow.getNextStoppedService()) != null) {
            Service service = mServices.remove(new ComponentName(app, component(intent, true)));
            if (service != null) {
                service.onDestroy();
            }
        }
        while ((intent = shadow.getNextStartedActivity()) != null) {
            startActivity(intent);
        }
        // A finished screen pauses; the one now on top restarts, gets the result and resumes; then the finished one
        // stops and is destroyed, as on a device (its fragments detach and save what they hold).
        for (ActivityController<? extends Activity> controller : new ArrayList<>(mActivities)) {
            Activity done = controller.get();
            if (done.isFinishing() && !done.isDestroyed()) {
                boolean shown = !mStopped.remove(done);
                if (shown) controller.pause();
                ActivityController<? extends Activity> below = controller(top());
                boolean restart = below != null && !mAway && mStopped.remove(below.get());
                if (restart) below.restart();
                Runnable result = mResults.remove(done);
                if (result != null) result.run();
                if (restart) below.resume();
                if (shown) controller.stop();
                controller.destroy();
            }
        }
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (ComponentName name : mServices.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = name;
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        shadowOf(Looper.getMainLooper()).idle();
        // A screen that finished in that idle hands back its result before the one below counts as on top.
        if (mActivities.stream().anyMatch(c -> c.get().isFinishing() && !c.get().isDestroyed())) step();
    }

    /** The user leaves the app (Home) or comes back to it: the screen on top is paused and stopped, or restarted and resumed. */
    public void leaveApp(boolean leave) {
        ActivityController<? extends Activity> controller = controller(top());
        mAway = leave;
        if (controller != null && (leave ? mStopped.add(controller.get()) : mStopped.remove(controller.get()))) {
            if (leave) controller.pause().stop(); else controller.restart().resume();
        }
        step();
    }

    /** The device turns: the screen on top saves its state, its dialogs included, and is built again from it. */
    public void rotate() {
        controller(top()).recreate();
        step();
    }

    private ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> controller : mActivities) {
            if (controller.get() == activity) return controller;
        }
        return null;
    }

    private String component(Intent intent, boolean service) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        return service ? app.getPackageManager().resolveService(intent, 0).serviceInfo.name
                : app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        if (intent.getComponent() == null && app.getPackageManager().resolveActivity(intent, 0) == null) {
            external.add(intent);
            return;
        }
        Activity caller = top();
        mAway = false; // a screen that starts (a notification's tap) brings the app to the front
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component(intent, false));
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> controller : mActivities) {
                    controller.get().finish();
                }
            }
            // The screen below pauses, the new one starts and resumes, then the one below stops.
            ActivityController<? extends Activity> below = caller == null || mStopped.contains(caller) ? null : controller(caller);
            if (below != null) below.pause();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            mActivities.add(controller);
            if (below != null) {
                below.stop();
                mStopped.add(caller);
            }
            Activity started = controller.get();
            if (caller != null) {
                mResults.put(started, () -> {
                    try {
                        shadowOf(caller).receiveResult(intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
                    } catch (RuntimeException notStartedForResult) {
                        // started with startActivity: no result goes back
                    }
                });
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            ComponentName name = new ComponentName(app, component(intent, true));
            Service service = mServices.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name.getClassName()), intent).create().get();
                mServices.put(name, service);
            }
            mStartIds.merge(name, 1, Integer::sum);
            service.onStartCommand(intent, 0, mStartIds.get(name));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
