package com.fenvonia.ao.clean_architecture.presentation.quick_email;

import androidx.fragment.app.Fragment;

import com.fenvonia.ao.ui.ActionActivity;

/**
 * Writes a quick email; back goes to the fragment, which may keep a draft.
 */
public class QuickEmailActivity extends ActionActivity {

    @Override
    protected Fragment createFragment() {
        return new QuickEmailFragment();
    }
}
