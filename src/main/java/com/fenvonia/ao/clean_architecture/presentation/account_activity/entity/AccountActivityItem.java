package com.fenvonia.ao.clean_architecture.presentation.account_activity.entity;

/**
 * A row of the account activity list.
 */
public interface AccountActivityItem {
}
