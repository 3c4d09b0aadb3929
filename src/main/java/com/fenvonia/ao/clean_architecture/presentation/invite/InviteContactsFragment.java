/*
 * Lists contacts from the source named in the arguments, lets the user search and check them, and
 * finishes SelectContactsActivity with the outcome. The fragment only relays input to
 * InviteContactsPresenter and renders what it calls back: the list, the empty state and the Done
 * item's enabled state. The view methods cover both outcomes. returnContacts finishes with the
 * result. showSummary opens InviteSummaryFragment, which calls back sendInvitations. Then
 * showInvitationsSent refreshes the relationships and shows a dialog whose result closes the
 * activity.
 */
package com.fenvonia.ao.clean_architecture.presentation.invite;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.invite.entity.InviteContact;
import com.fenvonia.ao.clean_architecture.domain.invite.entity.InviteContactSourceType;
import com.fenvonia.ao.clean_architecture.presentation.di.module.invite.InviteScreenModule;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.invite_summary.InviteSummaryDialog;
import com.fenvonia.ao.clean_architecture.presentation.relationship.settings.entities.RelationshipUserExcludeInfo;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.services.AOService;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

/**
 * The contacts list of SelectContactsActivity. ARG_PICK_CONTACTS or ARG_RELATIONSHIP_SETTINGS: the
 * checked contacts go back as ARG_INVITE_CONTACTS_RESULT; otherwise they are invited to a new
 * relationship through InviteSummaryFragment.
 */
public class InviteContactsFragment extends BaseFragment implements InviteContactsView,
        InviteContactsAdapter.OnContactCheckListener {

    /**
     * Answered in onRequestPermissionsResult, which loads the contacts whatever the outcome.
     */
    private static final int REQ_READ_CONTACTS = 1000;
    /**
     * Request code given to InviteSummaryDialog; its result finishes the activity.
     */
    private static final int REQ_SUMMARY_DIALOG = 57;

    @Inject
    InviteContactsPresenter mPresenter;

    private InviteContactsAdapter mAdapter;
    private TextView mTvEmptyState;
    private MenuItem mMiDone;
    private boolean mDoneEnabled;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called with the Done item.
        setHasOptionsMenu(true);
        ((SelectContactsActivity) getActivity()).getInviteComponent()
                .plusInviteScreenComponent(new InviteScreenModule())
                .inject(this);
        // Attached here and detached in onDestroy, spanning the fragment's whole life rather than
        // its view's.
        mPresenter.attachView(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invite_contacts, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvEmptyState = view.findViewById(R.id.tv_invite_contacts_empty);
        RecyclerView rvContacts = view.findViewById(R.id.rv_invite_contacts);
        mAdapter = new InviteContactsAdapter(this);
        rvContacts.setLayoutManager(new LinearLayoutManager(getContext()));
        rvContacts.setAdapter(mAdapter);
        ((EditText) view.findViewById(R.id.et_invite_contacts_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit sends the full current text to the presenter, with no delay between
                // keystrokes.
                mPresenter.searchChanged(s.toString());
            }
        });
        // Only the phone address book needs READ_CONTACTS; other sources, and a phone source
        // already granted, load at once.
        if (getSourceType() == InviteContactSourceType.TELEPHONE
                && getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQ_READ_CONTACTS);
        } else {
            loadContacts();
        }
    }

    private InviteContactSourceType getSourceType() {
        InviteContactSourceType type = (InviteContactSourceType) getArguments().getSerializable("ARG_INVITE_CONTACT_TYPE");
        // No type in the arguments means the private list.
        return type != null ? type : InviteContactSourceType.PRIVATE_LIST;
    }

    private void loadContacts() {
        // The third argument is true when either ARG_PICK_CONTACTS or ARG_RELATIONSHIP_SETTINGS is
        // set; a missing key counts as false.
        mPresenter.viewCreated(getSourceType(),
                (RelationshipUserExcludeInfo) getArguments().getSerializable("ARG_RELATIONSHIP_SETTINGS_EXCLUDE_USER_INFO"),
                getArguments().getBoolean("ARG_PICK_CONTACTS") || getArguments().getBoolean("ARG_RELATIONSHIP_SETTINGS"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQ_READ_CONTACTS) {
            // Without the permission the address book gives no contacts, and the empty state says so.
            loadContacts();
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_invite_contacts, menu);
        mMiDone = menu.findItem(R.id.action_invite_contacts_done);
        // mDoneEnabled holds any state set before the menu was built, so Done starts out correct.
        mMiDone.setEnabled(mDoneEnabled);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_invite_contacts_done) {
            mPresenter.doneClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_SUMMARY_DIALOG) {
            // Any result code from the dialog ends the activity with RESULT_OK.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
    }

    /** Called by InviteSummaryFragment with the new relationship's name. */
    public void sendInvitations(String relationshipName) {
        mPresenter.sendInvitationsClicked(relationshipName);
    }

    @Override
    public void onContactChecked(InviteContact contact, boolean isChecked) {
        mPresenter.contactChecked(contact, isChecked);
    }

    @Override
    public void showContacts(List<InviteContact> contacts, Set<InviteContact> selected) {
        // The adapter keeps both collections by reference; see InviteContactsAdapter.setContacts.
        mAdapter.setContacts(contacts, selected);
    }

    @Override
    public void showEmptyState(boolean visible) {
        mTvEmptyState.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setDoneEnabled(boolean enabled) {
        mDoneEnabled = enabled;
        // The menu may not exist yet; the value is kept in mDoneEnabled and applied in
        // onCreateOptionsMenu.
        if (mMiDone != null) {
            mMiDone.setEnabled(enabled);
        }
    }

    @Override
    public void returnContacts(InviteContactsResult result) {
        // The result goes in as an extra under ARG_INVITE_CONTACTS_RESULT, for the caller of
        // SelectContactsActivity to read from the result intent.
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("ARG_INVITE_CONTACTS_RESULT", result));
        getActivity().finish();
    }

    @Override
    public void showSummary(ArrayList<InviteContact> contacts) {
        InviteSummaryFragment summary = new InviteSummaryFragment();
        Bundle args = new Bundle();
        // The checked contacts travel in the arguments as a Serializable ArrayList.
        args.putSerializable("ARG_INVITE_CONTACTS", contacts);
        summary.setArguments(args);
        // The target link lets the summary reach this fragment.
        summary.setTargetFragment(this, 0);
        // Replaces the activity's whole content and goes on the back stack, so Back returns to the
        // contact list.
        getParentFragmentManager().beginTransaction().replace(android.R.id.content, summary)
                .addToBackStack(null).commit();
    }

    @Override
    public void showInvitationsSent(ArrayList<String> invitedNames) {
        // The relationships list is reloaded with the new one.
        AOService.getUserRelations(getActivity(), PrefsUtils.getSystemUserName(), PrefsUtils.getUserAuthToken());
        // Related users are refreshed too, with the same stored user name and token.
        AOService.getRelatedUsers(getActivity(), PrefsUtils.getSystemUserName(), PrefsUtils.getUserAuthToken());
        InviteSummaryDialog dialog = InviteSummaryDialog.newInstance(invitedNames, mLocalisationManager);
        // The target and REQ_SUMMARY_DIALOG route the dialog's result to onActivityResult, which
        // closes the activity.
        dialog.setTargetFragment(this, REQ_SUMMARY_DIALOG);
        dialog.show(getParentFragmentManager(), InviteSummaryDialog.class.getSimpleName());
    }

    /**
     * Company theme results are ignored on this screen.
     */
    @Override
    public void applyTheme(GetCompanyThemeResult result) {
    }
}
