/*
 * Binds one child event row beneath an expandable dashboard group and forwards its taps to
 * OnDashboardActionListener. bind fills title, subtitle, message, date, attachment and flag icons
 * from an EventItem, applies read-state styling, and stores Pair(groupPosition, childPosition) in
 * the row's tag. The click, long-click and flag listeners read that pair back; a long click
 * resolves the child event through the items list shared with the caller.
 */
package com.fenvonia.ao.clean_architecture.presentation.dashboard;

import android.content.res.ColorStateList;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.entities.EventExpandedItem;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.entities.EventItem;
import com.fenvonia.ao.ui.views.IconedTextView;
import com.fenvonia.ao.ui.views.recyclerview.expandablerecyclerview.ChildViewHolder;
import com.fenvonia.ao.utils.ThemeManager;

import java.util.ArrayList;

public class EventHolder extends ChildViewHolder {

    private final ThemeManager themeManager;
    private final boolean canFlagNotifications;
    private ColorStateList defaultTextColor;
    private IconedTextView itvEventIcon;
    private IconedTextView itvAttachments;
    private IconedTextView itvFlag;
    private TextView tvTitle, tvSubtitle, tvMessage, tvDate;
    private final OnDashboardActionListener onDashboardActionListener;
    /**
     * Shared group list; a long click indexes it by group position, then by child position within
     * getChildEventItems.
     */
    private final ArrayList<EventExpandedItem> items;

    public EventHolder(View itemView, ThemeManager themeManager, boolean canFlagNotifications,
                       OnDashboardActionListener onDashboardActionListener,
                       ArrayList<EventExpandedItem> items) {
        super(itemView);
        this.themeManager = themeManager;
        this.canFlagNotifications = canFlagNotifications;
        this.onDashboardActionListener = onDashboardActionListener;
        this.items = items;
        findViews();
        setListeners();
        // Views must be found before listeners attach to them and before init reads tvTitle's
        // colours.
        init();
    }

    private void findViews(){
        itvEventIcon = itemView.findViewById(R.id.itv_icon);
        itvAttachments = itemView.findViewById(R.id.itv_has_attachments);
        itvFlag = itemView.findViewById(R.id.itv_icon_flagged);
        tvTitle = itemView.findViewById(R.id.tv_title);
        tvSubtitle = itemView.findViewById(R.id.tv_subtitle);
        tvMessage = itemView.findViewById(R.id.tv_message);
        tvDate = itemView.findViewById(R.id.tv_date);
    }

    private void setListeners(){
        itemView.setOnClickListener(v -> {
            Pair<Integer, Integer> indices = (Pair<Integer, Integer>) v.getTag();
            // Both indices go to the listener unchanged; the child index here is a real position,
            // not -1 as on group rows.
            onDashboardActionListener.onDashboardEventClick(indices.first, indices.second);
        });
        itemView.setOnLongClickListener(v -> {
            Pair<Integer, Integer> indices = (Pair<Integer, Integer>) v.getTag();

            // Only the group's own event is null-checked; the child is then cast to EventItem at
            // the child index taken from the tag.
            if (items.get(indices.first).getEventItem() != null) {
                return onDashboardActionListener.onDashboardEventLongClick((EventItem) items.get(indices.first).getChildEventItems().get(indices.second));
            }
            return false;
        });
        itvFlag.setOnClickListener(v -> {
            // The flag icon sits inside the ConstraintLayout root, so the position pair is read
            // from its parent's tag.
            Pair<Integer, Integer> indices = (Pair<Integer, Integer>) ((ConstraintLayout) v.getParent()).getTag();
            onDashboardActionListener.onFlagClick(indices.first, indices.second);
        });
    }

    private void init(){
        // Saved before any bind recolours tvTitle, so read rows can restore the inflated subtitle
        // and date colours.
        defaultTextColor = tvTitle.getTextColors();
    }

    public void bind(EventItem item, int groupPosition, int childPosition) {
        tvTitle.setText(item.getTitle());

        if (item.getSubtitle() != null){
            tvSubtitle.setText(item.getSubtitle());

        }else{
            // A null subtitle or message is cleared so a recycled row does not show the previous
            // child's text.
            tvSubtitle.setText("");
        }

        if (item.getMessage() != null) {
            tvMessage.setText(item.getMessage());
        }else{
            tvMessage.setText("");
        }

        tvDate.setText(item.getData());

        if (item.isHasAttachments()){
            itvAttachments.setVisibility(View.VISIBLE);
        }else{
            itvAttachments.setVisibility(View.GONE);
        }

        if (canFlagNotifications) {
            itvFlag.setVisibility(View.VISIBLE);
            setFlagStateColor(item.isFlagged());
        }else{
            // Flag visibility is reset on every bind, so recycled rows follow the current setting.
            itvFlag.setVisibility(View.GONE);
        }

        itvEventIcon.setText(item.getIcon());
        setReadStateColor(item.isRead());

        // Rewritten on every bind because recycled holders change position; all three listeners
        // cast this tag to Pair<Integer, Integer>.
        itemView.setTag(new Pair<>(groupPosition, childPosition));
    }

    public void setFlagStateColor(boolean isFlagged) {
        if (isFlagged) {
            itvFlag.setTextColor(themeManager.getColor());
        } else {
            itvFlag.setTextColor(themeManager.getColorDisabled());
        }
    }

    /**
     * Unread children get a bold title, black subtitle and date, and a theme-coloured icon; read
     * children get a regular title, the saved default colours and a grey icon.
     */
    public void setReadStateColor(boolean isRead) {

        if (isRead) {
            itvEventIcon.setTextColor(0xffcccccc);
            tvTitle.setTextColor(0xff000000);
            tvTitle.setTypeface(AOApplication.getHelveticaRegularTypeface(tvTitle.getContext()));
            tvSubtitle.setTextColor(defaultTextColor);
            tvDate.setTextColor(defaultTextColor);
        } else {
            itvEventIcon.setTextColor(themeManager.getColor());
            tvTitle.setTextColor(0xff000000);
            tvTitle.setTypeface(AOApplication.getHelveticaBoldTypeface(tvTitle.getContext()));
            tvSubtitle.setTextColor(0xff000000);
            tvDate.setTextColor(0xff000000);
        }

    }
}
