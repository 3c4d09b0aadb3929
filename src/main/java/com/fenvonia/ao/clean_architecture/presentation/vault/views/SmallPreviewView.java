package com.fenvonia.ao.clean_architecture.presentation.vault.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.preview.utils.GlideUrlWithToken;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.BaseFileItem;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.ThemeManager;
import com.fenvonia.ao.utils.mimetype.MimeType;

import java.io.File;

/**
 * The small square at the start of a file row: the kind's icon, the picture of an image file,
 * and a check mark on a selected row while rows are being picked.
 */
public class SmallPreviewView extends FrameLayout {

    private final ImageView mIvPreview;
    private final TextView mItvIcon;
    private final TextView mTvCheck;

    public SmallPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_vault_small_preview, this, true);
        mIvPreview = findViewById(R.id.iv_vault_preview_image);
        mItvIcon = findViewById(R.id.itv_vault_preview_icon);
        mTvCheck = findViewById(R.id.tv_vault_preview_check);
    }

    public void applyTheme(ThemeManager themeManager) {
        mItvIcon.setTextColor(themeManager.getColor());
        mTvCheck.setBackgroundColor(themeManager.getColor());
    }

    /** @param fromDevice the item's preview path is a file on the device */
    public void updateChildState(BaseFileItem item, boolean isChoiceMode, boolean fromDevice) {
        mItvIcon.setText(item.getMimeType().getIconResource());
        mTvCheck.setVisibility(isChoiceMode && item.isSelected() ? VISIBLE : GONE);
        String path = item.getPreviewPath();
        if (item.getMimeType() == MimeType.IMAGE && path != null) {
            mIvPreview.setVisibility(VISIBLE);
            Glide.with(mIvPreview).load(fromDevice ? new File(path) : new GlideUrlWithToken(path, PrefsUtils.getUserAuthToken()))
                    .into(mIvPreview);
        } else {
            Glide.with(mIvPreview).clear(mIvPreview);
            mIvPreview.setVisibility(View.GONE);
        }
    }
}
