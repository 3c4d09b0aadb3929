/*
 * Tests a relationship's settings screen and the edit screen of a relationship the user manages,
 * checking results in the server's relationships. openSettings opens a relationship's dashboard
 * from the main screen, waits briefly, and picks its info menu item. One test renames a
 * relationship and then adds carol to the team through the contact picker. The other adds carol
 * through the managed edit screen, then renames the team on the server, sends the app to the
 * background and back, and expects the refreshed list to show the team's active member count.
 * stored reads the app's own rows through its content provider.
 */
package com.fenvonia.ao.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenvonia.ao.AppForeground;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.invite.SelectContactsActivity;
import com.fenvonia.ao.clean_architecture.presentation.relationship.settings.RelationshipSettingsActivity;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.ui.ActionActivity;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** Jobs 16 and 17: a relationship's settings and the edit screen of a relationship the user manages (job 12: its count after a refresh). */
public class RelationshipSettingsTest extends MainTestBase {

    /**
     * A user counts as a member only if listed and with a Status other than "R", the value set
     * when a member leaves. relId must exist in the store, because relationship returns null
     * otherwise.
     */
    private boolean isMember(String relId, String user) {
        for (JsonNode m : relationship(relId).path("Members")) {
            if (user.equals(m.path("UserName").asText()) && !"R".equals(m.path("Status").asText())) return true;
        }
        return false;
    }

    private Activity openSettings(Activity main, String name) {
        openRelationship(main, name);
        // The condition is never true, so this just runs the host for 500 ms and the result is
        // ignored. After that, menu() asserts the info item is visible and enabled.
        mHost.runUntil(() -> false, 500);
        menu(R.id.menu_item_info);
        return screen(RelationshipSettingsActivity.class);
    }

    @Test
    public void settingsRenameAndAddPeople() {
        Activity main = mHost.loginToMain();
        Activity settings = openSettings(main, "Carol Client");
        EditText name = settings.findViewById(R.id.tiet_relationship_settings_edit_name);
        // Waits until the loaded name is in the field and the field is enabled before replacing
        // the text.
        await(() -> "Carol Client".contentEquals(name.getText()) && name.isEnabled(), "the relationship's name");
        name.setText("Carol (key client)");
        menu(R.id.action_relationship_settings_save);
        // 102 is the relationship shown as Carol Client.
        await(() -> "Carol (key client)".equals(relationship("102").path("DisplayName").asText()), "new name on the server");
        await(settings::isFinishing, "settings closed");

        // Goes back from Carol's dashboard to the main screen, so openSettings can open another
        // relationship from it.
        mHost.top().onBackPressed();
        Activity team = openSettings(main, "Demo Team");
        View users = team.findViewById(R.id.rv_relationship_settings_users);
        await(() -> find(users, "Bob Baker"), "members");
        tap(find(users, "Add people"));
        Activity pick = screen(SelectContactsActivity.class);
        View contacts = pick.findViewById(R.id.rv_invite_contacts);
        tap(await(() -> find(contacts, "Carol Client"), "contacts"));
        menu(R.id.action_invite_contacts_done);
        // 101 is the Demo Team relationship.
        await(() -> isMember("101", "carol"), "carol in the team on the server");
    }

    @Test
    public void editManagedRelationshipMembers() {
        Activity main = mHost.loginToMain();
        openSettings(main, "Demo Team");
        menu(R.id.action_relationship_settings_edit);
        ActionActivity edit = screen(ActionActivity.class);
        View users = edit.findViewById(R.id.rv_relationship_users);
        // Tapping Carol's row selects her. The name field must still hold the team's name before
        // saving.
        tap(await(() -> find(users, "Carol Client"), "managed users"));
        assertEquals("Demo Team", ((EditText) edit.findViewById(R.id.et_relationship_name)).getText().toString());
        menu(R.id.action_edit_relationship);
        await(() -> isMember("101", "carol"), "carol in the team on the server");
        // Adding carol must keep bob in the team.
        assertTrue(isMember("101", "bob"));
        await(edit::isFinishing, "edit screen closed");

        // job 12: once the edit's reload is stored (with the managed copy of the team), the list counts the team's members once
        await(() -> stored(AoContract.RelationshipsContract.CONTENT_MANAGED_URI, "is_managed=1", "rel_id").containsKey("101"), "managed team stored");
        // The expected figure is counted from the server: every member whose Status is not "R".
        int members = 0;
        for (JsonNode m : relationship("101").path("Members")) if (!"R".equals(m.path("Status").asText())) members++;
        String count = String.valueOf(members);
        // Two backs leave the settings and then the dashboard, leaving the main screen on top.
        mHost.top().onBackPressed();
        mHost.top().onBackPressed();
        tab(main, 1);
        ((ObjectNode) relationship("101")).put("DisplayName", "Demo Team North");
        // The rename was made straight in the store, so only a reload shows it. Going to the
        // background, waiting for AppForeground to report it, and returning triggers the refresh.
        // The new name tells the refreshed row from the old one.
        mHost.leaveApp(true);
        mHost.runUntil(() -> AppForeground.get().isBackground(), 5000);
        mHost.leaveApp(false);
        View row = await(() -> find(main.findViewById(R.id.rv_relationships), "Demo Team North"), "the refreshed list");
        while (row.getParent() != main.findViewById(R.id.rv_relationships)) row = (View) row.getParent();
        // The count is the last space-separated word of the row's info text; text ending in " 3"
        // gives "3". Text without a space is compared whole.
        String info = ((TextView) row.findViewById(R.id.tv_relationship_info)).getText().toString();
        assertEquals(count, info.substring(info.lastIndexOf(' ') + 1));
    }

    /** The stored relationship rows of uri (with the selection): rel_id to the value of column. */
    private Map<String, String> stored(Uri uri, String selection, String column) {
        // Keyed by rel_id. A later row with the same rel_id overwrites the earlier value.
        Map<String, String> values = new HashMap<>();
        // Asks for all columns. The cursor is closed on exit, and a null cursor leaves the map
        // empty.
        try (Cursor c = mHost.app.getContentResolver().query(uri, null, selection, null, null)) {
            while (c != null && c.moveToNext()) {
                values.put(c.getString(c.getColumnIndexOrThrow("rel_id")), c.getString(c.getColumnIndexOrThrow(column)));
            }
        }
        return values;
    }
}
