package com.fenvonia.ao.ui.adapters.preview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenvonia.ao.R;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.utils.Utils;

/**
 * One attachment preview. A file waiting for the user's e-signature ("P") shows its large preview
 * with accept and reject buttons, when the holder may act on it.
 */
public class PreviewViewHolder extends RecyclerView.ViewHolder {

    private final OnESignStatusChangeListener mListener;
    private final boolean mCanSign;

    public PreviewViewHolder(@NonNull View itemView, OnESignStatusChangeListener listener, boolean canSign) {
        super(itemView);
        mListener = listener;
        mCanSign = canSign;
    }

    void bind(FileInfo file) {
        boolean eSign = "Y".equals(file.reqESignFlag);
        boolean pending = eSign && "P".equals(file.eSignStatusInd);
        bindPreview(itemView, file, false, pending && mCanSign);
        itemView.findViewById(R.id.ll_preview_e_sign).setVisibility(eSign ? View.VISIBLE : View.GONE);
        TextView status = itemView.findViewById(R.id.tv_preview_e_sign_status);
        status.setText("A".equals(file.eSignStatusInd) ? R.string.preview_e_sign_accepted
                : "R".equals(file.eSignStatusInd) ? R.string.preview_e_sign_rejected : R.string.preview_e_sign_requested);
        View accept = itemView.findViewById(R.id.btn_preview_e_sign_accept);
        View reject = itemView.findViewById(R.id.btn_preview_e_sign_reject);
        accept.setVisibility(pending && mCanSign ? View.VISIBLE : View.GONE);
        reject.setVisibility(pending && mCanSign ? View.VISIBLE : View.GONE);
        accept.setOnClickListener(v -> mListener.onAcceptClicked(file));
        reject.setOnClickListener(v -> mListener.onRejectClicked(file));
    }

    /**
     * Fills an item_preview view: thumbnail (a grey box until it loads, or if it can't),
     * name, offline mark and progress. A large preview is shown bigger.
     */
    public static void bindPreview(View view, FileInfo file, boolean loading, boolean large) {
        ImageView image = view.findViewById(R.id.iv_preview);
        image.getLayoutParams().width = Utils.dpToPx(large ? 140 : 80);
        image.getLayoutParams().height = image.getLayoutParams().width;
        // The type's icon is a glyph (a string), not a drawable: the grey box stands in until the thumbnail loads.
        Glide.with(image.getContext()).load(large ? file.largePreviewPath : file.previewPath)
                .placeholder(R.color.disable_color).error(R.color.disable_color).into(image);
        ((TextView) view.findViewById(R.id.tv_preview_name)).setText(file.name);
        view.findViewById(R.id.iv_preview_offline).setVisibility(file.localPath != null ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.pb_preview).setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public interface OnESignStatusChangeListener {
        void onAcceptClicked(FileInfo fileInfo);

        void onRejectClicked(FileInfo fileInfo);
    }
}
