/*
 * Acts as the view for an EditRelationshipPresenter that is injected through a
 * managed-relationship subcomponent. The presenter is attached in onCreate, gets the arguments in
 * onActivityCreated, is told when the menu exists and is detached in onDestroy. The name field,
 * both switches, the per-user checkboxes from the adapter and the menu actions each forward their
 * input to the presenter. The presenter drives the screen back through the EditRelationshipView
 * methods: labels, name, switch state and visibility, the user list, loading and messages. After a
 * save, completeRelationProcessing asks AOService to reload related and managed users and
 * relations and clears the account-manage update flag.
 */
package com.fenvonia.ao.clean_architecture.presentation.relationship.edit_relationship;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.di.module.relationship.ManagedRelationshipModule;
import com.fenvonia.ao.clean_architecture.presentation.relationship.edit_relationship.entity.EditRelationshipUser;
import com.fenvonia.ao.eventbus.BusProvider;
import com.fenvonia.ao.eventbus.FailedResultEvent;
import com.fenvonia.ao.eventbus.NetworkConnectionErrorEvent;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.services.AOService;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.utils.Drawing;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.ProgressManager;
import com.fenvonia.ao.utils.Utils;

import java.util.ArrayList;

import javax.inject.Inject;

public class EditRelationshipFragment extends BaseFragment
        implements EditRelationshipAdapter.OnCheckboxClickListener, EditRelationshipView,
        CompoundButton.OnCheckedChangeListener {

    private final static String TAG = EditRelationshipFragment.class.getName();

    @Inject
    EditRelationshipPresenter mPresenter;

    private SwitchCompat mSwCreateTeam;
    private SwitchCompat mSwDefaultRelation;

    private TextView mTvCreateGroupSwitcher;
    private TextView mTvCreateGroupInfo;
    private LinearLayout mLlCreateTeam;
    private LinearLayout mLlDefaultRelation;

    private EditText mEtName;
    private RecyclerView mRvUsers;

    private EditRelationshipAdapter mAdapter;

    private MenuItem mMiEdit;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AOApplication)getActivity().getApplication()).getApplicationComponent()
                .plusManagedRelationshipComponent(new ManagedRelationshipModule())
                .inject(this);
        // Attached before any views exist, so the presenter must not call view methods that touch
        // widgets until viewCreated runs in onActivityCreated.
        mPresenter.attachView(this);
    }

    @Override
    public void applyTheme(@Nullable GetCompanyThemeResult companyTheme) {
        Utils.changeSwitchColor(getContext(), mSwCreateTeam, mThemeManager);
        Utils.changeSwitchColor(getContext(), mSwDefaultRelation, mThemeManager);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_relationship,container, false);
        findViews(view);
        setListeners();
        // The argument is not read; the switches are tinted from the base class's mThemeManager.
        // Because of that, null is passed here so the tint is applied as soon as the views exist.
        applyTheme(null);
        return view;
    }

    private void findViews(View view) {
        mSwCreateTeam = (SwitchCompat) view.findViewById(R.id.sw_create_group);
        mSwDefaultRelation = (SwitchCompat) view.findViewById(R.id.sw_default_relation);
        mTvCreateGroupSwitcher = (TextView)view.findViewById(R.id.tv_create_group_switcher);
        mTvCreateGroupInfo = (TextView)view.findViewById(R.id.tv_create_group_info);
        mLlCreateTeam = (LinearLayout)view.findViewById(R.id.ll_create_group_switcher);
        mLlDefaultRelation = (LinearLayout)view.findViewById(R.id.ll_default_relation_switcher);
        mEtName = (EditText) view.findViewById(R.id.et_relationship_name);
        mRvUsers = (RecyclerView)view.findViewById(R.id.rv_relationship_users);

    }

    private void setListeners() {
        // The listener is installed before the presenter's viewCreated runs. Later setChecked
        // calls from the presenter, such as setDefaultRelationship or enableGroupSwitcher,
        // therefore call onCheckedChanged and report back to the presenter whenever the state
        // actually changes.
        mSwCreateTeam.setOnCheckedChangeListener(this);
        mSwDefaultRelation.setOnCheckedChangeListener(this);
        mEtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // Every change is reported, including the text set by populateRelationshipName, so
                // the presenter also sees its own name value.
                mPresenter.nameChanged(editable.toString());
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the widgets the presenter updates are already found.
        mPresenter.viewCreated(getArguments(), mUserController);
        setHasOptionsMenu(true);
        initRecyclerView();
    }

    private void initRecyclerView() {
        mAdapter = new EditRelationshipAdapter(this, mUserController);
        mRvUsers.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvUsers.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mRvUsers.setAdapter(mAdapter);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_edit_relationship, menu);
        mMiEdit = menu.findItem(R.id.action_edit_relationship);
        // The icon selector uses the theme's disabled color for the disabled state and the theme
        // color otherwise, so setEnabled visibly greys out the save action.
        mMiEdit.setIcon(Drawing.createDrawableSelector(getActivity(), R.drawable.ic_done,
                mThemeManager.getColorDisabled(), mThemeManager.getColor()));
        // The menu item exists only from here on, so the presenter is told now and can set the
        // save button's state.
        mPresenter.optionsMenuCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
    }

    @Override
    public Context context() {
        return getActivity();
    }

    @Override
    public void showLoading(boolean cancelable) {
        // The cancelable flag is ignored, and so is the success flag in hideLoading.
        ProgressManager.show(getActivity());
    }

    @Override
    public void hideLoading(boolean success) {
        ProgressManager.dismiss();
    }

    @Override
    public void showSucceededMessage(String message) {
        showSuccessMessage(message);
    }

    @Override
    public void showErrorMessage(String message) {
        showErrorWithoutAction(message);
    }

    @Override
    public void showNoInternetError() {
        // Reuses the base class's internet-state handling as if the connection had dropped instead
        // of showing a separate message.
        onInternetStateChanged(NetworkInfo.State.DISCONNECTED);
    }

    @Override
    public void showUrlNotFoundError() {
        showUrlNotFoundDialog();
    }

    @Override
    public void setDefaultRelationship() {
        mSwDefaultRelation.setChecked(true);
    }

    @Override
    public void setDefaultLabels(String groupLabel, String defaultLabel) {
        mTvCreateGroupSwitcher.setText(groupLabel);
        mTvCreateGroupInfo.setText(defaultLabel);
    }

    @Override
    public void populateRelationshipName(String localizedName) {
        mEtName.setText(localizedName);
        // Puts the cursor at the end of the text; for example, "Family" places it at index 6.
        mEtName.setSelection(localizedName.length());
    }

    @Override
    public void disableSaveButton() {
        mMiEdit.setEnabled(false);
    }

    @Override
    public void showUsers(ArrayList<EditRelationshipUser> allUsers) {
        mAdapter.setUserData(allUsers);
    }

    @Override
    public void completeRelationProcessing() {
        // All four reloads use the same stored user name and token. The update flag is cleared
        // after they are started, not after they complete.
        AOService.getRelatedUsers(getActivity(), PrefsUtils.getSystemUserName(),
                PrefsUtils.getUserAuthToken());
        AOService.getManagedUsers(getActivity(), PrefsUtils.getSystemUserName(),
                PrefsUtils.getUserAuthToken());
        AOService.getUserRelations(getActivity(), PrefsUtils.getSystemUserName(),
                PrefsUtils.getUserAuthToken());
        AOService.getManagedRelations(getActivity(), PrefsUtils.getSystemUserName(),
                PrefsUtils.getUserAuthToken());
        PrefsUtils.setNeedUpdateAccountManage(false);
    }

    @Override
    public void finish() {
        getActivity().finish();
    }

    @Override
    public void enableGroupSwitcher(boolean isManaged, boolean checked) {
        // The second argument controls whether the switch can be touched, and the first sets
        // whether it is on.
        mSwCreateTeam.setEnabled(checked);
        mSwCreateTeam.setChecked(isManaged);
    }

    @Override
    public void showGroupSwitcher(boolean visible) {
        if (visible) {
            mLlCreateTeam.setVisibility(View.VISIBLE);
            mTvCreateGroupInfo.setVisibility(View.VISIBLE);
        } else {
            mLlCreateTeam.setVisibility(View.GONE);
            mTvCreateGroupInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void showDefaultSwitcher(boolean visible) {
        if (visible) {
            mLlDefaultRelation.setVisibility(View.VISIBLE);
        } else {
            mLlDefaultRelation.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEditButtonEnabled(boolean enabled) {
        // The presenter can call this before onCreateOptionsMenu has set mMiEdit, hence the null
        // check.
        if (mMiEdit != null) {
            mMiEdit.setEnabled(enabled);
        }
    }

    @Override
    public void onNetworkConnectionError(NetworkConnectionErrorEvent networkConnectionErrorEvent) {
        // Only removes the sticky event from the bus; no message is shown to the user.
        BusProvider.getInstance().removeStickyEvent(networkConnectionErrorEvent);
    }

    @Override
    public void onRequestFailed(FailedResultEvent failedResultEvent) {
        BusProvider.getInstance().removeStickyEvent(failedResultEvent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            getActivity().finish();
        } else if (i != R.id.action_edit_relationship) {
            return super.onOptionsItemSelected(item);
        }
        // Both the save action and the home button pass the current values to the presenter
        String name = mEtName.getText().toString().trim();
        boolean isManaged = mSwCreateTeam.isChecked();
        boolean isDefault = mSwDefaultRelation.isChecked();
        mPresenter.saveButtonClicked(name, isManaged, isDefault);
        return true;
    }

    @Override
    public boolean isPermissionGranted(int permissionType) {
        return false;
    }

    @Override
    public void requestPermission(int permissionType) {

    }

    @Override
    public void onCheckboxClick(boolean isChecked, EditRelationshipUser user) {
        mPresenter.onCheckedChanged(isChecked, user);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch is identified by its view id. Its current state is read back from the field,
        // which gives the same value as isChecked.
        switch (buttonView.getId()) {
            case R.id.sw_create_group:
                mPresenter.groupSwitcherCheckedChanged(mSwCreateTeam.isChecked());
                break;
            case R.id.sw_default_relation:
                mPresenter.defaultStatusSwitcherCheckedChanged(mSwDefaultRelation.isChecked());
                break;
        }
    }
}
