/*
 * Shows the connection state in a child text view and lets an owner follow the view's bounds.
 * updateState picks the text and background from the state. onLayout forwards the new bounds to
 * the optional listener after the children are laid out.
 */
package com.fenvonia.ao.ui.views.internetstatebar;

import android.content.Context;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;

/**
 * The content of InternetStateBar: one line telling whether the connection is lost or back.
 */
public class InternetStateView extends FrameLayout {

    private OnLayoutChangedListener mOnLayoutChangedListener;

    public InternetStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateState(NetworkInfo.State state) {
        // Only CONNECTED counts as connected; every other state, including null, shows the
        // no-connection text.
        boolean connected = state == NetworkInfo.State.CONNECTED;
        // The TextView with this id must already be a child, since it is looked up on every call.
        TextView tv = findViewById(R.id.tv_internet_state);
        tv.setText(AOApplication.getApplication(getContext()).getLocalisedString(
                connected ? R.string.n_internet_connected : R.string.n_no_internet_connection));
        // Fixed ARGB colours, one for each case, independent of the theme.
        tv.setBackgroundColor(connected ? 0xFF2E7D32 : 0xFFC62828);
    }

    public void updateStateForPreview(NetworkInfo.State state) {
        updateState(state);
    }

    public void setOnLayoutChangedListener(OnLayoutChangedListener listener) {
        mOnLayoutChangedListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mOnLayoutChangedListener != null) {
            mOnLayoutChangedListener.onLayoutChanged(this, left, top, right, bottom);
        }
    }

    public interface OnLayoutChangedListener {
        void onLayoutChanged(View child, int left, int top, int right, int bottom);
    }
}
