/*
 * View side of the edit checks: turns the positive button on or off.
 */
package com.fenvonia.ao.clean_architecture.presentation.dialogs.old.edit;

public interface EditView {

    void enablePositiveButton(boolean enable);
}
