/*
 * Shows and edits the settings of one relationship: its display name, a default-client switch and
 * its list of users. Each decision is left to the injected presenter, which answers through the
 * view methods. The lifecycle drives the order of calls. onCreate injects the presenter and
 * attaches the view, onViewCreated binds the widgets and the adapter, and onActivityCreated reads
 * the "rel_id" argument and calls viewCreated. onResume calls viewResumed, and building the
 * options menu calls menuCreated. Touches on other controls first end editing of the name field,
 * then act on a later touch.
 */
package com.fenvonia.ao.clean_architecture.presentation.relationship.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.invite.entity.InviteContactSourceType;
import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipInfo;
import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipUser;
import com.fenvonia.ao.clean_architecture.presentation.di.module.relationship.RelationshipModule;
import com.fenvonia.ao.clean_architecture.presentation.invite.InviteContactsResult;
import com.fenvonia.ao.clean_architecture.presentation.invite.SelectContactsActivity;
import com.fenvonia.ao.clean_architecture.presentation.relationship.edit_relationship.EditRelationshipFragment;
import com.fenvonia.ao.clean_architecture.presentation.relationship.settings.entities.RelationshipEditRules;
import com.fenvonia.ao.clean_architecture.presentation.relationship.settings.entities.RelationshipUserExcludeInfo;
import com.fenvonia.ao.eventbus.BusProvider;
import com.fenvonia.ao.eventbus.FailedResultEvent;
import com.fenvonia.ao.eventbus.NetworkConnectionErrorEvent;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.ui.ActionActivity;
import com.fenvonia.ao.ui.fragments.base.BaseRelActionFragment;
import com.fenvonia.ao.ui.views.HelveticaNeueTextView;
import com.fenvonia.ao.utils.ActivityUtils;
import com.fenvonia.ao.utils.Drawing;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.ProgressManager;
import com.fenvonia.ao.utils.item_decorations.RelationshipUserItemDecoration;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

import javax.inject.Inject;

/**
 * Serves as the presenter's view, and also listens for taps, user rows, the switch and text
 * changes, so these callbacks all pass through this one object.
 */
