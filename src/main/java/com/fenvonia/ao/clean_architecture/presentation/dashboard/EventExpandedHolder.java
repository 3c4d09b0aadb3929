/*
 * Binds one dashboard row that is either a collapsible group header or a standalone event, and
 * turns taps on it into calls on OnDashboardActionListener. bind picks one of three layouts from
 * the EventExpandedItem: a header with no event (expand arrow only, no date, flag or attachment
 * icons), a header that also carries an email event, or a plain event row with its own icon. It
 * stores the group index in the row's tag as Pair(pos, -1), and every listener reads that tag back
 * and looks the entry up in the items list shared with the caller. setReadStateColor restyles the
 * text and the expand button by read state, using the title colours saved once the views are
 * found.
 */
package com.fenvonia.ao.clean_architecture.presentation.dashboard;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.entities.EventExpandedItem;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.entities.EventExpandedType;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.entities.EventItem;
import com.fenvonia.ao.ui.views.IconedTextView;
import com.fenvonia.ao.utils.Drawing;
import com.fenvonia.ao.utils.ThemeManager;
import com.fenvonia.ao.utils.Utils;

import java.util.ArrayList;

public class EventExpandedHolder extends DashboardParentViewHolder {

    private final ThemeManager themeManager;
    /**
     * When false, every layout hides the flag icon, so its click listener can never fire.
     */
    private final boolean canFlagNotifications;
    /**
     * Holds the title's colours as inflated, before setReadStateColor overwrites them; read rows
     * reuse them for subtitle and date.
     */
    private ColorStateList defaultTextColor;
    private IconedTextView itvEventIcon;
    private IconedTextView itvAttachments;
    private IconedTextView itvFlag;
    private TextView tvTitle, tvSubtitle, tvMessage, tvDate;
    private ImageView ivExpand;
    private View vExpandClick;
    private final OnDashboardActionListener onDashboardActionListener;
    /**
     * List shared with the caller; listeners index it by the position stored in the row tag, so it
     * must stay in step with the adapter's positions.
     */
    private final ArrayList<EventExpandedItem> items;

    public EventExpandedHolder(View itemView, ThemeManager themeManager, boolean canFlagNotifications,
                               OnDashboardActionListener onDashboardActionListener,
                               ArrayList<EventExpandedItem> items) {
        super(itemView);
        this.themeManager = themeManager;
        this.canFlagNotifications = canFlagNotifications;
        this.onDashboardActionListener = onDashboardActionListener;
        this.items = items;
        // findViews must run first, because setListeners attaches to the found views and init
        // reads tvTitle's colours.
        findViews();
        setListeners();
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
        ivExpand = itemView.findViewById(R.id.iv_expand);
        vExpandClick = itemView.findViewById(R.id.v_expand_click);
    }

    private void setListeners(){
        vExpandClick.setOnClickListener(v -> {
            // The expand click area is a child of the ConstraintLayout root, so the tag set by
            // bind is read from its parent rather than from the clicked view.
            Pair<Integer, Integer> indices = (Pair<Integer, Integer>) ((ConstraintLayout) v.getParent()).getTag();
            if (items.get(indices.first).isExpandableItem()) {
                // The arrow is switched to the opposite of the current state before the listener
                // is told and the view is toggled, so the icon already matches the state being
                // entered.
                setExpandStateIcon(!isExpanded(), items.get(indices.first).getExpandIcon(), items.get(indices.first).getCollapseIcon());
                onDashboardActionListener.onDashboardExpandEventClick(indices.first);
                if (isExpanded()) collapseView();
                else expandView();
            }
        });
        itemView.setOnClickListener(v -> {
            Pair<Integer, Integer> indices = (Pair<Integer, Integer>) v.getTag();

            if (items.get(indices.first).isExpandableItem()) {

                // Item without an event: toggle expansion
                if (items.get(indices.first).getEventItem() == null) {
                    // A header without an event treats a tap anywhere on the row like a tap on the
                    // expand area.
                    setExpandStateIcon(!isExpanded(), items.get(indices.first).getExpandIcon(), items.get(indices.first).getCollapseIcon());
                    onDashboardActionListener.onDashboardExpandEventClick(indices.first);
                    if (isExpanded()) collapseView();
                    else expandView();
                }
                // Email item?
                else if (items.get(indices.first).getEventItem() != null){
                    // A header carrying an email opens that email on a row tap, and only the
                    // expand area toggles it; a child index of -1 marks the header itself.
                    onDashboardActionListener.onDashboardEventClick(indices.first, -1);
                }
            }else{
                // Non-expandable rows with no event ignore taps.
                if (items.get(indices.first).getEventItem() != null){
                    onDashboardActionListener.onDashboardEventClick(indices.first, -1);
                }
            }
        });
        itemView.setOnLongClickListener(v -> {
            Pair<Integer, Integer> indices = (Pair<Integer, Integer>) v.getTag();
            EventItem item = items.get(indices.first).getEventItem();
            // Both branches behave the same: the event is forwarded when present, otherwise false
            // is returned so the long press is not consumed.
            if (items.get(indices.first).isExpandableItem()) {
                if (item != null) return onDashboardActionListener.onDashboardEventLongClick(item);
                return false;
            }else{
                if (item != null) return onDashboardActionListener.onDashboardEventLongClick(item);
                return false;
            }
        });
        itvFlag.setOnClickListener(v -> {
            Pair<Integer, Integer> indices = (Pair<Integer, Integer>) ((ConstraintLayout) v.getParent()).getTag();
            // Child index -1 tells the listener the flag belongs to the group row itself.
            onDashboardActionListener.onFlagClick(indices.first, -1);
        });
    }

