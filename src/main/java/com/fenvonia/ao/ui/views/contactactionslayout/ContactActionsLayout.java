/*
 * Lays out ten contact actions in a GridLayout: round buttons with labels (GRID) or without them
 * (LINEAR), plus a full-width rectangular RECENT_ACTIVITY entry. populateGrid builds each child
 * from parallel label and icon resource arrays, stores it in mChildren under its action constant,
 * and adds it to the grid. A click is mapped back through mChildren to that constant and passed to
 * the OnActionClickListener. Callers can remove actions, disable live video with
 * setConnectionState, or rebuild everything with recreateLayout. In LINEAR mode each layout pass
 * moves the view up by its own height, except the first pass after an orientation change.
 */
package com.fenvonia.ao.ui.views.contactactionslayout;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.GridLayout;

import androidx.core.content.res.ResourcesCompat;

import com.fenvonia.ao.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;

public class ContactActionsLayout extends GridLayout implements View.OnClickListener {
    private static final String TAG = ContactActionsLayout.class.getSimpleName();

    /**
     * These are the values of the required layout-type attribute; 0 means the attribute is
     * missing, and the constructor then throws.
     */
    public static final int GRID = 1;
    public static final int LINEAR = 2;
    @Retention(RetentionPolicy.SOURCE)
    public @interface ContactAction {
    }

    /**
     * Action ids are the keys of mChildren and are the values listeners receive; they start at 1
     * and are not indexes into the resource arrays.
     */
    public static final int TEXT_CHAT = 0x01;
    public static final int LIVE_VIDEO = 0x02;
    public static final int EMAIL = 0x03;
    public static final int RECORDING = 0x04;
    public static final int VAULT = 0x05;
    public static final int PERSONAL_VAULT = 0x06;
    public static final int SCHEDULE = 0x07;
    public static final int MEMO = 0x08;
    public static final int HISTORY = 0x09;
    public static final int RECENT_ACTIVITY = 0x0A;

    private static final int ACTIONS_INIT_COUNT = 10;
    /**
     * Order matters here: position i pairs with entry i of ContactActionViewLabels and
     * ContactActionViewIcons, so both arrays must list the actions in this order.
     */
    static final int[] CHILDREN_TAGS = {TEXT_CHAT, LIVE_VIDEO, EMAIL, RECORDING, VAULT, PERSONAL_VAULT, SCHEDULE, MEMO, HISTORY, RECENT_ACTIVITY};

    private int mLayoutType;

    @Override
    public void onClick(View view) {
        if (mOnActionClickListener != null) {
            // Looks up the clicked child's position among the stored views and turns it back into
            // its action id; for example, a click on the email button gives EMAIL (3).
            int both = mChildren.indexOfValue(view);
            int key = mChildren.keyAt(both);
            mOnActionClickListener.onClick(key);
        }
    }

    private OnActionClickListener mOnActionClickListener;


    public interface OnActionClickListener {
        void onClick(@ContactAction int action);
    }

    private int mOldOrientation;
    private SparseArray<View> mChildren;
    private boolean shouldPreventTranslation;

    public ContactActionsLayout(Context context) {
        this(context, null);
    }

