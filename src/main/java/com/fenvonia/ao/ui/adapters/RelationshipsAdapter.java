/*
 * Turns cursor rows of relationships into immutable Relationship values and shows them in a
 * RecyclerView. The constructor of Relationship requires the id, name, type, favourite and
 * member-count columns, because getColumnIndexOrThrow throws when one is absent. It sums whichever
 * of five event counters exist into unread. setRelationships replaces the whole list. Binding maps
 * the type identifier onto one of four caller-supplied labels and tints the icon and star with the
 * theme colour.
 */
package com.fenvonia.ao.ui.adapters;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvonia.ao.R;
import com.fenvonia.ao.io.models.relations.RelationshipTypes;
import com.fenvonia.ao.ui.views.IconedTextView;
import com.fenvonia.ao.utils.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/** The user's relationships: name, kind, members, unread events, favourite star. */
public class RelationshipsAdapter extends RecyclerView.Adapter<RelationshipsAdapter.RelationshipHolder> {

    public interface OnRelationshipClickListener {
        void onRelationshipClick(Relationship relationship);
    }

    /** One row of the relationships table. */
    public static class Relationship {
        public final String id;
        public final String displayName;
        public final String typeIdent;
        public final boolean favorite;
        public final int members;
        public final int unread;

        Relationship(Cursor c) {
            id = c.getString(c.getColumnIndexOrThrow("rel_id"));
            displayName = c.getString(c.getColumnIndexOrThrow("display_name"));
            typeIdent = c.getString(c.getColumnIndexOrThrow("type_ident"));
            // Only the exact string "Y" marks a favourite; "N", null or any other value reads as
            // false.
            favorite = "Y".equals(c.getString(c.getColumnIndexOrThrow("is_favorite")));
            members = c.getInt(c.getColumnIndexOrThrow("all_members_count"));
            int total = 0;
            // These counters are optional: getColumnIndex returns -1 for a missing column, which
            // then adds nothing. With calls 2, messages 3 and the other three columns absent,
            // unread is 5.
            for (String column : new String[]{"calls_count_total", "text_chat_count_total", "file_access_count_total",
                    "message_count_total", "account_manage_count_total"}) {
                int index = c.getColumnIndex(column);
                if (index >= 0) total += c.getInt(index);
            }
            unread = total;
        }

        /**
         * moveToNext reads on from the cursor's current position, so a fresh cursor yields every
         * row. A null cursor gives an empty list, and the cursor is left open for the caller.
         */
        public static List<Relationship> from(Cursor cursor) {
            List<Relationship> list = new ArrayList<>();
            while (cursor != null && cursor.moveToNext()) {
                list.add(new Relationship(cursor));
            }
            return list;
        }
    }

    private final List<Relationship> mRelationships = new ArrayList<>();
    private final OnRelationshipClickListener mListener;
    private final ThemeManager mThemeManager;
    /**
     * Must hold at least four entries, since typeLabel indexes up to 3.
     */
    private final String[] mTypeLabels;

    /** typeLabels: team, colleague, client and client group, in that order. */
    public RelationshipsAdapter(OnRelationshipClickListener listener, ThemeManager themeManager, String[] typeLabels) {
        mListener = listener;
        mThemeManager = themeManager;
        mTypeLabels = typeLabels;
    }

    public void setRelationships(List<Relationship> relationships) {
        mRelationships.clear();
        mRelationships.addAll(relationships);
        notifyDataSetChanged();
    }

    @Override
    public RelationshipHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RelationshipHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_relationship, parent, false));
    }

    @Override
    public void onBindViewHolder(RelationshipHolder holder, int position) {
        Relationship relationship = mRelationships.get(position);
        holder.tvName.setText(relationship.displayName);
        // Reads as label, middle dot, member count, for example a team with 5 members shows its
        // team label, a dot and 5.
        holder.tvInfo.setText(typeLabel(relationship.typeIdent) + " \u00B7 " + relationship.members);
        // Group relations get two glyphs and all others one.
        holder.itvIcon.setText(RelationshipTypes.isGroupRelation(relationship.typeIdent) ? "\u263A\u263A" : "\u263A");
        holder.itvIcon.setTextColor(mThemeManager.getColor());
        holder.itvFavorite.setVisibility(relationship.favorite ? View.VISIBLE : View.GONE);
        holder.itvFavorite.setTextColor(mThemeManager.getColor());
        holder.tvUnread.setVisibility(relationship.unread > 0 ? View.VISIBLE : View.GONE);
        // The text is set even when the badge is hidden, so a recycled row never keeps an older
        // count.
        holder.tvUnread.setText(String.valueOf(relationship.unread));
        // The lambda captures this row's Relationship, so a later setRelationships does not change
        // what an already bound row reports. mListener must be non-null.
        holder.itemView.setOnClickListener(v -> mListener.onRelationshipClick(relationship));
    }

    private String typeLabel(String typeIdent) {
        if (RelationshipTypes.TEAM.equals(typeIdent)) return mTypeLabels[0];
        if (RelationshipTypes.SALESCLIENT.equals(typeIdent)) return mTypeLabels[2];
        if (RelationshipTypes.CLIENTGROUP.equals(typeIdent)) return mTypeLabels[3];
        // Every other identifier, including null, falls back to the colleague label at index 1.
        return mTypeLabels[1];
    }

    @Override
    public int getItemCount() {
        return mRelationships.size();
    }

    static class RelationshipHolder extends RecyclerView.ViewHolder {
        final IconedTextView itvIcon;
        final IconedTextView itvFavorite;
        final TextView tvName;
        final TextView tvInfo;
        final TextView tvUnread;

        RelationshipHolder(View itemView) {
            super(itemView);
            itvIcon = itemView.findViewById(R.id.itv_relationship_icon);
            itvFavorite = itemView.findViewById(R.id.itv_relationship_favorite);
            tvName = itemView.findViewById(R.id.tv_relationship_name);
            tvInfo = itemView.findViewById(R.id.tv_relationship_info);
            tvUnread = itemView.findViewById(R.id.tv_relationship_unread);
        }
    }
}
