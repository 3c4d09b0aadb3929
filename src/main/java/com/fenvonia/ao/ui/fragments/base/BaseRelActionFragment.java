/*
 * Takes the relationship id stored in preferences as picked, reads that relationship from the
 * local data source on an IO thread and puts its name, and for screens that ask, its members'
 * names, in the action bar. The loaded info is kept so subclasses can check whether it arrived,
 * and loads still pending end when the fragment is destroyed.
 */
package com.fenvonia.ao.ui.fragments.base;

import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.data_source.UserRelationshipDataSource;
import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipInfo;
import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipUser;
import com.fenvonia.ao.utils.PrefsUtils;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens of one relationship (the picked one): its name in the action bar and,
 * where the screen wants it, its members below.
 */
public abstract class BaseRelActionFragment extends BaseFragment {

    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Set only by onRelationshipInfoLoaded; stays null until a load returns a relationship.
     */
    private RelationshipInfo mRelationshipInfo;

    public boolean isRelationshipInfoLoaded() {
        return mRelationshipInfo != null;
    }

    /** Reads the picked relationship from the cached data and shows it. */
    public void reloadRelationshipInfo() {
        String relId = PrefsUtils.getPickedRelationshipId();
        // requireContext throws if the fragment is not attached.
        UserRelationshipDataSource dataSource = AOApplication.getApplication(requireContext())
                .getCompatDIModule().getUserRelationshipDataSource();
        // Maybe.fromCallable completes empty when the data source returns null, so nothing changes
        // and isRelationshipInfoLoaded stays as it was; only an exception shows the error.
        mDisposables.add(Maybe.fromCallable(() -> dataSource.getRelationshipInfo(relId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRelationshipInfoLoaded,
                        error -> showErrorWithoutAction(R.string.error_relationship_users_not_found)));
    }

    protected void onRelationshipInfoLoaded(RelationshipInfo relationshipInfo) {
        mRelationshipInfo = relationshipInfo;
        setRelationshipInfoInActionBar(relationshipInfo);
    }

    @Override
    public void setRelationshipInfoInActionBar(RelationshipInfo relationshipInfo) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(composeActionBarTitle(relationshipInfo));
            // A null subtitle clears any earlier one on screens that don't show members.
            actionBar.setSubtitle(shouldShowActionBarSubtitle() ? composeActionBarSubtitle(relationshipInfo) : null);
        }
    }

    protected boolean shouldShowActionBarSubtitle() {
        return false;
    }

    /**
     * Overridable; by default the display name is also looked up as a localisation key.
     */
    protected String composeActionBarTitle(RelationshipInfo relationshipInfo) {
        return getLocalisedString(relationshipInfo.getDisplayName());
    }

    private String composeActionBarSubtitle(RelationshipInfo relationshipInfo) {
        List<String> names = new ArrayList<>();
        if (relationshipInfo.getUsers() != null) {
            for (RelationshipUser user : relationshipInfo.getUsers()) {
                names.add(user.getPersonalName());
            }
        }
        // Members named "X" and "Y" give "X, Y"; a null or empty member list gives an empty
        // subtitle.
        return TextUtils.join(", ", names);
    }

    @Override
    public void onDestroy() {
        // Cleared before the parent's onDestroy, so a load still running can't touch the action
        // bar afterwards.
        mDisposables.clear();
        super.onDestroy();
    }
}