    public ContactActionsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContactActionsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ContactActionsLayout);
        // Reads the first attribute of the ContactActionsLayout styleable; the default of 0 means
        // it was not set.
        mLayoutType = ta.getInt(0, 0);
        ta.recycle();
        if(mLayoutType==0)
        {
            throw new IllegalArgumentException("Provide type for ContactActionsLayout");
        }
        // The map must exist before populateGrid fills it.
        mChildren = new SparseArray<>(ACTIONS_INIT_COUNT);
        populateGrid(mLayoutType);
        // The starting orientation is kept so onConfigurationChanged can tell a real orientation
        // change from other configuration changes.
        mOldOrientation = getResources().getConfiguration().orientation;
    }

    private void populateGrid(int layoutType) {
        String[] labels = getResources().getStringArray(R.array.ContactActionViewLabels);
        TypedArray icons = getResources().obtainTypedArray(R.array.ContactActionViewIcons);
        for (int i = 0; i < ACTIONS_INIT_COUNT; i++) {
            int tag = CHILDREN_TAGS[i];
            View view;
            // RECENT_ACTIVITY takes no label or icon from the arrays, although its slot at index 9
            // still exists in them.
            if (tag == RECENT_ACTIVITY) {
                view = createRectangleAction();
            } else if (tag == LIVE_VIDEO) {
                // live video uses a drawable icon, the rest use font glyphs
                view = createRoundAction(layoutType, labels[i], icons.getResourceId(i, -1), null, null);
            } else {
                // For glyph actions, the icon array entry is a string resource that holds the
                // glyph, and it is turned into text here.
                String icon = getContext().getString(icons.getResourceId(i, -1));
                // MEMO uses the regular Font Awesome face; every other glyph action uses the
                // fontawesome font.
                Typeface typeface = tag == MEMO
                        ? ResourcesCompat.getFont(getContext(), R.font.font_awesome_regular)
                        : ResourcesCompat.getFont(getContext(), R.font.fontawesome);
                view = createRoundAction(layoutType, labels[i], -1, icon, typeface);
            }
            mChildren.put(tag, view);
            addView(view, generateLayoutParams(layoutType, tag == RECENT_ACTIVITY));
        }
        // The TypedArray is recycled only after every icon has been read from it.
        icons.recycle();
    }

    private ContactActionRoundView createRoundAction(int layoutType, String label, int iconRes, String icon, Typeface typeface) {
        ContactActionRoundView view = new ContactActionRoundView(getContext());
        view.setOnClickListener(this);
        if (icon != null) {
            view.setIcon(icon, typeface);
        } else {
            view.setIcon(iconRes);
        }
        // Labels appear only in GRID mode; in LINEAR mode they stay hidden.
        if (layoutType == GRID) {
            view.setLabelText(label);
        }
        return view;
    }

    private View createRectangleAction() {
        View view = new ContactActionRectangleView(getContext());
        view.setOnClickListener(this);
        return view;
    }

    public void setOnActionClickListener(OnActionClickListener onActionClickListener) {
        this.mOnActionClickListener = onActionClickListener;
    }

    /**
     * Translation should be set after layout calculated.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mLayoutType == LINEAR) {
            if (!shouldPreventTranslation) {
                // Moves the whole layout up by its own height after each normal layout pass in
                // LINEAR mode.
                setTranslationY(-getHeight());
            } else {
                // skip the translation once after an orientation change
                shouldPreventTranslation = false;
            }
        }
    }

    // The flag is set only when the orientation actually changes, so that the next onLayout
    // call leaves the translation Y untouched.
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation != mOldOrientation) {
            mOldOrientation = newConfig.orientation;
            shouldPreventTranslation = true;
        }
    }

    private GridLayout.LayoutParams generateLayoutParams(int layoutType, boolean fullRow) {
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        // A width of 0 with column weight 1.0 makes the cells share the row width equally. For
        // example, with 4 columns each round action gets a quarter of the width, and
        // RECENT_ACTIVITY spans all 4.
        params.width = 0;
        params.height = getContactActionViewHeight(layoutType, fullRow);
        // An UNDEFINED start lets GridLayout put each child in the next free cell, in the order
        // the views were added.
        params.columnSpec = spec(UNDEFINED, fullRow ? getColumnCount() : 1, 1.0F);
        return params;
    }

    private int getContactActionViewHeight(int layoutType, boolean fullRow) {
        if (fullRow) {
            // The full-row rectangle sizes to its content; round actions use a fixed dimension
            // picked by layout type.
            return LayoutParams.WRAP_CONTENT;
        }
        int dimenRes = layoutType == GRID ? R.dimen.height_grid_contact_action_view : R.dimen.height_linear_contact_action_view;
        return getResources().getDimensionPixelSize(dimenRes);
    }

    /**
     * Unknown or already removed actions are ignored, so removing the same action twice does
     * nothing.
     */
    public void removeAction(int action) {
        View view = mChildren.get(action);
        if (view != null) {
            removeView(view);
            mChildren.remove(action);
        }
    }

    public void removeActions(Collection<Integer> actions) {
        for (Integer action : actions) {
            removeAction(action);
        }
    }

    public void setConnectionState(boolean connected) {
        // Only the live video button changes. It is always built as a ContactActionRoundView, so
        // the cast holds, and nothing happens once it has been removed.
        View view = mChildren.get(LIVE_VIDEO);
        if (view != null) {
            ((ContactActionRoundView) view).enableOption(connected);
        }
    }

    /**
     * Clears all views and mappings, rebuilds all ten actions from resources, then drops the
     * requested ones; for example, passing EMAIL and MEMO leaves eight. The rebuilt live video
     * button starts enabled until setConnectionState is called again.
     */
    public void recreateLayout(Collection<Integer> actionsToRemove) {
        removeAllViews();
        mChildren.clear();
        populateGrid(mLayoutType);
        for (Integer action : actionsToRemove) {
            removeAction(action);
        }
    }

}
