package com.fenvonia.ao.converse;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvonia.ao.AppHost;
import com.fenvonia.ao.R;
import com.fenvonia.ao.ui.main.MainTestBase;
import com.pubnub.api.PubNub;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The steps the chat, mail, memo and meeting tests share: from the start to a relationship's dashboard, taps, waits. */
public abstract class ConverseTestBase extends MainTestBase {

    /** What bob's PubNub client heard. */
    protected final List<String> mHeard = new CopyOnWriteArrayList<>();

    /** Bob as a PubNub client of the stand-in's relay, listening on channel. */
    protected PubNub bob(String channel) {
        PubNub bob = mHost.pubnubClient("bob", mHeard);
        bob.subscribe().channels(Collections.singletonList(channel)).execute();
        return bob;
    }

    /** Waits until the stand-in's relay has uuid subscribed to channel (asked through client). */
    protected void awaitListening(PubNub client, String channel, String uuid) {
        await(() -> AppHost.present(client, channel, uuid), uuid + " listening on " + channel);
    }

    /** Logs in as another user of company demo and goes on to the main screen. */
    protected Activity loginAs(String user, String password, String pin) {
        mHost.login("demo", user, password);
        screen(com.fenvonia.ao.ui.PinCodeActivity.class);
        mHost.enterPin(pin);
        return screen(com.fenvonia.ao.ui.MainActivity.class);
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

    /** The id of the newest file of that name on the stand-in server. */
    protected String fileId(String name) {
        String id = null;
        for (JsonNode f : mHost.server.store().list("vault")) {
            if (name.equals(f.path("Name").asText())) id = f.path("Id").asText();
        }
        return id;
    }

    /** Waits until the relationship's dashboard is back on top and lists an event that shows text. */
    protected void awaitListed(Activity dashboard, String text) {
        await(() -> mHost.top() == dashboard && findInList(dashboard.findViewById(R.id.fedrv_contact_actions_last_events), text) != null,
                text + " on the dashboard");
    }

    /** The data of the email with that subject on the stand-in server. */
    protected JsonNode sent(String subject) {
        for (JsonNode h : mHost.server.store().list("history")) {
            if (subject.equals(h.path("ItemData").path("MsgSubject").asText())) return h.path("ItemData");
        }
        return null;
    }

    /** The list row (a RecyclerView's or ListView's child) that holds view. */
    protected static View row(View view) {
        View v = view;
        while (!(v.getParent() instanceof RecyclerView || v.getParent() instanceof AbsListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the view of that id in the dialog (or bottom sheet) on show. */
    protected void dialogView(int id) {
        mHost.click(this.<View>await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog().findViewById(id) : null, "dialog item " + id));
        mHost.step();
    }

    /** Clicks a view a screen's fragment keeps in field (a toolbar action view, say). */
    protected void tapField(Activity activity, String field) {
        try {
            Object fragment = ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);
            Field f = fragment.getClass().getDeclaredField(field);
            f.setAccessible(true);
            tap((View) f.get(fragment));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

}
