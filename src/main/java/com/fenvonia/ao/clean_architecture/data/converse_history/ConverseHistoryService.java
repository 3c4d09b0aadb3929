/*
 * Runs history loads in the background when started: the load action fetches the full history, any
 * other start fetches only the changes. Its presenter is injected in onCreate from a subcomponent
 * of the application's history component, before any start command arrives. Every start adds one
 * to a counter and every finished load takes one off; at zero the service stops itself with the
 * newest start id, so a start that came in meanwhile is not cut off.
 */
package com.fenvonia.ao.clean_architecture.data.converse_history;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.clean_architecture.presentation.di.module.converse_history.ConverseHistoryServiceModule;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

/**
 * Brings the locally stored history up to date: the whole history page by page, or the changes
 * since the last sync.
 */
public class ConverseHistoryService extends Service {

    private static final String ACTION_LOAD_CONVERSE_HISTORY = "com.fenvonia.ao.action.LOAD_CONVERSE_HISTORY";

    @Inject
    ConverseHistoryServicePresenter mPresenter;

    // The service stops once no load is left running, unless a newer start came meanwhile.
    private final AtomicInteger mRunningLoads = new AtomicInteger();
    private volatile int mLastStartId;

    public static void refreshEvents(Context context) {
        context.startService(new Intent(context, ConverseHistoryService.class));
    }

    public static void loadConverseHistory(Context context) {
        context.startService(new Intent(context, ConverseHistoryService.class).setAction(ACTION_LOAD_CONVERSE_HISTORY));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ((AOApplication) getApplication()).getConverseHistoryComponent()
                .plusConverseHistoryServiceComponent(new ConverseHistoryServiceModule())
                .inject(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mRunningLoads.incrementAndGet();
        mLastStartId = startId;
        // A null intent or any other action runs a changes refresh.
        if (intent != null && ACTION_LOAD_CONVERSE_HISTORY.equals(intent.getAction())) {
            mPresenter.loadConverseHistory(this::onLoadFinished);
        } else {
            mPresenter.refreshEvents(this::onLoadFinished);
        }
        // If the process is killed, the system does not restart the service to redo the load.
        return START_NOT_STICKY;
    }

    private void onLoadFinished() {
        // stopSelf with this id has no effect when a newer start has arrived since, so that
        // start's load keeps the service alive.
        int startId = mLastStartId;
        if (mRunningLoads.decrementAndGet() == 0) {
            stopSelf(startId);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any load still running when the service is destroyed.
        mPresenter.detachView();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
