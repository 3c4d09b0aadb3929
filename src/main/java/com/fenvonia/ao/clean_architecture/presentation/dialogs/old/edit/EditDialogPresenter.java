package com.fenvonia.ao.clean_architecture.presentation.dialogs.old.edit;

/**
 * Turns the current input into the positive button's enabled state. attachView must come before
 * any check call, and after detachView the checks have no view.
 */
public class EditDialogPresenter {

    private EditView mView;

    private Validator mValidator;

    public EditDialogPresenter() {
        this.mValidator = new Validator();
    }

    public void attachView(EditView view) {
        this.mView = view;
    }

    public void detachView() {
        this.mView = null;
    }

    public void checkDefaultEditAllowed(String input) {
        mView.enablePositiveButton(mValidator.isDefaultEditAllowed(input));
    }

    public void checkFileRenameAllowed(String input) {
        mView.enablePositiveButton(mValidator.isFileRenameAllowed(input));
    }

    public void checkCreateFolderAllowed(String input) {
        mView.enablePositiveButton(mValidator.isCreateFolderAllowed(input));
    }

    /**
     * All three rules reject only empty input, so whitespace such as "  " is accepted.
     */
    private static class Validator {

        public boolean isDefaultEditAllowed(String query) {
            return !query.isEmpty();
        }

        public boolean isFileRenameAllowed(String query) {
            return !query.isEmpty();
        }

        public boolean isCreateFolderAllowed(String query) {
            return !query.isEmpty();
        }
    }
}
