package com.fenvonia.ao.clean_architecture.data.net;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStateProvider {

    private final ConnectivityManager mConnectivityManager;

    public NetworkStateProvider(Application application) {
        mConnectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = mConnectivityManager == null ? null : mConnectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
