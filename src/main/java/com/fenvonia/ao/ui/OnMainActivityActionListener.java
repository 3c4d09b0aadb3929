package com.fenvonia.ao.ui;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

/** What the main screen's tabs ask of its toolbar and bottom bar. */
public interface OnMainActivityActionListener {

    void closeSearch();

    void clearSearchFocus();

    void setSearchSuggestionQuery(int position);

    String getSearchQuery();

    void updateFilterViewState();

    void setSearchSuggestionsAdapter(SimpleCursorAdapter adapter);

    /** isNewConverse: the badge goes on the user's own area tab, otherwise on the dashboard tab. */
    void displayUnreadIndex(boolean isSMSChatSelected, boolean isNewConverse);
}
