/*
 * Flattens the user list into one list of rows of three kinds: a title string, an Integer index
 * into the users, or a Boolean marker for the add row. Every setter rebuilds the rows and notifies
 * a full change, and binding reads the row kind to set text and listeners. Clicks report the
 * user's index in the given list, the same numbering as pendingIndex.
 */
package com.fenvonia.ao.clean_architecture.presentation.relationship.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The members under their title, an "add" row when users may be added, then the pending invitations
 * (the users from pendingIndex on, -1 for none) under theirs.
 */
public class RelationshipSettingsUsersAdapter extends RecyclerView.Adapter<RelationshipSettingsUsersAdapter.RowHolder> {

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_USER = 1;
    private static final int TYPE_ADD = 2;

    private final OnUserClickListener mListener;
    /**
     * Rows in display order; an Integer is an index into mUsers, not an adapter position.
     */
    private final List<Object> mRows = new ArrayList<>();
    private List<RelationshipUser> mUsers = new ArrayList<>();
    private int mPendingIndex = -1;
    private boolean mCanAddUsers;
    private String mUsersTitle;
    private String mPendingTitle;

    public RelationshipSettingsUsersAdapter(OnUserClickListener listener) {
        mListener = listener;
    }

    public void setCanAddUsers(boolean canAddUsers) {
        mCanAddUsers = canAddUsers;
        composeRows();
    }

    public void setSectionTitles(String usersTitle, String pendingTitle) {
        mUsersTitle = usersTitle;
        mPendingTitle = pendingTitle;
        composeRows();
    }

    public void setUsers(List<RelationshipUser> users, int pendingIndex) {
        mUsers = users != null ? users : new ArrayList<>();
        mPendingIndex = pendingIndex;
        composeRows();
    }

    private void composeRows() {
        mRows.clear();
        // Members end at pendingIndex, clamped to the list size. With titles set, the add row on
        // and 5 users, index 3 gives rows title, 0, 1, 2, add, pending title, 3, 4, while index -1
        // or 7 gives no pending section.
        int membersEnd = mPendingIndex < 0 ? mUsers.size() : Math.min(mPendingIndex, mUsers.size());
        // The users title row is left out until titles are set.
        if (mUsersTitle != null) {
            mRows.add(mUsersTitle);
        }
        for (int i = 0; i < membersEnd; i++) {
            mRows.add(i);
        }
        if (mCanAddUsers) {
            mRows.add(Boolean.TRUE);
        }
        if (membersEnd < mUsers.size()) {
            mRows.add(mPendingTitle);
            for (int i = membersEnd; i < mUsers.size(); i++) {
                mRows.add(i);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        Object row = mRows.get(position);
        // Strings are titles, Integers are users, and anything else is the add row.
        return row instanceof String ? TYPE_TITLE : row instanceof Integer ? TYPE_USER : TYPE_ADD;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The add row reuses the user layout; only titles have their own.
        int layout = viewType == TYPE_TITLE ? R.layout.item_relationship_settings_title : R.layout.item_relationship_settings_user;
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        Object row = mRows.get(position);
        // Listeners are cleared first so a title row keeps none and an add row gets no long press.
        holder.itemView.setOnClickListener(null);
        holder.itemView.setOnLongClickListener(null);
        if (row instanceof String) {
            holder.mTvText.setText((String) row);
        } else if (row instanceof Integer) {
            int index = (Integer) row;
            RelationshipUser user = mUsers.get(index);
            // Falls back to the username when there is no personal name.
            holder.mTvText.setText(user.getPersonalName() != null ? user.getPersonalName() : user.getUsername());
            holder.itemView.setOnClickListener(v -> mListener.onUserClick(user, index));
            holder.itemView.setOnLongClickListener(v -> {
                mListener.onUserLongClick(user, index);
                // Returning true consumes the long press, so no normal click follows.
                return true;
            });
        } else {
            holder.mTvText.setText(R.string.relationship_settings_add_user);
            holder.itemView.setOnClickListener(v -> mListener.onUserAddClick());
        }
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {

        final TextView mTvText;

        RowHolder(View view) {
            super(view);
            // Every layout used here must contain this text view.
            mTvText = view.findViewById(R.id.tv_relationship_settings_row);
        }
    }

    public interface OnUserClickListener {

        void onUserClick(RelationshipUser user, int position);

        void onUserLongClick(RelationshipUser user, int position);

        void onUserAddClick();
    }
}
