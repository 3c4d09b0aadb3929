package com.fenvonia.ao.ui.views.internetstatebar;

import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.core.widget.NestedScrollView;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.preview.PreviewViewerActivity;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Bar that slides in when the internet connection is lost and slides out once it is restored.
 */
public class InternetStateBar {

    private static final int DELAY_ANIMATION_SLIDING_OUT = 1500;
    /**
     * Equals the slide-out delay plus the slide duration: 1500 + 500 = 2000 ms, the time
     * isAnimatingSlideOut stays true.
     */
    public static final int DURATION_ANIMATING_SLIDING_OUT = 2000;
    private static final int DURATION_ANIMATION_SLIDING = 500;

    private final ViewGroup mTargetParent;
    private final InternetStateView mView;
    private boolean isAnimatingSlideOut;

    private InternetStateBar(ViewGroup targetContainer) {
        mTargetParent = targetContainer;
        LayoutInflater inflater = LayoutInflater.from(targetContainer.getContext());
        // Not attached here, so only layout params come from the parent. showInternal adds it
        // later.
        mView = (InternetStateView) inflater.inflate(R.layout.view_internet_state_container, mTargetParent, false);
    }

    private InternetStateBar(InternetStateView view) {
        // The given view must already have a parent; that parent becomes the target.
        mTargetParent = (ViewGroup) view.getParent();
        mView = view;
    }

    public static InternetStateBar make(View view) {
        if (view instanceof InternetStateView) {
            return new InternetStateBar((InternetStateView) view);
        }

        ViewGroup targetContainer = findSuitableParent(view);
        return new InternetStateBar(targetContainer);
    }

    private static ViewGroup findSuitableParent(View view) {
        // For a CoordinatorLayout the first child is used, or the first child of a
        // NestedScrollView when that is the first child. The cast throws if that child is not a
        // ViewGroup.
        if (view instanceof CoordinatorLayout) {
            CoordinatorLayout curView = (CoordinatorLayout) view;
            View child = curView.getChildAt(0);
            if (child instanceof NestedScrollView) {
                return (ViewGroup) ((NestedScrollView) child).getChildAt(0);
            }
            return (ViewGroup) curView.getChildAt(0);
        }

        View aView = view;
        do {

            // A non-scrolling ViewGroup is used as is. A ScrollView is descended into, unless it
            // is empty, in which case it is returned itself. A plain view is replaced by its
            // parent's first child, or yields that parent when it is the first child itself.
            if (aView instanceof ViewGroup) {
                if (aView instanceof ScrollView) {
                    if (((ScrollView) aView).getChildCount() == 0) {
                        return (ScrollView) aView;
                    }
                    aView = ((ScrollView) aView).getChildAt(0);
                } else {
                    return (ViewGroup) aView;
                }
            } else {
                ViewParent parent = aView.getParent();
                if (parent instanceof ViewGroup && ((ViewGroup) parent).getChildAt(0) == aView) {
                    return (ViewGroup) parent;
                }
                aView = parent instanceof ViewGroup ? ((ViewGroup) parent).getChildAt(0) : null;
            }
        } while (aView != null);

        return null;
    }

