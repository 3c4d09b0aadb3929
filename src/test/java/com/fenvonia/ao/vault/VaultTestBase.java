package com.fenvonia.ao.vault;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.vault.VaultActivity;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.ui.main.MainTestBase;

import java.util.ArrayList;
import java.util.List;

/** Steps the vault tests share: from the start to a vault, its rows, the actions sheet, dialogs, waits. */
public abstract class VaultTestBase extends MainTestBase {

    /** From the start to the vault of the relationship shown as name. */
    protected Activity openVault(String name) {
        action(openRelationship(name), 5);
        return vault();
    }

    /** From the start to the "me" tab, then the vault of the user's own area. */
    protected Activity openMyAreaVault() {
        Activity main = mHost.loginToMain();
        tab(main, 2);
        action(main, 6);
        return vault();
    }

    private Activity vault() {
        Activity vault = screen(VaultActivity.class);
        await(() -> !rows().isEmpty(), "vault rows");
        return vault;
    }

    /** The names of the vault rows on screen, in order. */
    protected List<String> rows() {
        return rows(R.id.rv_vault_files);
    }

    /** The names of the file rows of that list on screen, in order. */
    protected List<String> rows(int listId) {
        List<String> names = new ArrayList<>();
        RecyclerView list = mHost.top().findViewById(listId);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.htv_list_item_file_name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    protected View row(String name) {
        return row(R.id.rv_vault_files, name);
    }

    protected View row(int listId, String name) {
        RecyclerView list = mHost.top().findViewById(listId);
        return await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(R.id.htv_list_item_file_name);
                if (t != null && t.getText().toString().equals(name)) return list.getChildAt(i);
            }
            return null;
        }, "row " + name);
    }

    /** Opens the actions sheet of the row and taps the action shown as text. */
    protected void fileAction(String name, String action) {
        mHost.click(row(name).findViewById(R.id.iv_list_item_file_action));
        mHost.step();
        inDialog(action);
    }

    /** Taps the item shown as text in the dialog on show. */
    protected void inDialog(String text) {
        tap(await(() -> find(dialog().getWindow().getDecorView(), text), "'" + text + "' in the dialog"));
    }

    /** Types into the edit dialog on show and confirms it. */
    protected void editDialog(String text) {
        AlertDialog edit = (AlertDialog) dialog();
        ((EditText) edit.findViewById(R.id.et_edit_label)).setText(text);
        mHost.step();
        mHost.click(edit.getButton(AlertDialog.BUTTON_POSITIVE));
        mHost.step();
    }

    /** A file of Demo Team's vault root, added on the stand-in server. */
    protected void addServerFile(String id, String name, String mimeType) {
        mHost.server.store().list("vault").addObject().put("Id", id).put("RelationId", "101").put("Name", name).put("FullName", name)
                .put("Type", "F").put("ParentFolderId", "0").put("AccessRight", "W").put("PreviewInd", "Y").put("MimeType", mimeType)
                .put("LastModifiedTimeUTC", 1700050000);
    }

    /** The local copy of the file the app keeps on record, or null. */
    protected String localPath(Activity activity, String fileId) {
        try (Cursor c = activity.getContentResolver().query(AoContract.LocalFileInfoContract.CONTENT_URI, null, "file_id = ?", new String[]{fileId}, null)) {
            return c != null && c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow("local_path")) : null;
        }
    }

    /** The stand-in server's vault entry (current version, not hidden) of that relationship and name, or null. */
    protected JsonNode serverFile(String relId, String name) {
        for (JsonNode f : mHost.server.store().list("vault")) {
            if (relId.equals(f.path("RelationId").asText()) && name.equals(f.path("Name").asText()) && !f.has("_OldVersionOf") && !f.has("_Hidden")) return f;
        }
        return null;
    }
}
