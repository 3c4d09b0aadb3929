/*
 * Keeps the list of opened folders and rebuilds the whole row of labels from it on every change.
 * After each rebuild it scrolls to the right end so the deepest folder stays in view. The host
 * calls openFolder and openPreviousFolder to keep the path in step with its own navigation. Taps
 * only report to the listener, except a tap on the root, which also clears the path. The theme
 * color is stored and applied to labels as they are rebuilt.
 */
package com.fenvonia.ao.clean_architecture.presentation.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.io.models.VaultPathItem;
import com.fenvonia.ao.utils.ThemeManager;
import com.fenvonia.ao.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Vault breadcrumbs: the root, then each opened folder. A tap on the root or a folder reports it;
 * opening a folder already on the path cuts the path after it.
 */
public class NavigateView extends HorizontalScrollView {

    public interface OnNavigationListener {
        void onHomeNavigationClick();

        void onPathItemClick(VaultPathItem pathItem);
    }

    /**
     * Holds the labels and is the single child that the scroll view scrolls.
     */
    private final LinearLayout mContainer;
    private final List<VaultPathItem> mPath = new ArrayList<>();
    private OnNavigationListener mListener;
    /**
     * Opaque black until applyTheme supplies the theme color.
     */
    private int mColor = 0xff000000;

    public NavigateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mContainer = new LinearLayout(context);
        mContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(mContainer);
        render();
    }

    public void setOnPathItemClickListener(OnNavigationListener listener) {
        mListener = listener;
    }

    public void applyTheme(ThemeManager themeManager) {
        mColor = themeManager.getColor();
        render();
    }

    public void openFolder(VaultPathItem pathItem) {
        for (int i = 0; i < mPath.size(); i++) {
            // A folder already on the path becomes the last one; for a path A, B, C, opening B
            // removes C.
            if (mPath.get(i).getFolderId() == pathItem.getFolderId()) {
                mPath.subList(i + 1, mPath.size()).clear();
                render();
                return;
            }
        }
        // A negative folder id is taken as the root and empties the path; otherwise the folder is
        // appended.
        if (pathItem.getFolderId() < 0) {
            mPath.clear();
        } else {
            mPath.add(pathItem);
        }
        render();
    }

    public void openPreviousFolder() {
        if (!mPath.isEmpty()) {
            // The root is not stored in mPath, so going back from the first folder leaves only the
            // root label.
            mPath.remove(mPath.size() - 1);
            render();
        }
    }

    private void render() {
        mContainer.removeAllViews();
        addItem(AOApplication.getApplication(getContext()).getLocalisedString(R.string.root_folder), null);
        for (VaultPathItem item : mPath) {
            addItem(" \u203A " + item.getName(), item);
        }
        // Posted so the scroll runs after the new labels are laid out; scrolling immediately would
        // use the old width.
        post(() -> fullScroll(FOCUS_RIGHT));
    }

    private void addItem(String text, VaultPathItem item) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setTextColor(mColor);
        view.setPadding(Utils.dpToPx(4), Utils.dpToPx(8), Utils.dpToPx(4), Utils.dpToPx(8));
        view.setOnClickListener(v -> {
            // Without a listener a tap does nothing, not even clearing the path.
            if (mListener == null) return;
            if (item == null) {
                // The root label carries a null item; tapping it clears the path before the
                // listener is told.
                mPath.clear();
                render();
                mListener.onHomeNavigationClick();
            } else {
                mListener.onPathItemClick(item);
            }
        });
        mContainer.addView(view);
    }
}