    private static ViewGroup findAppBarLayout(View view) {
        if (!(view instanceof ViewGroup)) {
            return null;
        }

        ViewGroup viewGroup = (ViewGroup) view;
        if (view instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) view;
            viewGroup = (ViewGroup) scrollView.getChildAt(0);
            if (viewGroup == null) {
                return null;
            }
        }

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i) instanceof AppBarLayout) {
                return (ViewGroup) viewGroup.getChildAt(i);
            }
        }

        return null;
    }

    public boolean isShown() {
        // The bar counts as shown while its view is attached to the target parent. It stays
        // attached through the whole slide-out and is detached only in onViewDismissed.
        return mTargetParent.indexOfChild(mView) != -1;
    }

    public void handleState(NetworkInfo.State state) {
        if (!mustHandleState(state)) {
            return;
        }

        // Update the view for the new state
        mView.updateState(state);

        switch (state) {
            case DISCONNECTED:
            case SUSPENDED:
                showInternal();
                break;
            case UNKNOWN:
                break;
            case CONNECTED:
                dismissInternal();
                break;
            case CONNECTING:
                break;
        }
    }

    private boolean mustHandleState(NetworkInfo.State state) {
        //if its state is connected but it is not shown, we do not handle it
        if (state == NetworkInfo.State.CONNECTED && mTargetParent.indexOfChild(mView) != -1) {
            return true;
        }

        //if its state is not connected but it is not shown, we do handle it
        if ((state == NetworkInfo.State.DISCONNECTED || state == NetworkInfo.State.SUSPENDED) && mTargetParent.indexOfChild(mView) == -1) {
            return true;
        }

        //otherwise we do not handle
        return false;
    }

    private void showInternal() {
        mTargetParent.addView(mView, getInsertPosition());
        // Now handle the showing of the mView. Check if the header layout's target has has laid itself
        // out.
        mView.setOnLayoutChangedListener(new InternetStateView.OnLayoutChangedListener() {
            @Override
            public void onLayoutChanged(View child, int left, int top, int right, int bottom) {
                // If so, remove the listener and show the mView
                mView.setOnLayoutChangedListener(null);
                // Set the translation to be offscreen
                ViewCompat.setTranslationY(mView, -mView.getHeight());
                // Animate it to visible
                ViewCompat.animate(mView)
                        .translationYBy(mView.getHeight())
                        .setDuration(DURATION_ANIMATION_SLIDING)
                        .setStartDelay(0)
                        .setListener(new ViewPropertyAnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(View view) {
                                super.onAnimationEnd(view);
                            }
                        }).start();
            }
        });
    }


    private int getInsertPosition() {
        // Inside an AppBarLayout the bar goes after the existing children. In any other parent it
        // becomes the first child.
        return mTargetParent instanceof AppBarLayout ? mTargetParent.getChildCount() : 0;
    }

    private void dismissInternal() {
        // Stays true from the call, through the 1500 ms start delay, until the slide ends.
        isAnimatingSlideOut = true;
        // Animate it to invisible
        ViewCompat.animate(mView)
                .translationYBy(-mView.getHeight())
                .setDuration(DURATION_ANIMATION_SLIDING)
                .setStartDelay(DELAY_ANIMATION_SLIDING_OUT)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View view) {
                        isAnimatingSlideOut = false;
                        // After the slide the view sits at -height. Adding the height back returns
                        // it to its resting offset (e.g. 0 - 48 + 48 = 0) before it is removed.
                        ViewCompat.setTranslationY(mView, mView.getTranslationY() + mView.getHeight());
                        onViewDismissed();
                    }
                }).start();
    }

    private void onViewDismissed() {
        // Now remove the mView from the parent
        final ViewParent parent = mView.getParent();
        if (parent instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) parent;
            group.removeView(mView);
        }
    }

    public boolean isAnimatingSlideOut() {
        return isAnimatingSlideOut;
    }

    public void handleStateForPreview(NetworkInfo.State state) {
        if (!mustHandleState(state)) {
            return;
        }

        // Update the view for the new state
        mView.updateStateForPreview(state);

        switch (state) {
            case DISCONNECTED:
            case SUSPENDED:
                showInternalForPreview();
                break;
            case UNKNOWN:
                break;
            case CONNECTED:
                dismissInternal();
                break;
            case CONNECTING:
                break;
        }
    }

    private void showInternalForPreview() {
        mTargetParent.addView(mView, getInsertPositionForPreview());
        // Now handle the showing of the mView. Check if the header layout's target has has laid itself
        // out.
        mView.setOnLayoutChangedListener(new InternetStateView.OnLayoutChangedListener() {
            @Override
            public void onLayoutChanged(View child, int left, int top, int right, int bottom) {
                // If so, remove the listener and show the mView
                mView.setOnLayoutChangedListener(null);
                // Set the translation to be offscreen
                ViewCompat.setTranslationY(mView, -mView.getHeight() + PreviewViewerActivity.mToolbarHeight);
                // Animate it to visible
                ViewCompat.animate(mView)
                        .translationYBy(mView.getHeight())
                        .setDuration(DURATION_ANIMATION_SLIDING)
                        .setStartDelay(0)
                        .setListener(new ViewPropertyAnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(View view) {
                                super.onAnimationEnd(view);
                            }
                        }).start();
            }
        });
    }


    private int getInsertPositionForPreview() {
        // In preview the bar is always appended after the existing children.
        return mTargetParent.getChildCount();
    }

    public void setViability(boolean isViable) {
        if (isViable) {
            mView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the bar's space in the layout, unlike GONE.
            mView.setVisibility(View.INVISIBLE);
        }
    }

    public void setRightMargin(int margin) {
        // The cast requires the view's layout params to be FrameLayout.LayoutParams.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mView.getLayoutParams();
        params.rightMargin = margin;
        mView.setLayoutParams(params);
    }
}
