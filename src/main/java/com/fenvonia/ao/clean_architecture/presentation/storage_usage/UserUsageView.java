/*
 * Screen operations for the usage screen: text counts, storage amounts each with a separate unit
 * string, and a diagram set from a value and its maximum.
 */
package com.fenvonia.ao.clean_architecture.presentation.storage_usage;

import com.fenvonia.ao.clean_architecture.presentation.BaseView;

public interface UserUsageView extends BaseView {

    void showEmptyState(boolean visible);

    void setFilesStored(String filesStored);

    void setEmailSent(String emailSent);

    void setEmailReceived(String emailReceived);

    void setNotesMade(String notesMade);

    void setStorageUsed(String storageUsedSize, String unit);

    void setStorageAllowance(String storageAllowanceSize, String unit);

    void setStorageAllowanceVisibility(boolean visible);

    void setStorageUsageDiagram(int value, int max);
}
