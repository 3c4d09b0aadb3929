package com.fenvonia.ao.ui;

import androidx.fragment.app.Fragment;

import com.fenvonia.ao.ui.fragments.ItemDetailsFragment;

/**
 * One history item (message, call, recording, file access or account event); the fragment reads
 * item_type, _uri and the other arguments from the intent.
 */
public class ItemDetailsActivity extends ActionActivity {

    @Override
    protected Fragment createFragment() {
        return new ItemDetailsFragment();
    }
}
