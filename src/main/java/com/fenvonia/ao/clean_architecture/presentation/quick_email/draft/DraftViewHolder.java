/*
 * Renders one saved draft as a list row. The constructor looks up the row's text views once, and
 * bind then fills them from a DraftMessage. When the subject, body or recipients are empty, bind
 * shows localised placeholder text instead, and it shows the attachment marker only when the draft
 * has attachments. composeContacts reduces the recipient list to a single label.
 */
package com.fenvonia.ao.clean_architecture.presentation.quick_email.draft;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.draft.entities.DraftMessage;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.entities.ContactChipItem;
import com.fenvonia.ao.utils.DateTimeFormatter;
import com.fenvonia.ao.utils.localisation.LocalisationManager;

import java.util.ArrayList;

public class DraftViewHolder extends RecyclerView.ViewHolder {

    private TextView tvContact, tvMessageSubject, tvMessageText, tvMessageDate, tvMessageHasAttachments;
    private final LocalisationManager localisationManager;

    public DraftViewHolder(View itemView, LocalisationManager localisationManager) {
        super(itemView);
        this.localisationManager = localisationManager;
        findViews(itemView);
    }

    private void findViews(View itemView) {
        tvContact = itemView.findViewById(R.id.tv_contact);
        tvMessageSubject = itemView.findViewById(R.id.tv_message_subject);
        tvMessageText = itemView.findViewById(R.id.tv_message_text);
        tvMessageDate = itemView.findViewById(R.id.tv_draft_message_date);
        tvMessageHasAttachments = itemView.findViewById(R.id.itv_draft_message_has_attachments);
    }

    public void bind(DraftMessage draftMessage) {
        // The stored time is divided by 1000 so the formatter gets whole seconds.
        // DraftMessageMapper stamps drafts with System.currentTimeMillis(), so 12345 ms becomes
        // 12.
        tvMessageDate.setText(DateTimeFormatter.formatTimeDateString(draftMessage.getData() / 1000));
        tvContact.setText(composeContacts(draftMessage.getContacts()));

        // TextUtils.isEmpty treats null and "" alike, so a missing subject shows the "no subject"
        // text.
        if (!TextUtils.isEmpty(draftMessage.getSubject())) {
            tvMessageSubject.setText(draftMessage.getSubject());
        } else {
            tvMessageSubject.setText(localisationManager.getValueIfExists(R.string.n_no_subject));
        }

        if (!draftMessage.getMessage().isEmpty()) {
            // The body is parsed as HTML so that stored markup shows as styled text rather than
            // raw tags.
            tvMessageText.setText(Html.fromHtml(draftMessage.getMessage()));
        } else {
            tvMessageText.setText(localisationManager.getValueIfExists(R.string.n_no_additional_text));
        }

        // Both branches are needed because RecyclerView reuses holders, and a row would otherwise
        // keep the previous draft's marker state. GONE also frees the marker's space.
        if (draftMessage.getAttachments().size() > 0) {
            tvMessageHasAttachments.setVisibility(View.VISIBLE);
        } else {
            tvMessageHasAttachments.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the first contact's display name, then its email, then its phone. With two or more
     * recipients it appends a count, so three recipients with the first named "Ann" gives "Ann and
     * 2 more". With one recipient it returns that contact's label, and with none it returns the
     * localised "no recipient" text.
     */
    private String composeContacts(ArrayList<ContactChipItem> contactChipItems) {
        if (contactChipItems.size() >= 2) {
            StringBuilder propName = new StringBuilder();
            ContactChipItem contactChipItem = contactChipItems.get(0);
            if (contactChipItem.getDisplayName() != null)
                propName.append(contactChipItem.getDisplayName());
            else if (contactChipItem.getEmail() != null)
                propName.append(contactChipItem.getEmail());
            else if (contactChipItem.getPhone() != null)
                propName.append(contactChipItem.getPhone());

            return propName.append(" ").append("and").append(" ").append(contactChipItems.size() - 1).append(" ").append("more").toString();
        } else if (contactChipItems.size() == 1) {
            ContactChipItem contactChipItem = contactChipItems.get(0);
            if (contactChipItem.getDisplayName() != null)
                return contactChipItem.getDisplayName();
            else if (contactChipItem.getEmail() != null)
                return contactChipItem.getEmail();
            else
                return contactChipItem.getPhone();
        } else {
            return localisationManager.getValueIfExists(R.string.n_no_recipient);
        }
    }
}
