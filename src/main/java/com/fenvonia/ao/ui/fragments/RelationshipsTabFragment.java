/*
 * Lists the user's relationships from the local content provider and keeps that list current. Each
 * load runs a sorted, optionally filtered query on an IO thread and hands the rows to the adapter
 * on the main thread; a newer load cancels one still running. Loads start when the view is created
 * (also asking the server), when the provider reports a change under the relationships URI, when
 * the search text changes and when conversation history arrives. A tap stores the picked
 * relationship in preferences and opens its actions screen; the add button opens a menu of invite
 * routes.
 */
package com.fenvonia.ao.ui.fragments;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.invite.entity.InviteContactSourceType;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.io.models.relations.RelationshipTypes;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.services.AOService;
import com.fenvonia.ao.ui.ContactActionsActivity;
import com.fenvonia.ao.ui.adapters.RelationshipsAdapter;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.utils.PrefsUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * The main screen's relationships: favourites first, then by name; search from the main
 * toolbar; a tap opens the relationship's dashboard; the toolbar's add button invites people.
 */
public class RelationshipsTabFragment extends BaseFragment implements RelationshipsAdapter.OnRelationshipClickListener {

    private RecyclerView mRvRelationships;
    private TextView mTvEmptyMessage;
    private RelationshipsAdapter mAdapter;
    private String mSearchQuery;
    /**
     * Holds the running load; it is cleared, not disposed, in onDestroyView, so a recreated view
     * can still add new loads to it.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * The latest load, kept so the next reload can cancel it before starting.
     */
    private Disposable mReloadDisposable;
    /**
     * Delivered on the main looper, so reloadRelationsList runs on the UI thread; it rereads
     * stored rows only and never asks the server, so a server refresh that changes the provider
     * does not start another server request.
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            reloadRelationsList(false);
        }
    };

    /**
     * Public so the host's toolbar search view can use it; every keystroke reloads with the new
     * text, and reloadRelationsList treats an empty text as no filter.
     */
    public final SearchView.OnQueryTextListener mSearchQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            mSearchQuery = query;
            reloadRelationsList(false);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return onQueryTextSubmit(newText);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_relationships_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRvRelationships = view.findViewById(R.id.rv_relationships);
        mTvEmptyMessage = view.findViewById(R.id.tv_relationships_empty_message);
        mTvEmptyMessage.setText(getLocalisedString(R.string.n_relationships_empty_message));
        // The type labels are localised once here, so a language change reaches the rows only when
        // the view is built again.
        mAdapter = new RelationshipsAdapter(this, mThemeManager, new String[]{getLocalisedString(R.string.rel_type_team),
                getLocalisedString(R.string.rel_type_colleague), getLocalisedString(R.string.rel_type_client),
                getLocalisedString(R.string.rel_type_client_group)});
        mRvRelationships.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRvRelationships.setAdapter(mAdapter);
        // Passing true also reports changes to URIs below the relationships URI; the observer is
        // removed again in onDestroyView.
        getActivity().getContentResolver().registerContentObserver(AoContract.RelationshipsContract.CONTENT_URI, true, mObserver);
        reloadRelationsList(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().getContentResolver().unregisterContentObserver(mObserver);
        mCompositeDisposable.clear();
    }

    @Override
    public void applyTheme(GetCompanyThemeResult event) {
        if (mAdapter != null) {
            // Rebinding every row lets the adapter redraw with the theme manager's current
            // colours; before the view exists there is nothing to redraw.
            mAdapter.notifyDataSetChanged();
        }
    }

