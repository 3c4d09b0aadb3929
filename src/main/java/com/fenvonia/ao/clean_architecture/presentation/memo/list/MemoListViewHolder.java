/*
 * Fills one memo row: the subject, a plain-text preview, the modified date and a preview of the
 * first attachment. An empty subject or empty body is replaced with a localised placeholder in the
 * stroke colour. The first attachment's name decides the preview type. Audio gets a fixed icon on
 * a light gray background. Other files are loaded with Glide from previewPath using the user's
 * auth token, and the cache key is tied to the attachment's lastUpdateDataInMillis. Holders are
 * reused, so each branch sets every text colour and visibility it depends on.
 */
package com.fenvonia.ao.clean_architecture.presentation.memo.list;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.memo.entities.Memo;
import com.fenvonia.ao.clean_architecture.presentation.preview.utils.GlideUrlWithToken;
import com.fenvonia.ao.utils.DateTimeFormatter;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.localisation.LocalisationManager;
import com.fenvonia.ao.utils.mimetype.MimeType;
import com.fenvonia.ao.utils.mimetype.MimeTypeResolver;

public class MemoListViewHolder extends RecyclerView.ViewHolder {

    // Vault entry class of a file
    private static final String VAULT_ENTRY_CLASS_FILE = "F";

    private TextView tvSubject;
    private TextView tvMessageBody;
    private TextView tvData;
    private ImageView ivAttachment;
    private TextView itvNoPreview;
    private ImageView ivPlayable;
    private FrameLayout flPreview;

    private final LocalisationManager localisationManager;

    public MemoListViewHolder(View itemView, LocalisationManager localisationManager) {
        super(itemView);

        this.localisationManager = localisationManager;
        tvSubject = (TextView) itemView.findViewById(R.id.htv_subject);
        tvMessageBody = (TextView) itemView.findViewById(R.id.htv_message_body);
        tvData = (TextView) itemView.findViewById(R.id.htv_date);
        ivAttachment = (ImageView) itemView.findViewById(R.id.itv_attachment);
        itvNoPreview = (TextView) itemView.findViewById(R.id.tv_no_preview);
        ivPlayable = (ImageView) itemView.findViewById(R.id.iv_playable);
        flPreview = (FrameLayout) itemView.findViewById(R.id.fl_preview);
    }

    public void bind(final Memo memo) {
        // Both branches set the text colour because a reused holder may still have the placeholder
        // colour or the normal colour from an earlier memo.
        if (memo.getSubject() == null || memo.getSubject().isEmpty()) {
            tvSubject.setText(localisationManager.getValueIfExists(R.string.n_no_subject));
            tvSubject.setTextColor(tvSubject.getContext().getResources().getColor(R.color.stroke_color));
        } else {
            tvSubject.setText(memo.getSubject().trim());
            tvSubject.setTextColor(tvSubject.getContext().getResources().getColor(R.color.scheme_color_black));
        }

        if (memo.getMessagePreview() == null || memo.getMessagePreview().isEmpty()) {
            if (memo.getAttachments().size() > 0) {
                final int attachSize = memo.getAttachments().size();
                final StringBuilder builder = new StringBuilder();

                // Example: 3 attachments give "3 ", then the localised label, then "s". A single
                // attachment gets no "s".
                builder.append(String.valueOf(attachSize)).append(" ").append(localisationManager
                        .getValueIfExists(R.string.n_attachment));

                if (attachSize > 1) {
                    builder.append("s");
                }

                tvMessageBody.setText(builder.toString());
            } else {
                tvMessageBody.setText(localisationManager.getValueIfExists(R.string.n_no_additional_text));
            }

            tvMessageBody.setTextColor(tvSubject.getContext().getResources().getColor(R.color.stroke_color));
        } else {
            // The preview is HTML. It is converted to plain text and trimmed before it is shown.
            tvMessageBody.setText(Html.fromHtml(memo.getMessagePreview()).toString().trim());
            tvMessageBody.setTextColor(tvSubject.getContext().getResources().getColor(R.color.scheme_color_black));
        }

        tvData.setText(DateTimeFormatter.formatTimeDateString(memo.getTimeMemoModifiedUTC()));

        if (memo.getAttachments().size() > 0) {
            flPreview.setVisibility(View.VISIBLE);

            // Only the first attachment decides the preview, even when a memo has several.
            final MimeType mimeType = MimeTypeResolver.getInstance().resolveMimeType(memo.getAttachments().get(0).name,VAULT_ENTRY_CLASS_FILE);

            if (!MimeTypeResolver.isAudio(mimeType)) {
                ivPlayable.setVisibility(View.GONE);
                // The transparent background removes the light gray that the audio branch may have
                // left on a reused view.
                ivAttachment.setBackgroundColor(ivAttachment.getResources().getColor(android.R.color.transparent));

                final String previewPath = memo.getAttachments().get(0).previewPath;

                // The ObjectKey signature comes from lastUpdateDataInMillis. When the presenter
                // updates that value, the new cache key makes Glide fetch the preview again
                // instead of reusing the stored image.
                Glide.with(ivAttachment.getContext())
                                        .load(new GlideUrlWithToken(previewPath, PrefsUtils.getUserAuthToken()))
                                        .signature(new ObjectKey(memo.getAttachments().get(0).getLastUpdateDataInMillis()))
                                        .centerCrop()
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                // A failed load hides the image and shows the
                                                // no-preview text. Returning false leaves the rest
                                                // of the failure handling to Glide.
                                                showPreview(false);
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                // Returning false lets Glide place the drawable into
                                                // ivAttachment itself. The play overlay, hidden
                                                // above, comes back only for video.
                                                showPreview(true);
                                                if (MimeTypeResolver.isVideo(mimeType)) {
                                                    ivPlayable.setVisibility(View.VISIBLE);
                                                }
                                                return false;
                                            }
                                        }).into(ivAttachment);

            } else {
                showPreview(true);
                // The pending Glide request is cleared so that a late result from an earlier bind
                // cannot replace the audio icon.
                Glide.with(ivAttachment.getContext()).clear(ivAttachment);
                ivAttachment.setImageResource(R.drawable.ic_audio_file);
                ivAttachment.setBackgroundColor(ivAttachment.getResources().getColor(R.color.scheme_color_light_gray));
                ivPlayable.setVisibility(View.VISIBLE);
            }
        } else {
            // With no attachments the whole preview frame is removed from the layout.
            flPreview.setVisibility(View.GONE);
        }
    }

    private void showPreview(boolean show) {
        // INVISIBLE, not GONE, is used so that both views keep their space in the layout as they
        // swap.
        ivAttachment.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        itvNoPreview.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }
}
