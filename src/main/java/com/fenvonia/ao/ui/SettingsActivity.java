package com.fenvonia.ao.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.fenvonia.ao.R;
import com.fenvonia.ao.ui.fragments.MyAccountInfoFragment;
import com.fenvonia.ao.ui.fragments.SettingsFragment;

/**
 * The settings list, or one settings screen named by ACTION_CLASS_NAME (titled by EXTRA_TITLE).
 * Leaving the account screen with unsaved changes asks to save them first.
 */
public class SettingsActivity extends ActionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
        setActionBarTitle(title != null ? title : getString(R.string.misc_settings));
    }

    @Override
    protected Fragment createFragment() {
        return getIntent().hasExtra("ACTION_CLASS_NAME") ? super.createFragment() : new SettingsFragment();
    }

    @Override
    public void onBackPressed() {
        if (mShowSaveDialog && mCurrentFragment instanceof MyAccountInfoFragment) {
            mShowExitDialog = true;
            ((MyAccountInfoFragment) mCurrentFragment).showSaveDialog();
        } else {
            super.onBackPressed();
        }
    }
}