public class RelationshipSettingsFragment extends BaseRelActionFragment
        implements RelationshipSettingsView,
        View.OnClickListener, RelationshipSettingsUsersAdapter.OnUserClickListener, SwitchCompat.OnCheckedChangeListener,
        TextWatcher {
    /**
     * Filled by the dependency injection in onCreate, before attachView uses it.
     */
    @Inject
    RelationshipSettingsPresenter mPresenter;

    private RecyclerView mRvUsers;
    /**
     * Created in initListComponents; showInfo and showUsers replace its contents when the
     * presenter sends data.
     */
    private RelationshipSettingsUsersAdapter mAdapter;

    private HelveticaNeueTextView mHtvDefaultChannelTitle;
    private HelveticaNeueTextView mHtvPendingDescription;
    private HelveticaNeueTextView mHtvPendingUserDescription;
    private TextInputEditText mTietEditName;
    private TextInputLayout mTilEditName;
    private SwitchCompat mSwcDefaultChannel;
    private LinearLayout mLlDefaultClientContainer;

    /**
     * Assigned in onCreateOptionsMenu; setSaveButtonEnabled dereferences it, so the presenter
     * should toggle it only after menuCreated has been called.
     */
    private MenuItem mMiSave;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AOApplication) getActivity().getApplication())
                .getApplicationComponent()
                .plusUserRelationComponent(new RelationshipModule())
                .inject(this);
        mPresenter.attachView(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_relationship_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up first, because setListeners and initListComponents dereference the
        // fields that findViews sets.
        findViews(view);
        setListeners();
        initListComponents();
        applyTheme(null);
    }

    private void findViews(@NonNull View view) {
        mRvUsers = view.findViewById(R.id.rv_relationship_settings_users);
        mHtvDefaultChannelTitle = view.findViewById(R.id.htv_relationship_settings_default_client_title);
        mHtvPendingDescription = view.findViewById(R.id.htv_relationship_settings_pending_relationship_description);
        mHtvPendingUserDescription = view.findViewById(R.id.htv_relationship_settings_pending_user_relationship_description);
        mTietEditName = view.findViewById(R.id.tiet_relationship_settings_edit_name);
        mTilEditName = view.findViewById(R.id.til_relationship_settings_edit_name);
        mSwcDefaultChannel = view.findViewById(R.id.swc_relationship_settings_default_client);
        mLlDefaultClientContainer = view.findViewById(R.id.ll_relationship_settings_default_client_container);
    }

    private void setListeners() {
        // On the keyboard's Done action, returns true, consuming the action, only if the name
        // field had focus and was just cleared; otherwise returns false so the default handling
        // runs.
        mTietEditName.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                return clearFocusFromEditText();
            }
            return false;
        });
        mLlDefaultClientContainer.setOnClickListener(this);
        // On touch-down, if the name field is being edited, the touch only clears focus and hides
        // the keyboard and is consumed, so the switch does not toggle; the next touch reaches the
        // switch normally.
        mSwcDefaultChannel.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return clearFocusFromEditText();
            }
            return false;
        });
    }

    private void initListComponents() {
        mRvUsers.setNestedScrollingEnabled(false);
        mRvUsers.addItemDecoration(new RelationshipUserItemDecoration(getActivity()));
        mRvUsers.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter reports row clicks, long clicks and the add action back through this
        // fragment's OnUserClickListener methods.
        mAdapter = new RelationshipSettingsUsersAdapter(this);
        mRvUsers.setAdapter(mAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the views exist, so presenter callbacks such as showInfo or applyEditRules
        // can touch the widgets.
        setHasOptionsMenu(true);
        String relationshipId = getArguments().getString("rel_id");

        // A missing "rel_id" string in the arguments stops the screen with
        // IllegalArgumentException instead of loading with a null id.
        if (relationshipId == null) {
            throw new IllegalArgumentException("Provide relationshipId.");
        }

        // Passes the edit-rules resolver and the company flag from mUserController so the
        // presenter can work out what may be changed.
        mPresenter.viewCreated(relationshipId, mUserController.getRelationshipEditRulesResolver(),
                mUserController.isChatFOSSCompany());

    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.viewResumed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with attachView in onCreate, so the presenter stops calling into this fragment
        // once it is destroyed.
        mPresenter.detachView();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_relationship_settings, menu);
        mMiSave = menu.findItem(R.id.action_relationship_settings_save);
        // The selector uses the theme's disabled colour and its main colour, so enabling or
        // disabling the item changes how the icon looks.
        mMiSave.setIcon(Drawing.createDrawableSelector(getActivity(), R.drawable.ic_done,
                mThemeManager.getColorDisabled(), mThemeManager.getColor()));
        // Called after mMiSave is set, which lets the presenter set the save state safely from
        // here on.
        mPresenter.menuCreated();
        // The edit item stays visible only when the user controller allows editing the
        // relationship.
        menu.findItem(R.id.action_relationship_settings_edit).setVisible(mUserController.canEditRelation());
    }

    @Override
    public void applyTheme(@Nullable GetCompanyThemeResult result) {

    }

    @Override
    protected boolean shouldShowActionBarSubtitle() {
        // The subtitle shows only when the stored flag is exactly "Y"; any other value hides it.
        return PrefsUtils.getShowPresenceIndicatorFlag().equals("Y");
    }

    @Override
    protected String composeActionBarTitle(RelationshipInfo relationshipInfo) {
        // Maps the four known type idents to localised titles; any other type falls back to the
        // base class title.
        switch (relationshipInfo.getTypeIdent()) {
            case "SALESCLIENT":
                return getLocalisedString(R.string.msg_title_client_info);
            case "TEAM":
                return getLocalisedString(R.string.msg_title_team_info);
            case "COLLEAGUE":
                return getLocalisedString(R.string.msg_title_colleague_info);
            case "CLIENTGROUP":
                return getLocalisedString(R.string.msg_title_client_group_info);
            default:
                return super.composeActionBarTitle(relationshipInfo);
        }
    }

    @Override
    public Context context() {
        return getActivity();
    }

    @Override
    public void showLoading(boolean show) {
        // Only true shows the progress indicator; false does nothing here, and hideLoading does
        // the dismissal.
        if (show) {
            ProgressManager.show(getActivity());
        }
    }

    @Override
    public void hideLoading(boolean hide) {
        if (hide) {
            ProgressManager.dismiss();
        }
    }

    @Override
    public void showSucceededMessage(String message) {
        showSuccessMessage(message);
    }

    @Override
    public boolean isSupportingInternetStateBar() {
        return true;
    }

    @Override
    public void showErrorMessage(String message) {
        showErrorWithoutAction(message);
    }

    @Override
    public void showNoInternetError() {
        // A lost connection is reported to the base class as a DISCONNECTED state, which drives
        // the internet state bar this screen supports.
        onInternetStateChanged(NetworkInfo.State.DISCONNECTED);
    }

    @Override
    public void showUrlNotFoundError() {
        showUrlNotFoundDialog();
    }

    @Override
    public void setSaveButtonEnabled(boolean enabled) {
        mMiSave.setEnabled(enabled);
    }

    @Override
    public void applyEditRules(@NonNull RelationshipEditRules editRules) {
        // Rules only disable or hide controls and never re-enable them, so a later, more
        // permissive call does not undo an earlier restriction.
        mAdapter.setCanAddUsers(editRules.canAddUsers());

        if (!editRules.canEditName()) {
            mTilEditName.setEnabled(false);
        }

        if (!editRules.canSetDefaultClient()) {
            mSwcDefaultChannel.setEnabled(false);
        }

        if (!editRules.shouldShowDefaultClientStatus()) {
            mLlDefaultClientContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void setInfoInActionBar(@NonNull RelationshipInfo relationshipInfo) {
        setRelationshipInfoInActionBar(relationshipInfo);
    }

    @Override
    public void showInfo(@NonNull RelationshipInfo relationshipInfo) {
        setDefaultChannelTitle(relationshipInfo.getTypeIdent());
        setEditNameHint(relationshipInfo.getTypeIdent());
        setUsersTitle(relationshipInfo.getTypeIdent());
        // The general pending text shows when the relationship is inactive; the user pending text
        // shows when the user's status in it is "P".
        setPendingDescriptionVisible(!relationshipInfo.isActive(),
                relationshipInfo.getUserStatusInRel().equals("P"));
        // Passes -1 as the pending index, whereas showUsers passes the index supplied by the
        // presenter.
        mAdapter.setUsers(relationshipInfo.getUsers(), -1);
        mTietEditName.setText(relationshipInfo.getDisplayName());
        mSwcDefaultChannel.setChecked(relationshipInfo.isDefaultClient());

        // Listeners are added only after the name and switch are filled in, so loading the stored
        // values does not report them to the presenter as user changes.
        mSwcDefaultChannel.setOnCheckedChangeListener(this);
        mTietEditName.addTextChangedListener(this);
    }

    private void setDefaultChannelTitle(String relationshipType) {
        String defaultChannelTitle = null;
        // Only CLIENTGROUP and SALESCLIENT get a title; for other types the title view keeps its
        // existing text.
        switch (relationshipType) {
            case "CLIENTGROUP":
                defaultChannelTitle = getLocalisedString(R.string.msg_default_channel_client_group);
                break;
            case "SALESCLIENT":
                defaultChannelTitle = getLocalisedString(R.string.msg_default_channel_client);
                break;
        }
        if (defaultChannelTitle != null) {
            mHtvDefaultChannelTitle.setText(defaultChannelTitle);
        }
    }

    private void setEditNameHint(String relationshipType) {
        // Set the edit name hint
        String editNameHint = null;
        // For a type outside these four, the hint is left as it was.
        switch (relationshipType) {
            case "SALESCLIENT":
            case "COLLEAGUE":
                editNameHint = getLocalisedString(R.string.l_contact);
                break;
            case "CLIENTGROUP":
            case "TEAM":
                editNameHint = getLocalisedString(R.string.misc_group_name);
                break;
        }

        if (editNameHint != null) {
            mTilEditName.setHint(editNameHint);
        }
    }

    private void setUsersTitle(String relationshipType) {
        // Set the users title
        String usersTitle = getLocalisedString(R.string.msg_title_client_users);
        // CLIENTGROUP and TEAM replace the default users title; the second section title is a
        // fixed English literal, not a localised string.
        switch (relationshipType) {
            case "CLIENTGROUP":
            case "TEAM":
                usersTitle = getLocalisedString(R.string.msg_title_client_group_users);
                break;
        }
        mAdapter.setSectionTitles(usersTitle, "Invitation List:");
    }

    private void setPendingDescriptionVisible(boolean showPendingDescription,
                                              boolean showPendingUserDescription) {
        // These only make the texts visible and never hide them again.
        if (showPendingDescription) {
            mHtvPendingDescription.setVisibility(View.VISIBLE);
        }

        if (showPendingUserDescription) {
            mHtvPendingUserDescription.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showUsers(List<RelationshipUser> users, int pendingIndex) {
        mAdapter.setUsers(users, pendingIndex);
    }

    @Override
    public void navigateToSelectContacts(RelationshipUserExcludeInfo excludeInfo) {
        // Request code 40 is matched in onActivityResult; the exclude info goes with the intent so
        // the contact picker can leave out users.
        Intent intent = new Intent(getActivity(), SelectContactsActivity.class);
        intent.putExtra("ARG_RELATIONSHIP_SETTINGS_EXCLUDE_USER_INFO", excludeInfo);
        intent.putExtra("ARG_INVITE_CONTACT_TYPE", InviteContactSourceType.EXISTING);
        intent.putExtra("ARG_RELATIONSHIP_SETTINGS", true);
        startActivityForResult(intent, 40);
    }

    @Override
    public void finishScreen() {
        requireActivity().finish();
    }

    @Override
    public void onNetworkConnectionError(NetworkConnectionErrorEvent event) {
        // Removes the sticky event once it has been handled, so it is not delivered again.
        BusProvider.getInstance().removeStickyEvent(event);
    }

    @Override
    public void onRequestFailed(FailedResultEvent event) {
        BusProvider.getInstance().removeStickyEvent(event);
    }

    @Override
    public void onClick(View v) {
        // Only the default-client row is handled; tapping it just ends editing of the name field.
        switch (v.getId()) {
            case R.id.ll_relationship_settings_default_client_container:
                clearFocusFromEditText();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_relationship_settings_save:
                mPresenter.saveChangesClicked();
                return true;
            case R.id.action_relationship_settings_edit:
                // Opens ActionActivity for the same "rel_id", naming EditRelationshipFragment as
                // the fragment for it to host.
                startActivity(new Intent(getActivity(), ActionActivity.class).putExtra("rel_id", getArguments().getString("rel_id"))
                        .putExtra("ACTION_CLASS_NAME", EditRelationshipFragment.class.getName()));
                return true;
        }
        return false;
    }

    @Override
    public void onUserClick(RelationshipUser user, int position) {
        // A plain row click does nothing except end editing of the name field.
        clearFocusFromEditText();
    }

    @Override
    public void onUserLongClick(RelationshipUser user, int position) {
        // If the name field was being edited, the first long click only dismisses the keyboard;
        // the presenter sees the long click only when no edit was in progress.
        if (!clearFocusFromEditText()) {
            mPresenter.userLongClicked(user, position);
        }
    }

    @Override
    public void onUserAddClick() {
        // Like the long click, a tap on add while editing the name is spent on leaving edit mode.
        if (!clearFocusFromEditText()) {
            mPresenter.addColleagueClicked();
        }
    }

    private boolean clearFocusFromEditText() {
        // Returns true only when the name field is the focused view, after clearing focus and
        // hiding the keyboard; callers read true as a gesture already spent.
        View focusedView = getActivity().getCurrentFocus();
        if (focusedView != null && focusedView == mTietEditName) {
            mTietEditName.clearFocus();
            ActivityUtils.hideKeyboard(getActivity(), focusedView);
            return true;
        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ignores any other compound button; only the default-client switch reaches the presenter.
        if (buttonView == mSwcDefaultChannel) {
            mPresenter.defaultChannelEnabled(isChecked);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit sends the full current text, so typing "Ann" into an empty field gives three
        // calls: "A", "An", "Ann".
        mPresenter.displayNameChanged(s.toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with code 40 comes from navigateToSelectContacts; only RESULT_OK reads the
        // InviteContactsResult extra, so a cancelled pick adds nothing. Other codes go to the base
        // class.
        if (requestCode == 40) {
            if (resultCode == Activity.RESULT_OK) {
                InviteContactsResult inviteContactsResult = (InviteContactsResult) data.getSerializableExtra("ARG_INVITE_CONTACTS_RESULT");
                mPresenter.contactsAdded(inviteContactsResult.getContacts());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Lets code outside this fragment ask the presenter to check the given relationship id again,
     * using the current edit-rules resolver.
     */
    public void checkRelForUpdate(String relId) {
        mPresenter.checkRelForUpdateRequested(relId, mUserController.getRelationshipEditRulesResolver());
    }
}
