package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.notification.AHNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AHBottomNavigation library (not served by Maven Central): a bar of tabs with
 * icon and title; a tap selects a tab through the listener, and each tab can show a badge.
 */
public class AHBottomNavigation extends LinearLayout {

    public interface OnTabSelectedListener {
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private final List<AHBottomNavigationItem> mItems = new ArrayList<>();
    private final List<AHNotification> mNotifications = new ArrayList<>();
    private final List<FrameLayout> mTabs = new ArrayList<>();
    private OnTabSelectedListener mListener;
    private int mCurrentItem;
    private int mAccentColor = Color.BLACK;
    private int mInactiveColor = Color.GRAY;
    private int mNotificationBackgroundColor = Color.RED;

    public AHBottomNavigation(Context context) {
        this(context, null);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addItem(AHBottomNavigationItem item) {
        mItems.add(item);
        mNotifications.add(new AHNotification());
        final int position = mItems.size() - 1;
        FrameLayout tab = new FrameLayout(getContext());
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(VERTICAL);
        content.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(item.getDrawableRes());
        content.addView(icon, new LayoutParams(dp(24), dp(24)));
        TextView title = new TextView(getContext());
        title.setText(item.getTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        content.addView(title);
        tab.addView(content, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        TextView badge = new TextView(getContext());
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setGravity(Gravity.CENTER);
        badge.setMinWidth(dp(16));
        badge.setVisibility(GONE);
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(-2, dp(16), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        badgeParams.leftMargin = dp(20);
        badgeParams.topMargin = dp(4);
        tab.addView(badge, badgeParams);
        tab.setOnClickListener(v -> setCurrentItem(position, true));
        mTabs.add(tab);
        addView(tab, new LayoutParams(0, -1, 1f));
        refresh();
    }

    public void setDefaultBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setInactiveColor(int color) {
        mInactiveColor = color;
        refresh();
    }

    public void setAccentColor(int color) {
        mAccentColor = color;
        refresh();
    }

    public void setNotificationBackgroundColor(int color) {
        mNotificationBackgroundColor = color;
        refresh();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int position) {
        setCurrentItem(position, true);
    }

    /**
     * Private in this stub, so callers can't skip the listener; in the AHBottomNavigation library
     * setCurrentItem(int, boolean) is public.
     */
    private void setCurrentItem(int position, boolean useCallback) {
        if (position < 0 || position >= mItems.size()) {
            return;
        }
        boolean accepted = true;
        if (useCallback && mListener != null) {
            accepted = mListener.onTabSelected(position, position == mCurrentItem);
        }
        if (accepted) {
            mCurrentItem = position;
            refresh();
        }
    }

    public void setNotification(AHNotification notification, int position) {
        // An out-of-range position is ignored here; the AHBottomNavigation library throws
        // IndexOutOfBoundsException instead.
        if (position < 0 || position >= mItems.size()) {
            return;
        }
        mNotifications.set(position, notification == null ? new AHNotification() : notification);
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < mTabs.size(); i++) {
            FrameLayout tab = mTabs.get(i);
            int color = i == mCurrentItem ? mAccentColor : mInactiveColor;
            LinearLayout content = (LinearLayout) tab.getChildAt(0);
            ((ImageView) content.getChildAt(0)).setImageTintList(ColorStateList.valueOf(color));
            ((TextView) content.getChildAt(1)).setTextColor(color);
            tab.setSelected(i == mCurrentItem);
            TextView badge = (TextView) tab.getChildAt(1);
            AHNotification notification = mNotifications.get(i);
            badge.setVisibility(notification.isEmpty() ? GONE : VISIBLE);
            badge.setText(notification.getText());
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp(8));
            bg.setColor(mNotificationBackgroundColor);
            badge.setBackground(bg);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
