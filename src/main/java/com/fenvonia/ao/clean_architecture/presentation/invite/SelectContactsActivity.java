/*
 * Hosts InviteContactsFragment and owns an InviteComponent built from the application component.
 * Fragments fetch that component through getInviteComponent, so all of them get their dependencies
 * from one graph.
 */
package com.fenvonia.ao.clean_architecture.presentation.invite;

import android.os.Bundle;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.di.component.invite.InviteComponent;
import com.fenvonia.ao.clean_architecture.presentation.di.module.invite.InviteModule;
import com.fenvonia.ao.ui.BaseActivity;

/**
 * Picks contacts of the source given by ARG_INVITE_CONTACT_TYPE. Its screens share one invite
 * component, and with it one interactor.
 */
public class SelectContactsActivity extends BaseActivity {

    private InviteComponent mInviteComponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built and injected before super.onCreate, so the component already exists when fragments
        // restored during super.onCreate look it up.
        mInviteComponent = ((AOApplication) getApplication()).getApplicationComponent()
                .plusInviteComponent(new InviteModule());
        mInviteComponent.inject(this);
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.invite_select_contacts_title));
        // The fragment is only added on a first start; after a configuration change the restored
        // fragment is reused instead of a second copy being stacked on top.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            InviteContactsFragment fragment = new InviteContactsFragment();
            // Hands all intent extras to the fragment unchanged, including the source type and any
            // pick flag.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    public InviteComponent getInviteComponent() {
        return mInviteComponent;
    }
}
