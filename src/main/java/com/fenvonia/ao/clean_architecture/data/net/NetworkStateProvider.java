/*
 * Reports whether the active network is connected, and posts each system connectivity change to
 * the event bus as a connected or disconnected state.
 */
package com.fenvonia.ao.clean_architecture.data.net;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvonia.ao.eventbus.BusProvider;
import com.fenvonia.ao.eventbus.network.InternetStateChangedEvent;

public class NetworkStateProvider {

    private final ConnectivityManager mConnectivityManager;

    public NetworkStateProvider(Application application) {
        // If getSystemService returns null, isNetworkAvailable reports no network instead of
        // throwing.
        mConnectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each connectivity change reaches the screens (connection bars) as InternetStateChangedEvent.
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The posted state comes from a new query of the active network, not from the
                // broadcast's extras, so it matches isNetworkAvailable at that moment.
                BusProvider.getInstance().post(new InternetStateChangedEvent(
                        isNetworkAvailable() ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = mConnectivityManager == null ? null : mConnectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
