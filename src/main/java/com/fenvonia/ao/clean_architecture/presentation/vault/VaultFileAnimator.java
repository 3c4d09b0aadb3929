package com.fenvonia.ao.clean_architecture.presentation.vault;

import android.view.View;

import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFileClickInfo;
import com.fenvonia.ao.clean_architecture.presentation.vault.views.VaultBottomBar;

/**
 * Moves the selection bar: it slides in with the first picked file, nods at each further one and
 * slides out when the last is let go, then tells the listener.
 */
public class VaultFileAnimator {

    public interface OnAnimationCompleteListener {
        void onVaultBottomAnimationCompleted();
    }

    private static final long DURATION = 200;

    private final OnAnimationCompleteListener mListener;
    private final VaultBottomBar mBottomBar;
    private int mLayoutManagerType;

    public VaultFileAnimator(OnAnimationCompleteListener listener, VaultBottomBar bottomBar, int layoutManagerType) {
        mListener = listener;
        mBottomBar = bottomBar;
        mLayoutManagerType = layoutManagerType;
    }

    public void setLayoutManagerType(int layoutManagerType) {
        mLayoutManagerType = layoutManagerType;
    }

    public void showFirstItemAnimation(VaultFileClickInfo clickInfo) {
        mBottomBar.animate().cancel();
        mBottomBar.setVisibility(View.VISIBLE);
        mBottomBar.setTranslationY(Math.max(mBottomBar.getHeight(), clickInfo.getHeight()));
        mBottomBar.animate().translationY(0).setDuration(DURATION).start();
    }

    /** A grid cell is picked with a wider nod than a list row. */
    public void showSecondItemAnimation(VaultFileClickInfo clickInfo) {
        float scale = mLayoutManagerType == VaultFragment.GRID_LAYOUT_MANAGER ? 1.06f : 1.03f;
        mBottomBar.setScaleY(scale);
        mBottomBar.animate().scaleY(1f).setDuration(DURATION).start();
    }

    public void showEndItemAnimation() {
        mBottomBar.animate().cancel();
        mBottomBar.animate().translationY(mBottomBar.getHeight()).setDuration(DURATION).withEndAction(() -> {
            mBottomBar.setVisibility(View.GONE);
            mListener.onVaultBottomAnimationCompleted();
        }).start();
    }
}
