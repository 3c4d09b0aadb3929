/*
 * Declares what the memo list presenter asks of its screen: show memos with a full-reload flag,
 * toggle the empty state, confirm deletion and redraw one row.
 */
package com.fenvonia.ao.clean_architecture.presentation.memo.list;

import com.fenvonia.ao.clean_architecture.presentation.BaseView;
import com.fenvonia.ao.clean_architecture.presentation.memo.entities.Memo;

import java.util.List;

public interface MemoListView extends BaseView {

    void showMemos(List<Memo> memos, boolean isFullReload);

    void setEmptyStateVisibility(boolean isVisible);

    void displayDeleteConformationDialog();

    void updateMemo(int position);
}
