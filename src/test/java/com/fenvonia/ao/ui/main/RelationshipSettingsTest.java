package com.fenvonia.ao.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.invite.SelectContactsActivity;
import com.fenvonia.ao.clean_architecture.presentation.relationship.settings.RelationshipSettingsActivity;
import com.fenvonia.ao.ui.ActionActivity;

import org.junit.Test;

/** Jobs 16 and 17: a relationship's settings and the edit screen of a relationship the user manages. */
public class RelationshipSettingsTest extends MainTestBase {

    private boolean isMember(String relId, String user) {
        for (JsonNode m : relationship(relId).path("Members")) {
            if (user.equals(m.path("UserName").asText()) && !"R".equals(m.path("Status").asText())) return true;
        }
        return false;
    }

    private Activity openSettings(Activity main, String name) {
        openRelationship(main, name);
        mHost.runUntil(() -> false, 500);
        menu(R.id.menu_item_info);
        return screen(RelationshipSettingsActivity.class);
    }

    @Test
    public void settingsRenameAndAddPeople() {
        Activity main = mHost.loginToMain();
        Activity settings = openSettings(main, "Carol Client");
        EditText name = settings.findViewById(R.id.tiet_relationship_settings_edit_name);
        await(() -> "Carol Client".contentEquals(name.getText()) && name.isEnabled(), "the relationship's name");
        name.setText("Carol (key client)");
        menu(R.id.action_relationship_settings_save);
        await(() -> "Carol (key client)".equals(relationship("102").path("DisplayName").asText()), "new name on the server");
        await(settings::isFinishing, "settings closed");

        mHost.top().onBackPressed();
        Activity team = openSettings(main, "Demo Team");
        View users = team.findViewById(R.id.rv_relationship_settings_users);
        await(() -> find(users, "Bob Baker"), "members");
        tap(find(users, "Add people"));
        Activity pick = screen(SelectContactsActivity.class);
        View contacts = pick.findViewById(R.id.rv_invite_contacts);
        tap(await(() -> find(contacts, "Carol Client"), "contacts"));
        menu(R.id.action_invite_contacts_done);
        await(() -> isMember("101", "carol"), "carol in the team on the server");
    }

    @Test
    public void editManagedRelationshipMembers() {
        openSettings(mHost.loginToMain(), "Demo Team");
        menu(R.id.action_relationship_settings_edit);
        ActionActivity edit = screen(ActionActivity.class);
        View users = edit.findViewById(R.id.rv_relationship_users);
        tap(await(() -> find(users, "Carol Client"), "managed users"));
        assertEquals("Demo Team", ((EditText) edit.findViewById(R.id.et_relationship_name)).getText().toString());
        menu(R.id.action_edit_relationship);
        await(() -> isMember("101", "carol"), "carol in the team on the server");
        assertTrue(isMember("101", "bob"));
        await(edit::isFinishing, "edit screen closed");
    }
}
