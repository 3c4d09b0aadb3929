/*
 * Receives presence broadcasts and passes each user's joined or left status to the online presence
 * repository. The repository is injected on the first broadcast through the application's
 * component, so the application context must be an AOApplication.
 */
package com.fenvonia.ao.pubnub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.clean_architecture.domain.online_presence.OnlinePresenceRepository;
import com.fenvonia.ao.clean_architecture.presentation.di.module.online_presence.OnlinePresenceModule;

import javax.inject.Inject;

public class UserPresenceReceiver extends BroadcastReceiver {
    private static final String TAG = "UserPresenceReceiver";

    public static final String ACTION_PRESENCE_MESS_RECEIVED = "com.alwaysorg.ao.pubnub.NEW_PRESENCE_EVENT";

    //Extras
    public static final String USER_UUID = "uuid";
    public static final String USER_JOINED = "joined_status";


    @Inject
    OnlinePresenceRepository repository;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Injection happens once per receiver instance; later broadcasts reuse the filled field.
        if (repository == null) {
            AOApplication application = (AOApplication) context.getApplicationContext();
            application.getApplicationComponent().plusOnlinePresenceComponent
                    (new OnlinePresenceModule()).inject(this);
        }

        if (ACTION_PRESENCE_MESS_RECEIVED.equals(intent.getAction())) {
            // A missing uuid extra yields null, which is passed to the repository as is.
            String userId = intent.getStringExtra(USER_UUID);
            // A missing status extra defaults to false, so the user is reported as not joined.
            boolean joinedStatus =  intent.getBooleanExtra(USER_JOINED, false);
            repository.updateOnlinePresence(userId,joinedStatus);
        }
    }
}
