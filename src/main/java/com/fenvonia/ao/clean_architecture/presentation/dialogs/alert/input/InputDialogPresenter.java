package com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.input;

import com.fenvonia.ao.clean_architecture.presentation.dialogs.old.edit.EditDialogPresenter;

/**
 * The checks of EditDialogPresenter, for InputDialog.
 */
public class InputDialogPresenter extends EditDialogPresenter {

    /** Nothing is typed yet, so the positive button waits for input. */
    public void dialogCreated() {
        checkDefaultEditAllowed("");
    }
}
