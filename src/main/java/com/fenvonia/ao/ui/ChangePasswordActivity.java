/*
 * Hosts ChangePasswordFragment instead of a class named by the intent's ACTION_CLASS_NAME extra.
 */
package com.fenvonia.ao.ui;

import androidx.fragment.app.Fragment;

import com.fenvonia.ao.ui.fragments.ChangePasswordFragment;

public class ChangePasswordActivity extends ActionActivity {

    @Override
    protected Fragment createFragment() {
        return new ChangePasswordFragment();
    }
}
