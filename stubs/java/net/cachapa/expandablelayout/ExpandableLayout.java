package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the ExpandableLayout library (not served by Maven Central): a layout whose
 * children show when it is expanded and hide when it is collapsed. Starts collapsed.
 */
public class ExpandableLayout extends FrameLayout {

    private boolean mExpanded;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        apply();
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void toggle() {
        setExpanded(!mExpanded);
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
        apply();
    }

    private void apply() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(mExpanded ? VISIBLE : GONE);
        }
        requestLayout();
    }
}
