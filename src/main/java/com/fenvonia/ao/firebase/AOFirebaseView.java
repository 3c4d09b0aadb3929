/*
 * A BaseView that adds one callback, showNotification, for showing notifications.
 */
package com.fenvonia.ao.firebase;

import com.fenvonia.ao.clean_architecture.presentation.BaseView;

public interface AOFirebaseView extends BaseView {

    void showNotification();
}
