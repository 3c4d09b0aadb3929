package com.fenvonia.ao.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.fenvonia.ao.ui.fragments.PinCodeFragment;

/**
 * Hosts PinCodeFragment; the ARG_* extras say which PIN flow it runs. Back leaves the app instead of
 * the lock.
 */
public class PinCodeActivity extends ActionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarVisibility(false);
    }

    @Override
    protected Fragment createFragment() {
        return new PinCodeFragment();
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}
