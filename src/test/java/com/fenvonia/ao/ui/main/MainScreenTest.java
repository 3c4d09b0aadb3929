/*
 * Exercises the main screen after login: the bottom tabs and their badges, the dashboard's events
 * list (search, flag, open, and delete across a rotation), and the relationships list (search and
 * the new-contact entry of the add-relation popup). Effects are checked in the server's store.
 * item looks up the ItemData of a history entry by message or event id.
 */
package com.fenvonia.ao.ui.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.invite.new_user.NewUserFragment;
import com.fenvonia.ao.ui.ActionActivity;
import com.fenvonia.ao.ui.ItemDetailsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

/** Jobs 10-12: the main screen's tabs and badges, the dashboard and the relationships tab. */
public class MainScreenTest extends MainTestBase {

    /**
     * Takes the tab's view at that position in the bottom navigation and reads its second child as
     * the badge text. This depends on that layout of each tab item.
     */
    private static TextView badge(Activity main, int tab) {
        return (TextView) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(tab)).getChildAt(1);
    }

    @Test
    public void tabsSwitchAndShowBadges() {
        Activity main = mHost.loginToMain();
        View dashboard = main.findViewById(R.id.rv_dashboard_events);
        assertTrue(dashboard.isShown());
        // Badge 0 belongs to the dashboard tab. Only its visibility is checked, not its text.
        await(() -> badge(main, 0).isShown(), "unread dot on the dashboard tab");

        tab(main, 1);
        assertTrue(main.findViewById(R.id.rv_relationships).isShown());
        assertTrue(main.findViewById(R.id.tv_tab_name).isShown());
        assertTrue(!dashboard.isShown());
        tab(main, 2);
        assertTrue(main.findViewById(R.id.fedrv_contact_actions_last_events).isShown());

        // the meetings poll runs every 30 s: alice's team has one meeting in progress
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // After the 31 s idle the meetings badge must read exactly "1" and be shown.
        await(() -> "1".contentEquals(badge(main, 1).getText()) && badge(main, 1).isShown(), "meetings badge");
    }

    @Test
    public void dashboardSearchesFlagsAndOpensEvents() {
        Activity main = mHost.loginToMain();
        View list = main.findViewById(R.id.rv_dashboard_events);
        // the history is stored and shown in pages while the test goes on: each wait asks for the whole state
        await(() -> find(list, "Please sign the contract") != null && find(list, "Lunch at noon?") != null, "dashboard events");

        SearchView search = main.findViewById(R.id.sv_search_action);
        // true submits the query. The clearing call below passes false, and the full list must
        // still come back.
        search.setQuery("Lunch", true);
        await(() -> find(list, "Please sign the contract") == null && find(list, "Lunch at noon?") != null, "search narrows the list");
        search.setQuery("", false);
        await(() -> find(list, "Please sign the contract"), "search cleared");

        // The climb on the next line goes from the matched text up to the list's direct child, the
        // whole row, so the flag icon and the tap belong to that row.
        View row = find(list, "Please sign the contract");
        while (row.getParent() != list) row = (View) row.getParent();
        mHost.click(row.findViewById(R.id.itv_icon_flagged));
        // Flags are stored per user under "_u" on the item; 7007 is the id of the item shown as
        // "Please sign the contract".
        await(() -> "Y".equals(item("7007").path("_u").path("alice").path("FlaggedInd").asText()), "flag stored on the server");

        tap(row);
        screen(ItemDetailsActivity.class);
    }

    @Test
    public void dashboardDeletesAnEmailAskedForBeforeTheScreenTurned() {
        Activity main = mHost.loginToMain();
        View list = main.findViewById(R.id.rv_dashboard_events);
        View row = await(() -> find(list, "Please sign the contract"), "the email on the dashboard");
        while (row.getParent() != list) row = (View) row.getParent();
        // The long press opens the dialog. The rotation happens while it shows, and its positive
        // button, pressed afterwards, must still delete the email.
        mHost.longClick(row);
        dialog();
        mHost.rotate();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // A deletion marks the item with the user's name under "_deletedFor" instead of removing
        // it from the history.
        await(() -> item("7007").path("_deletedFor").has("alice"), "the email deleted on the server");
    }

    @Test
    public void relationshipsListSearchesAndInvites() {
        Activity main = mHost.loginToMain();
        tab(main, 1);
        View list = main.findViewById(R.id.rv_relationships);
        await(() -> find(list, "Demo Team") != null && find(list, "Carol Client") != null && find(list, "Bob Baker") != null, "relationships");

        ((SearchView) main.findViewById(R.id.sv_search_action)).setQuery("Carol", false);
        // "Carol" hides Demo Team and keeps Carol's row.
        await(() -> find(list, "Demo Team") == null && find(list, "Carol Client") != null, "search narrows the list");

        mHost.click(main.findViewById(R.id.itv_contact_action_add_relation));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_add_relation_new_contact));
        ActionActivity newUser = screen(ActionActivity.class);
        // Steps once more so the fragment is attached before the content is checked.
        mHost.step();
        assertTrue(newUser.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof NewUserFragment);
    }

    /**
     * Returns the inner ItemData, not the history entry, for the first entry whose MsgId or
     * EventId equals id, or null if none match.
     */
    private JsonNode item(String id) {
        for (JsonNode h : mHost.server.store().list("history")) {
            JsonNode d = h.path("ItemData");
            if (id.equals(d.path("MsgId").asText()) || id.equals(d.path("EventId").asText())) return d;
        }
        return null;
    }
}