    /**
     * isExpand selects expandIcon and otherwise collapseIcon; both ids come from the bound item.
     */
    private void setExpandStateIcon(boolean isExpand, int expandIcon, int collapseIcon){
        if (isExpand){
            ivExpand.setImageDrawable(ivExpand.getResources().getDrawable(expandIcon));
        }else{
            ivExpand.setImageDrawable(ivExpand.getResources().getDrawable(collapseIcon));
        }
    }

    private void init(){
        // Runs in the constructor, before any bind changes tvTitle's colour, so the inflated
        // colours are what gets saved.
        defaultTextColor = tvTitle.getTextColors();
    }

    public void bind(EventExpandedItem item, int pos) {
        if (item.isExpandableItem()) {
            // Item without an event?
            if (item.getEventItem() == null) {
                bindExpandedFileItem(item);
            }
            // Email item?
            else {
                bindExpandedEmailItem(item);
            }
        }else{
            // For a plain event the EventItem is read from the shared list at pos rather than from
            // the item argument; if it is null the views keep whatever the last bind set.
            EventItem bindItem = items.get(pos).getEventItem();
            if (bindItem != null) {
                bindItem(bindItem);
            }
        }
        // The tag is written on every bind because recycled holders move between positions; all
        // four listeners cast it to Pair<Integer, Integer>.
        itemView.setTag(new Pair<>(pos, -1));
    }

    /**
     * A header without an event hides the date, flag, attachment and type icons and shows only its
     * own title, subtitle, message and the expand control.
     */
    private void bindExpandedFileItem(EventExpandedItem item){
        ivExpand.setVisibility(View.VISIBLE);
        vExpandClick.setVisibility(View.VISIBLE);
        itvEventIcon.setVisibility(View.GONE);
        itvFlag.setVisibility(View.GONE);
        itvAttachments.setVisibility(View.GONE);
        tvDate.setVisibility(View.GONE);
        tvTitle.setText(item.getTitle());
        tvSubtitle.setText(item.getSubtitle());
        tvMessage.setText(item.getMessage());

        setReadStateColor(item.isRead(), item.getType());
        setExpandStateIcon(item.isExpand(), item.getExpandIcon(), item.getCollapseIcon());
        setExpanded(item.isExpand());
    }

    private void bindExpandedEmailItem(EventExpandedItem item){

        EventItem emailItem = item.getEventItem();

        // bind only calls this when an event is present, so this return guards direct calls only.
        if (emailItem == null) return;

        ivExpand.setVisibility(View.VISIBLE);
        vExpandClick.setVisibility(View.VISIBLE);
        itvEventIcon.setVisibility(View.GONE);

        // Flag visibility and colour are reset on each bind, so a recycled row does not keep the
        // previous item's flag.
        if (canFlagNotifications){
            itvFlag.setVisibility(View.VISIBLE);
            setFlagStateColor(emailItem.isFlagged());
        }else{
            itvFlag.setVisibility(View.GONE);
        }

        if (emailItem.isHasAttachments()){
            itvAttachments.setVisibility(View.VISIBLE);
        }else{
            itvAttachments.setVisibility(View.GONE);
        }

        tvDate.setVisibility(View.VISIBLE);
        tvDate.setText(emailItem.getData());
        tvTitle.setText(emailItem.getTitle());

        if (emailItem.getSubtitle() != null){
            tvSubtitle.setText(emailItem.getSubtitle());

        }else{
            // Null subtitle or message is cleared to an empty string so text from a recycled row
            // does not remain.
            tvSubtitle.setText("");
        }

        if (emailItem.getMessage() != null){
            tvMessage.setText(emailItem.getMessage());
        }else{
            tvMessage.setText("");
        }

        setExpandStateIcon(item.isExpand(), item.getExpandIcon(), item.getCollapseIcon());
        // Read state comes from the email itself, while the type passed on comes from the header
        // item.
        setReadStateColor(emailItem.isRead(), item.getType());
        setExpanded(item.isExpand());
    }

