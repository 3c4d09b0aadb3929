package com.fenvonia.ao.vault;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvonia.ao.AppTestBase;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.vault.VaultActivity;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.ui.ContactActionsActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Steps the vault tests share: from the start to a vault, its rows, the actions sheet, dialogs, waits. */
public abstract class VaultTestBase extends AppTestBase {

    /** From the start to the relationships tab, then the dashboard of the relationship shown as name. */
    protected Activity openRelationship(String name) {
        Activity main = mHost.loginToMain();
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(1).performClick();
        mHost.step();
        tap(await(() -> find(main.findViewById(R.id.rv_relationships), name), "relationship " + name));
        return screen(ContactActionsActivity.class);
    }

    /** From the start to the vault of the relationship shown as name. */
    protected Activity openVault(String name) {
        action(openRelationship(name), 5);
        return vault();
    }

    /** From the start to the "me" tab, then the vault of the user's own area. */
    protected Activity openMyAreaVault() {
        Activity main = mHost.loginToMain();
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(2).performClick();
        mHost.step();
        action(main, 6);
        return vault();
    }

    private Activity vault() {
        Activity vault = screen(VaultActivity.class);
        await(() -> !rows().isEmpty(), "vault rows");
        return vault;
    }

    /** Taps an action of the dashboard (ContactActionsLayout tags: 5 vault, 6 my area's vault). */
    @SuppressWarnings("unchecked")
    protected void action(Activity dashboard, int tag) {
        try {
            View layout = dashboard.findViewById(R.id.cal_linear);
            Field children = layout.getClass().getDeclaredField("mChildren");
            children.setAccessible(true);
            View button = ((SparseArray<View>) children.get(layout)).get(tag);
            assertTrue("action " + tag + " shown", button != null && button.getParent() != null && button.isShown());
            button.performClick();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        mHost.step();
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
        row(name).findViewById(R.id.iv_list_item_file_action).performClick();
        mHost.step();
        inDialog(action);
    }

    /** Taps the item shown as text in the dialog on show. */
    protected void inDialog(String text) {
        tap(await(() -> find(dialog().getWindow().getDecorView(), text), "'" + text + "' in the dialog"));
    }

    protected Dialog dialog() {
        return await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null, "dialog");
    }

    /** Types into the edit dialog on show and confirms it. */
    protected void editDialog(String text) {
        AlertDialog edit = (AlertDialog) dialog();
        ((EditText) edit.findViewById(R.id.et_edit_label)).setText(text);
        mHost.step();
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        mHost.step();
    }

    protected void dialogButton(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        mHost.step();
    }

    protected <A extends Activity> A screen(Class<A> type) {
        return await(() -> type.isInstance(mHost.top()) ? type.cast(mHost.top()) : null, type.getSimpleName());
    }

    protected <T> T await(Supplier<T> what, String name) {
        Object[] found = new Object[1];
        if (!mHost.runUntil(() -> (found[0] = what.get()) != null && !Boolean.FALSE.equals(found[0]), 40000)) {
            fail("never came: " + name + " (on top: " + mHost.top() + ", rows: " + rows() + ", toast: " + ShadowToast.getTextOfLatestToast() + ")");
        }
        @SuppressWarnings("unchecked") T t = (T) found[0];
        return t;
    }

    /** The shown text view under root whose text contains text, or null. */
    protected static TextView find(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected TextView findOnTop(String text) {
        return find(mHost.top().getWindow().getDecorView(), text);
    }

    /** Clicks the view or the nearest parent that listens for clicks. */
    protected void tap(View view) {
        View v = view;
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        assertTrue("nothing to tap at " + view, v != null);
        v.performClick();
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
