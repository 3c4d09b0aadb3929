package com.fenvonia.ao.ui;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.fenvonia.ao.clean_architecture.presentation.call.jitsi.incoming.IncomingCallFragment;

/**
 * Started by the call event receiver (action com.fenvonia.action.INCOMING_CALL); shows the
 * incoming call over the lock screen.
 */
public class IncomingCallActivity extends ActionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    @Override
    protected Fragment createFragment() {
        return new IncomingCallFragment();
    }
}