    /** fromServer: the relationships are asked from the server too; the stored ones show at once. */
    public void reloadRelationsList(boolean fromServer) {
        // Before the view is set up, or once the fragment has left its activity, nothing loads.
        if (getActivity() == null || mAdapter == null) {
            return;
        }
        // The server request only starts a fetch; what it stores in the provider comes back
        // through the observer as another local reload.
        if (fromServer) {
            AOService.getUserRelations(getActivity(), PrefsUtils.getSystemUserName(), PrefsUtils.getUserAuthToken());
        }
        final ContentResolver resolver = getActivity().getContentResolver();
        // An empty search text and a null one both mean no filter, so the query then gets no
        // selection arguments.
        final String query = TextUtils.isEmpty(mSearchQuery) ? null : mSearchQuery;
        // CompositeDisposable.remove disposes what it removes, so an older load still running is
        // cancelled and can't overwrite the newer result.
        if (mReloadDisposable != null) {
            mCompositeDisposable.remove(mReloadDisposable);
        }
        mReloadDisposable = Single.fromCallable(() -> {
                    // With no selection string, the search text goes only as a selection argument
                    // for the provider to apply. Favourites sort first, then names ignoring case:
                    // a favourite "Zulu" comes before "alpha", which comes before "Bravo". The
                    // cursor is closed once the rows are copied out.
                    try (Cursor cursor = resolver.query(AoContract.RelationshipsContract.CONTENT_ALL_CONTACTS_URI, null, null,
                            query == null ? null : new String[]{query}, "is_favorite DESC, display_name COLLATE NOCASE ASC")) {
                        return RelationshipsAdapter.Relationship.from(cursor);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showRelationships, Throwable::printStackTrace);
        mCompositeDisposable.add(mReloadDisposable);
    }

    private void showRelationships(List<RelationshipsAdapter.Relationship> relationships) {
        mAdapter.setRelationships(relationships);
        // The empty message shows only when the query returned no rows, search results included.
        mTvEmptyMessage.setVisibility(relationships.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The unread counts may have changed. */
    public void onConvHistoryLoaded() {
        reloadRelationsList(false);
    }

    @Override
    public void onRelationshipClick(RelationshipsAdapter.Relationship relationship) {
        // The pick is stored before the activity starts, since screens of one relationship read
        // the picked id from preferences.
        PrefsUtils.setPickedRelationshipId(relationship.id);
        PrefsUtils.setPickedRelationshipName(relationship.displayName);
        Intent intent = new Intent(getActivity(), ContactActionsActivity.class);
        intent.putExtra("rel_id", relationship.id);
        intent.putExtra("ARG_RELATION_NAME", relationship.displayName);
        intent.putExtra("ARG_IS_GROUP_RELATION", RelationshipTypes.isGroupRelation(relationship.typeIdent));
        // This type is read from preferences as stored before, not taken from the tapped row.
        intent.putExtra("ARG_CURRENT_RELATIONSHIP_TYPE", PrefsUtils.getPickedRelationshipType());
        startActivity(intent);
    }

    /** The add button of the main toolbar: invite a new contact, or people from the phone or the private list. */
    public void onClick(View v) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu_add_relation, popupMenu.getMenu());
        popupMenu.getMenu().findItem(R.id.action_add_relation_new_contact).setTitle(getLocalisedString(R.string.inv_new_contact));
        popupMenu.getMenu().findItem(R.id.action_add_relation_from_contacts).setTitle(getLocalisedString(R.string.inv_user_from_contacts))
                .setVisible(mUserController.canShowFromPhonebookContact());
        popupMenu.getMenu().findItem(R.id.action_add_relation_from_private_list)
                .setTitle(getLocalisedString(R.string.inv_user_from_private_contact_list))
                .setVisible(mUserController.canShowFromPrivateContactList());
        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_add_relation_new_contact) {
                mRouter.navigateToNewUserActivity();
            } else if (item.getItemId() == R.id.action_add_relation_from_contacts) {
                mRouter.navigateToSelectContactsActivity(InviteContactSourceType.TELEPHONE);
            } else {
                mRouter.navigateToSelectContactsActivity(InviteContactSourceType.PRIVATE_LIST);
            }
            return true;
        });
        popupMenu.show();
    }
}
