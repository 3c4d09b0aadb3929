/*
 * Declares what the memo editor presenter asks of its screen: fill in subject and HTML body, list
 * attachments, switch saving on or off and show the subscription-limit dialog.
 */
package com.fenvonia.ao.clean_architecture.presentation.memo.create;

import com.fenvonia.ao.clean_architecture.presentation.BaseView;
import com.fenvonia.ao.io.models.vault.FileInfo;

import java.util.List;

public interface CreateMemoView extends BaseView {

    void showMemo(String subject, String html);

    void showAttachments(List<FileInfo> files);

    void setSaveEnabled(boolean enabled);

    void showSubscriptionLimitDialog();
}
