package com.fenvonia.ao.clean_architecture.presentation.relationship.settings;

import androidx.fragment.app.Fragment;

import com.fenvonia.ao.ui.ActionActivity;

/**
 * Settings of the relationship given by the rel_id extra.
 */
public class RelationshipSettingsActivity extends ActionActivity {

    @Override
    protected Fragment createFragment() {
        return new RelationshipSettingsFragment();
    }
}
