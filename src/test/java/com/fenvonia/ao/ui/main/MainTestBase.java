package com.fenvonia.ao.ui.main;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvonia.ao.AppTestBase;
import com.fenvonia.ao.R;
import com.fenvonia.ao.ui.ContactActionsActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.Supplier;

/** Steps the tests of screens past the login share: from the start to a screen, dashboard actions, taps, menus, dialogs, waits. */
public abstract class MainTestBase extends AppTestBase {

    /** Taps the bottom tab at position (0 dashboard, 1 relationships, 2 me). */
    protected void tab(Activity main, int position) {
        mHost.click(((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(position));
        mHost.step();
    }

    /** From the start to the relationships tab, then taps the relationship shown as name. */
    protected Activity openRelationship(String name) {
        return openRelationship(mHost.loginToMain(), name);
    }

    protected Activity openRelationship(Activity main, String name) {
        tab(main, 1);
        tap(await(() -> find(main.findViewById(R.id.rv_relationships), name), "relationship " + name));
        return screen(ContactActionsActivity.class);
    }

    protected <A extends Activity> A screen(Class<A> type) {
        return await(() -> type.isInstance(mHost.top()) ? type.cast(mHost.top()) : null, type.getSimpleName());
    }

    protected <T> T await(Supplier<T> what, String name) {
        Object[] found = new Object[1];
        if (!mHost.runUntil(() -> (found[0] = what.get()) != null && !Boolean.FALSE.equals(found[0]), 40000)) {
            View snack = mHost.top() == null ? null : mHost.top().getWindow().getDecorView().findViewById(R.id.snackbar_text);
            fail("never came: " + name + " (on top: " + mHost.top() + ", toast: " + ShadowToast.getTextOfLatestToast()
                    + ", snackbar: " + (snack == null ? null : ((TextView) snack).getText()) + ")");
        }
        @SuppressWarnings("unchecked") T t = (T) found[0];
        return t;
    }

    protected TextView findOnTop(String text) {
        return find(mHost.top().getWindow().getDecorView(), text);
    }

    /** Clicks the view or the nearest parent that listens for clicks. */
    protected void tap(View view) {
        View v = view;
        while (v != null && !v.hasOnClickListeners() && !(v instanceof android.widget.CompoundButton)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        assertTrue("nothing to tap at " + view, v != null);
        mHost.click(v);
        mHost.step();
    }

    /** Taps an action of the dashboard on top (ContactActionsLayout tags: 1 chat ... 5 vault, 6 my area's vault ... 9 history). */
    @SuppressWarnings("unchecked")
    protected void action(Activity dashboard, int tag) {
        try {
            View layout = dashboard.findViewById(R.id.cal_linear);
            Field children = layout.getClass().getDeclaredField("mChildren");
            children.setAccessible(true);
            View button = ((SparseArray<View>) children.get(layout)).get(tag);
            assertTrue("action " + tag + " shown", button != null && button.getParent() != null && button.isShown());
            mHost.click(button);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        mHost.step();
    }

    /** The dialog on show. */
    protected Dialog dialog() {
        return await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null, "dialog");
    }

    /** Clicks a button (DialogInterface.BUTTON_*) of the dialog on show. */
    protected void dialogButton(int which) {
        Dialog dialog = dialog();
        mHost.click((dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : ((android.app.AlertDialog) dialog).getButton(which)));
        mHost.step();
    }

    protected void menu(int itemId) {
        android.view.MenuItem item = shadowOf(mHost.top()).getOptionsMenu().findItem(itemId);
        assertTrue("menu item " + itemId + " shown and enabled", item != null && item.isVisible() && item.isEnabled());
        assertTrue("menu item " + itemId, shadowOf(mHost.top()).clickMenuItem(itemId));
        mHost.step();
    }

    /** The stand-in server's relationship of that id. */
    protected JsonNode relationship(String id) {
        for (JsonNode r : mHost.server.store().list("relationships")) {
            if (id.equals(r.path("Id").asText())) return r;
        }
        return null;
    }
}
