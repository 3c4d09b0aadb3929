/*
 * Tests adding a relationship from the main screen's add-relation popup. addRelation logs in,
 * opens a relationship's dashboard, goes back to the main screen, and then triggers the chosen
 * popup item. One test picks two existing contacts, using the search in between, names the
 * relationship on the summary, and checks its members on the server and in the result dialog. The
 * other invites a new person by name and email, checks the server's invite and outbox, then finds
 * that person as pending in the new relationship's settings.
 */
package com.fenvonia.ao.ui.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.invite.SelectContactsActivity;
import com.fenvonia.ao.clean_architecture.presentation.relationship.settings.RelationshipSettingsActivity;
import com.fenvonia.ao.ui.ActionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

/** Job 19: invite contacts to a new relationship (with the summary), or a new user (job 16: that relationship, with no one else yet, opens with its settings). */
public class InviteTest extends MainTestBase {

    private void addRelation(int item) {
        Activity main = mHost.loginToMain();
        // The user has been in a relationship's dashboard and came back.
        openRelationship(main, "Demo Team").onBackPressed();
        await(() -> mHost.top() == main, "main screen");
        mHost.click(main.findViewById(R.id.itv_contact_action_add_relation));
        // The popup the click just showed is the latest one. Its item is handed straight to its
        // click listener, as a tap on it would be, followed by one step.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        mHost.step();
    }

    /**
     * Returns the first relationship in the store with that display name, or null so await keeps
     * polling until it is created.
     */
    private JsonNode relationshipNamed(String name) {
        for (JsonNode r : mHost.server.store().list("relationships")) {
            if (name.equals(r.path("DisplayName").asText())) return r;
        }
        return null;
    }

    @Test
    public void invitedContactsGetANewRelationship() {
        addRelation(R.id.action_add_relation_from_private_list);
        Activity pick = screen(SelectContactsActivity.class);
        View contacts = pick.findViewById(R.id.rv_invite_contacts);
        await(() -> find(contacts, "Bob Baker"), "contacts");
        EditText search = pick.findViewById(R.id.et_invite_contacts_search);
        // "car" matches Carol but not Bob, so Bob's row disappearing shows the filter is applied.
        search.setText("car");
        await(() -> find(contacts, "Bob Baker") == null, "search");
        tap(find(contacts, "Carol Client"));
        // Clearing the search brings Bob back. The later member check relies on Carol staying
        // selected through the change.
        search.setText("");
        tap(await(() -> find(contacts, "Bob Baker"), "all contacts again"));
        menu(R.id.action_invite_contacts_done);
        EditText name = await(() -> pick.findViewById(R.id.et_invite_summary_name), "summary");
        // The summary lists the email of each contact picked.
        assertTrue(find(pick.findViewById(android.R.id.content), "carol@client.example") != null);
        assertTrue(find(pick.findViewById(android.R.id.content), "bob@demo.example") != null);
        name.setText("Project X");
        mHost.click(pick.findViewById(R.id.btn_invite_summary_send));
        JsonNode created = await(() -> relationshipNamed("Project X"), "relationship on the server");
        // The members are compared as serialized JSON text, so this checks that the user names
        // appear, not the exact shape of each entry.
        assertTrue(created.path("Members").toString().contains("carol") && created.path("Members").toString().contains("bob"));
        // After sending, a result dialog names both people. Its positive button must close the
        // picker.
        await(() -> findOnTop("Carol Client") != null && findOnTop("Bob Baker") != null, "invite summary");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        await(pick::isFinishing, "screen closed");
    }

    @Test
    public void newUserIsInvited() {
        addRelation(R.id.action_add_relation_new_contact);
        Activity screen = screen(ActionActivity.class);
        // One more step so the new-user form is in place before its fields are looked up.
        mHost.step();
        ((EditText) screen.findViewById(R.id.et_new_user_name)).setText("Dan Dealer");
        ((EditText) screen.findViewById(R.id.et_new_user_email)).setText("dan@dealer.example");
        mHost.click(screen.findViewById(R.id.btn_new_user_invite));
        // The invite is found by the email in the serialized invites list. The outbox is checked
        // the same way on the next line.
        await(() -> mHost.server.store().list("invites").toString().contains("dan@dealer.example"), "invitation on the server");
        assertTrue(mHost.server.store().outbox().toString().contains("dan@dealer.example"));
        await(screen::isFinishing, "screen closed");
        // job 16: alice is alone in the new relationship until dan joins; its dashboard still has its name and settings
        Activity main = mHost.top();
        ((SearchView) main.findViewById(R.id.sv_search_action)).setQuery("New", false);
        // openRelationship switches to the relationships tab and waits for a row with this exact
        // name, with the search still set to "New".
        AppCompatActivity dashboard = (AppCompatActivity) openRelationship(main, "New relationship");
        // Waits for both the title and an enabled info item, because menu() asserts the item is
        // visible and enabled.
        await(() -> "New relationship".contentEquals(dashboard.getSupportActionBar().getTitle())
                && shadowOf(dashboard).getOptionsMenu().findItem(R.id.menu_item_info).isEnabled(), "name and settings");
        menu(R.id.menu_item_info);
        Activity settings = screen(RelationshipSettingsActivity.class);
        await(() -> find(settings.findViewById(R.id.rv_relationship_settings_users), "Dan Dealer"), "pending invitation");
    }
}
