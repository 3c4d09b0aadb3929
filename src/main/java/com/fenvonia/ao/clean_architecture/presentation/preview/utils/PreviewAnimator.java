package com.fenvonia.ao.clean_architecture.presentation.preview.utils;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

/**
 * Slides the preview toolbar out of the screen for full screen and back in.
 */
public class PreviewAnimator {

    private static final long DURATION = 200;

    public void showToolbar(Toolbar toolbar) {
        toolbar.setVisibility(View.VISIBLE);
        toolbar.animate().translationY(0).setDuration(DURATION).start();
    }

    public void dismissToolbar(Toolbar toolbar) {
        toolbar.animate().translationY(-toolbar.getHeight()).setDuration(DURATION)
                .withEndAction(() -> toolbar.setVisibility(View.GONE)).start();
    }
}
