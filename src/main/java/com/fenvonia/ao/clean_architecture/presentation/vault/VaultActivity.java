package com.fenvonia.ao.clean_architecture.presentation.vault;

import androidx.fragment.app.Fragment;

import com.fenvonia.ao.ui.ActionActivity;

/**
 * The picked relationship's vault, opened at the folder_id extra if given.
 */
public class VaultActivity extends ActionActivity {

    @Override
    protected Fragment createFragment() {
        return new VaultFragment();
    }
}
