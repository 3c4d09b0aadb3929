/*
 * Base for non-cancelable progress dialogs that build their content in code. onCreateDialog lays
 * out a bar and a TextView; isDeterminate chooses the bar style and the arrangement. It then hands
 * the AlertDialog.Builder to the subclass's bind, which fills the title and text. The protected
 * fields stay null until onCreateDialog runs, which is why subclass updaters check them.
 */
package com.fenvonia.ao.clean_architecture.presentation.dialogs.progress;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Base of the blocking progress dialogs ProgressManager shows: a progress bar and a line of text.
 */
public abstract class ProcessingProgressDialog extends DialogFragment {

    /**
     * Set in onCreateDialog and null before it.
     */
    protected ProgressBar mProgressBar;
    protected TextView mTvMessage;

    /** Whether the bar shows a known percentage rather than spinning. */
    protected abstract boolean isDeterminate();

    /** Fills the title, text and bar from the arguments. */
    protected abstract void bind(AlertDialog.Builder builder);

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back and outside taps do not dismiss it; it closes only when dismissed in code.
        setCancelable(false);
        Context context = requireContext();
        // 24 dp in pixels: at a density of 2.0 that is 48 px.
        int padding = Math.round(24 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        // Determinate: vertical, with the text above the bar. Indeterminate: horizontal, with a
        // spinner and then the text beside it.
        layout.setOrientation(isDeterminate() ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);
        mProgressBar = isDeterminate()
                ? new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
                : new ProgressBar(context);
        // A maximum of 100 makes progress values percentages.
        mProgressBar.setMax(100);
        mTvMessage = new TextView(context);
        // A left gap only in the horizontal layout, to separate the text from the spinner; the
        // bottom padding is half the padding.
        mTvMessage.setPadding(isDeterminate() ? 0 : padding, 0, 0, padding / 2);
        if (isDeterminate()) {
            layout.addView(mTvMessage);
        }
        layout.addView(mProgressBar);
        if (!isDeterminate()) {
            layout.addView(mTvMessage);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(layout);
        // Runs after the views exist, so bind can call setMessage and touch mProgressBar.
        bind(builder);
        return builder.create();
    }

    protected void setMessage(CharSequence message) {
        mTvMessage.setText(message);
        // A null message hides the line, so no empty row is left.
        mTvMessage.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }
}
