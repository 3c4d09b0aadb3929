/*
 * Screen contract for the login history: toggling the empty state, passing a page of rows together
 * with the current IP address, and hiding the list.
 */
package com.fenvonia.ao.clean_architecture.presentation.account_activity;

import com.fenvonia.ao.clean_architecture.presentation.BaseView;
import com.fenvonia.ao.clean_architecture.presentation.account_activity.entity.AccountActivityItem;

import java.util.List;

public interface AccountActivityView extends BaseView {

    void showEmptyState(boolean showState);

    void showActivityList(List<AccountActivityItem> activityList, String ipAddress, boolean isFirstPage);

    void hideActivityList();
}
