/*
 * Input dialog view; it adds nothing to EditView.
 */
package com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.input;

import com.fenvonia.ao.clean_architecture.presentation.dialogs.old.edit.EditView;

public interface InputView extends EditView {
}
