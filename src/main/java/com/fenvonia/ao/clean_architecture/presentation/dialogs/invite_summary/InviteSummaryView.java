/*
 * Receives the title and message the presenter builds.
 */
package com.fenvonia.ao.clean_architecture.presentation.dialogs.invite_summary;

public interface InviteSummaryView {

    void setSummary(String title, String message);
}
