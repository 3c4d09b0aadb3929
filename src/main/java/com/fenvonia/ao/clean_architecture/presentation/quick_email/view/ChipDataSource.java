package com.fenvonia.ao.clean_architecture.presentation.quick_email.view;

/**
 * The chips a ChipsInputLayout holds, and who is told when they change.
 */
public interface ChipDataSource {

    interface SelectionObserver {

        void onChipSelected(Chip chip);

        void onChipDeselected(Chip chip);

        void onAllChipUnselected();

        /** A suggestion was picked from the filtered list; the observer decides what to add. */
        void onChipSelectedFromFilterable(Chip chip);
    }
}
