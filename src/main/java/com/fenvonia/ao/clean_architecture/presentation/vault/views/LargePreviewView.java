/*
 * Binds one vault item to a reusable preview cell on each call to updateChildState. Every call
 * sets the icon text and the check mark, then shows either the picture or the icon, never both.
 * Glide fetches pictures with the user's auth token attached to the request. applyTheme only tints
 * the icon and the check background.
 */
package com.fenvonia.ao.clean_architecture.presentation.vault.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.preview.utils.GlideUrlWithToken;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.BaseFileItem;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.ThemeManager;

/**
 * The picture area of a grid cell: the large preview of a file, the kind's icon for a folder or
 * a file without a picture, and a check mark on a selected cell while cells are being picked.
 */
public class LargePreviewView extends FrameLayout {

    private final ImageView mIvPreview;
    private final TextView mItvIcon;
    private final TextView mTvCheck;

    public LargePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_vault_large_preview, this, true);
        mIvPreview = findViewById(R.id.iv_vault_preview_image);
        mItvIcon = findViewById(R.id.itv_vault_preview_icon);
        mTvCheck = findViewById(R.id.tv_vault_preview_check);
    }

    public void applyTheme(ThemeManager themeManager) {
        mItvIcon.setTextColor(themeManager.getColor());
        mTvCheck.setBackgroundColor(themeManager.getColor());
    }

    public void updateChildState(BaseFileItem item, boolean isChoiceMode) {
        // The icon glyph is set even when the picture is shown, so it is already correct if this
        // cell later falls back to the icon.
        mItvIcon.setText(item.getMimeType().getIconResource());
        mTvCheck.setVisibility(isChoiceMode && item.isSelected() ? VISIBLE : GONE);
        // The large preview path comes first, then the small one. For example, a file with no
        // large path but a small path still shows a picture, and a file with neither shows the
        // icon.
        String path = item.getLargePreviewPath() != null ? item.getLargePreviewPath() : item.getPreviewPath();
        if (item.isFile() && path != null) {
            mIvPreview.setVisibility(VISIBLE);
            mItvIcon.setVisibility(GONE);
            Glide.with(mIvPreview).load(new GlideUrlWithToken(path, PrefsUtils.getUserAuthToken())).into(mIvPreview);
        } else {
            // Clearing cancels any Glide load still running for this view. Without it, a reused
            // cell could later show the picture of the item it held before.
            Glide.with(mIvPreview).clear(mIvPreview);
            mIvPreview.setVisibility(GONE);
            mItvIcon.setVisibility(VISIBLE);
        }
    }
}
