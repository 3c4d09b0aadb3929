package com.fenvonia.ao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.fenvonia.ao.utils.PrefsUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

    public AppHost(Application app) {
        this.app = app;
        server = StubServer.start(0);
        PrefsUtils.setApiBaseDeployUrl(server.baseUrl() + "/ao_ws/api/");
        PrefsUtils.setPubnubOrigin(server.baseUrl().replaceFirst("^https?://", ""));
    }

    public void stop() {
        server.stop();
    }

    public <A extends Activity> A launch(Class<A> activity, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(activity, intent).setup();
        mActivities.add(controller);
        return controller.get();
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
        shadowOf(Looper.getMainLooper()).idle();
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
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component(intent, false));
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> controller : mActivities) {
                    controller.get().finish();
                }
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            mActivities.add(controller);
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
            service.onStartCommand(intent, 0, mServices.size());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
