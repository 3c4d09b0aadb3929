package com.fenvonia.ao.converse;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvonia.ao.AppTestBase;
import com.fenvonia.ao.R;
import com.fenvonia.ao.ui.ContactActionsActivity;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNubException;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.presence.PNHereNowChannelData;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/** The steps the chat, mail, memo and meeting tests share: from the start to a relationship's dashboard, taps, waits. */
public abstract class ConverseTestBase extends AppTestBase {

    /** What bob's PubNub client heard. */
    protected final List<String> mHeard = new CopyOnWriteArrayList<>();

    /** Bob as a PubNub client of the stand-in's relay, listening on channel. */
    protected PubNub bob(String channel) {
        PubNub bob = new PubNub(new PNConfiguration().setSubscribeKey("sub-c-stub").setPublishKey("pub-c-stub")
                .setCipherKey("stub-cipher").setSecure(true).setUuid("bob").setOrigin(mHost.server.baseUrl().replaceFirst("^https://", "")));
        bob.addListener(new SubscribeCallback.BaseSubscribeCallback() {
            @Override
            public void message(PubNub pubnub, PNMessageResult message) {
                mHeard.add(message.getMessage().toString());
            }
        });
        bob.subscribe().channels(Collections.singletonList(channel)).execute();
        return bob;
    }

    /** Waits until the stand-in's relay has uuid subscribed to channel (asked through client). */
    protected void awaitListening(PubNub client, String channel, String uuid) {
        await(() -> {
            try {
                PNHereNowChannelData data = client.hereNow().channels(Collections.singletonList(channel)).includeUUIDs(true).sync()
                        .getChannels().get(channel);
                return data != null && data.getOccupants().stream().anyMatch(o -> uuid.equals(o.getUuid()));
            } catch (PubNubException e) {
                return false;
            }
        }, uuid + " listening on " + channel);
    }

    /** Logs in as another user of company demo and goes on to the main screen. */
    protected Activity loginAs(String user, String password, String pin) {
        mHost.login("demo", user, password);
        screen(com.fenvonia.ao.ui.PinCodeActivity.class);
        mHost.enterPin(pin);
        return screen(com.fenvonia.ao.ui.MainActivity.class);
    }

    /** Logs in, opens the relationships tab and taps the relationship shown as name. */
    protected Activity openRelationship(String name) {
        return openRelationship(mHost.loginToMain(), name);
    }

    protected Activity openRelationship(Activity main, String name) {
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(1).performClick();
        tap(await(() -> find(main.findViewById(R.id.rv_relationships), name), "relationship " + name));
        return await(() -> mHost.top() instanceof ContactActionsActivity ? mHost.top() : null, "relationship dashboard");
    }

    /** Taps an action of the relationship dashboard on top (ContactActionsLayout tags: 1 chat ... 9 history). */
    @SuppressWarnings("unchecked")
    protected void action(Activity dashboard, int tag) {
        try {
            View layout = dashboard.findViewById(R.id.cal_linear);
            Field children = layout.getClass().getDeclaredField("mChildren");
            children.setAccessible(true);
            View button = ((SparseArray<View>) children.get(layout)).get(tag);
            assertTrue("action " + tag + " shown", button != null && button.getParent() != null);
            button.performClick();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        mHost.step();
    }

    /** The activity of this type once it is on top. */
    protected <A extends Activity> A screen(Class<A> type) {
        return await(() -> type.isInstance(mHost.top()) ? type.cast(mHost.top()) : null, type.getSimpleName());
    }

    protected <T> T await(Supplier<T> what, String name) {
        Object[] found = new Object[1];
        if (!mHost.runUntil(() -> (found[0] = what.get()) != null && !Boolean.FALSE.equals(found[0]), 20000)) {
            View snack = mHost.top() == null ? null : mHost.top().getWindow().getDecorView().findViewById(R.id.snackbar_text);
            fail("never came: " + name + " (on top: " + mHost.top() + ", toast: " + ShadowToast.getTextOfLatestToast()
                    + ", snackbar: " + (snack == null ? null : ((TextView) snack).getText()) + ")");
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

    /** Scrolls the list through its rows until one shows text; null if none does. */
    protected TextView findInList(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            mHost.step();
            TextView found = find(list, text);
            if (found != null) return found;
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

    /** The id of the newest file of that name on the stand-in server. */
    protected String fileId(String name) {
        String id = null;
        for (JsonNode f : mHost.server.store().list("vault")) {
            if (name.equals(f.path("Name").asText())) id = f.path("Id").asText();
        }
        return id;
    }

    /** The list row (a RecyclerView's or ListView's child) that holds view. */
    protected static View row(View view) {
        View v = view;
        while (!(v.getParent() instanceof RecyclerView || v.getParent() instanceof AbsListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Clicks a button (DialogInterface.BUTTON_*) of the dialog on show. */
    protected void dialogButton(int which) {
        Dialog dialog = await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null, "dialog");
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : ((android.app.AlertDialog) dialog).getButton(which)).performClick();
        mHost.step();
    }

    /** Taps the view of that id in the dialog (or bottom sheet) on show. */
    protected void dialogView(int id) {
        this.<View>await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog().findViewById(id) : null, "dialog item " + id).performClick();
        mHost.step();
    }

    /** Clicks a view a screen's fragment keeps in field (a toolbar action view, say). */
    protected void tapField(Activity activity, String field) {
        try {
            Object fragment = ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);
            Field f = fragment.getClass().getDeclaredField(field);
            f.setAccessible(true);
            ((View) f.get(fragment)).performClick();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        mHost.step();
    }

    protected void menu(int itemId) {
        assertTrue("menu item " + itemId, shadowOf(mHost.top()).clickMenuItem(itemId));
        mHost.step();
    }
}
