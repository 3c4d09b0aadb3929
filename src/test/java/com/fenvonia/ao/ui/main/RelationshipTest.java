/*
 * Tests a relationship's dashboard: its events, title, subtitle and action grid, marking it
 * favourite, leaving it, and the history screen with a type filter. Results are read from the
 * server, where member returns the first Members entry of a relationship with that user name, or
 * null.
 */
package com.fenvonia.ao.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.chat.ChatActivity;
import com.fenvonia.ao.ui.HistoryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 13-15 and 18: a relationship's dashboard, favourite, leave, and its history. */
public class RelationshipTest extends MainTestBase {

    /**
     * relId must exist in the store, because relationship returns null otherwise.
     */
    private JsonNode member(String relId, String user) {
        for (JsonNode m : relationship(relId).path("Members")) {
            if (user.equals(m.path("UserName").asText())) return m;
        }
        return null;
    }

    @Test
    public void dashboardShowsEventsActionsAndPresence() {
        Activity dashboard = openRelationship("Demo Team");
        View events = dashboard.findViewById(R.id.fedrv_contact_actions_last_events);
        await(() -> find(events, "contract.pdf"), "the relationship's events");
        androidx.appcompat.app.ActionBar bar = ((AppCompatActivity) dashboard).getSupportActionBar();
        await(() -> "Demo Team".contentEquals(bar.getTitle()), "title");
        // String.valueOf turns a missing subtitle into "null", so the check fails instead of
        // throwing.
        assertTrue(String.valueOf(bar.getSubtitle()).contains("Bob Baker"));

        View grid = dashboard.findViewById(R.id.cal_grid);
        assertNotNull(find(grid, "History"));
        tap(find(grid, "Chat"));
        screen(ChatActivity.class);
    }

    @Test
    public void favouriteIsStoredOnTheServer() {
        openRelationship("Bob Baker");
        // Relationship 103, shown as Bob Baker, must start with alice's FavoriteInd at "N" so the
        // change to "Y" can be seen.
        assertEquals("N", member("103", "alice").path("FavoriteInd").asText());
        menu(R.id.menu_item_favorite);
        await(() -> "Y".equals(member("103", "alice").path("FavoriteInd").asText()), "favourite on the server");
    }

    @Test
    public void leavingRemovesTheUserAndClosesTheDashboard() {
        Activity main = mHost.loginToMain();
        Activity dashboard = openRelationship(main, "Bob Baker");
        tap(await(() -> dashboard.findViewById(R.id.htv_contact_actions_leave_relationships), "leave"));
        // Leaving takes two confirmations. The 500 ms run in between lets the first dialog close,
        // so dialog() picks up the second one as the latest showing dialog.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        mHost.runUntil(() -> false, 500);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Leaving sets the member's Status to "R" instead of removing the entry, which is why
        // member still finds alice.
        await(() -> "R".equals(member("103", "alice").path("Status").asText()), "left on the server");
        await(dashboard::isFinishing, "dashboard closed");
        // Both must hold at once: the main screen back on top and Bob's row gone from the
        // relationships list.
        await(() -> mHost.top() == main && find(main.findViewById(R.id.rv_relationships), "Bob Baker") == null, "main screen without it");
        assertTrue(!main.isFinishing() && find(main.findViewById(R.id.rv_relationships), "Demo Team") != null);
    }

    @Test
    public void historyListsTheRelationshipsEventsFiltered() {
        Activity dashboard = openRelationship("Demo Team");
        tap(await(() -> find(dashboard.findViewById(R.id.cal_grid), "History"), "history action"));
        Activity history = screen(HistoryActivity.class);
        View list = history.findViewById(R.id.rv_dashboard_events);
        await(() -> find(list, "Voice message") != null && find(list, "Incoming call") != null, "history rows");

        menu(R.id.menu_item_history_filter);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the filter list's item at position 2, built from its adapter. The test expects
        // that choice to hide voice messages and keep calls.
        items.performItemClick(items.getAdapter().getView(2, null, items), 2, 2);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        await(() -> find(list, "Voice message") == null && find(list, "Incoming call") != null, "messages filtered out");
    }
}
