/*
 * Carries one Android NetworkInfo.State value, such as CONNECTED or DISCONNECTED.
 */
package com.fenvonia.ao.eventbus.network;

import android.net.NetworkInfo;

public class InternetStateChangedEvent {

    public final NetworkInfo.State state;

    public InternetStateChangedEvent(NetworkInfo.State state) {
        this.state = state;
    }
}