    private void bindItem(EventItem item){
        // Plain events have no expand control, so both the arrow and its click area are hidden.
        ivExpand.setVisibility(View.GONE);
        vExpandClick.setVisibility(View.GONE);
        tvTitle.setText(item.getTitle());

        if (item.getSubtitle() != null){
            tvSubtitle.setText(item.getSubtitle());

        }else{
            tvSubtitle.setText("");
        }

        if (item.getMessage() != null){
            tvMessage.setText(item.getMessage());
        }else{
            tvMessage.setText("");
        }

        tvDate.setVisibility(View.VISIBLE);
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
            itvFlag.setVisibility(View.GONE);
        }

        // Only plain event rows show the type icon; both header layouts hide it.
        itvEventIcon.setVisibility(View.VISIBLE);
        itvEventIcon.setText(item.getIcon());
        // UNKNOWN falls into the non-email branch of setReadStateColor, which styles the expand
        // arrow that was hidden above.
        setReadStateColor(item.isRead(), EventExpandedType.UNKNOWN);
    }

    public void setFlagStateColor(boolean isFlagged) {
        if (isFlagged) {
            itvFlag.setTextColor(themeManager.getColor());
        } else {
            itvFlag.setTextColor(themeManager.getColorDisabled());
        }
    }

    /**
     * Unread rows get a bold title, black subtitle and date, and a theme-coloured icon; read rows
     * get a regular title, the saved default colours and grey. type decides only how the expand
     * button is drawn.
     */
    public void setReadStateColor(boolean isRead, EventExpandedType type) {

        if (isRead) {
            itvEventIcon.setTextColor(0xffcccccc);
            tvTitle.setTextColor(0xff000000);
            tvTitle.setTypeface(AOApplication.getHelveticaRegularTypeface(tvTitle.getContext()));
            tvSubtitle.setTextColor(defaultTextColor);
            tvDate.setTextColor(defaultTextColor);

            // Non-email headers get a filled rounded badge (grey when read, theme colour when
            // unread) with a white arrow.
            if (type != EventExpandedType.EMAIL){
                ivExpand.setBackground(createExpandBackground(0xffCCCCCC));
                ivExpand.setImageTintList(Drawing.createColorSimpleSelector(0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF));
            }else{
                // -1 as an ARGB int is 0xFFFFFFFF, opaque white, so email headers show a white
                // badge and carry the read state in the arrow's tint instead.
                ivExpand.setBackground(createExpandBackground(-1));
                ivExpand.setImageTintList(Drawing.createColorSimpleSelector(0xffcccccc, 0xffcccccc, 0xffcccccc));
            }

        } else {
            itvEventIcon.setTextColor(themeManager.getColor());
            tvTitle.setTextColor(0xff000000);
            tvTitle.setTypeface(AOApplication.getHelveticaBoldTypeface(tvTitle.getContext()));
            tvSubtitle.setTextColor(0xff000000);
            tvDate.setTextColor(0xff000000);

            if (type != EventExpandedType.EMAIL){
                ivExpand.setBackground(createExpandBackground(themeManager.getColor()));
                ivExpand.setImageTintList(Drawing.createColorSimpleSelector(0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF));
            }else{
                ivExpand.setBackground(createExpandBackground(-1));
                ivExpand.setImageTintList(Drawing.createColorSimpleSelector(themeManager.getColor(), themeManager.getColor(), themeManager.getColor()));
            }
        }
    }

    /**
     * Builds a new rounded rectangle on each call, with a 5 dp corner radius converted to pixels,
     * filled with the given ARGB colour.
     */
    private Drawable createExpandBackground(final int color){
        GradientDrawable backDrawable = new GradientDrawable();
        backDrawable.setShape(GradientDrawable.RECTANGLE);
        backDrawable.setColor(color);
        backDrawable.setCornerRadius(Utils.dpToPx(5));
        return backDrawable;
    }

    @Override
    public void setExpanded(final boolean expanded) {
        super.setExpanded(expanded);
    }

    @Override
    public void onExpansionToggled(final boolean expanded) {
        super.onExpansionToggled(expanded);
    }
}
