/*
 * Runs one MeetingExecutor for as long as the service lives. The executor is created, set up and
 * sent its first request in onCreate, and torn down in onDestroy.
 */
package com.fenvonia.ao.services.meeting;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hosts the meetings-in-progress poll while the app is in use; stopped by ApplicationUtils.stopMeetingService.
 */
public class MeetingService extends Service {

    private MeetingExecutor mMeetingExecutor;

    @Override
    public void onCreate() {
        super.onCreate();
        mMeetingExecutor = new MeetingExecutor(this);
        mMeetingExecutor.onCreate();
        mMeetingExecutor.startFirstRequest();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is not sticky: if the process is killed, the system does not recreate it
        // until something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mMeetingExecutor.onDestroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
