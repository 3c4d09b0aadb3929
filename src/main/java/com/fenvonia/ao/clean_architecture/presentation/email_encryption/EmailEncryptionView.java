/*
 * Picker screen contract: it shows the rows the presenter builds, then closes once a chosen level
 * has been saved to prefs.
 */
package com.fenvonia.ao.clean_architecture.presentation.email_encryption;

import com.fenvonia.ao.clean_architecture.presentation.BaseView;
import com.fenvonia.ao.clean_architecture.presentation.email_encryption.entities.EmailEncryptionTypeItem;

import java.util.List;

public interface EmailEncryptionView extends BaseView {

    void showEncryptionTypes(List<EmailEncryptionTypeItem> items);

    void finishWithResult();
}
