package com.fenvonia.ao.vault;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.app.AlertDialog;

import com.fenvonia.ao.AppHost;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.vault.VaultActivity;
import com.fenvonia.ao.ui.PinCodeActivity;
import com.fenvonia.ao.utils.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VaultDebugTest {
    private AppHost mHost;

    @Before
    public void setUp() {
        mHost = new AppHost(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        mHost.stop();
    }

    static void dump(View v, String ind) {
        String s = ind + v.getClass().getSimpleName() + (v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "")
                + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + (v.isShown() ? "" : " (hidden)");
        System.out.println(s);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    List<String> rows() {
        RecyclerView rv = mHost.top().findViewById(R.id.rv_vault_files);
        List<String> out = new ArrayList<>();
        if (rv == null) return out;
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.htv_list_item_file_name);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    View row(String name) {
        RecyclerView rv = mHost.top().findViewById(R.id.rv_vault_files);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.htv_list_item_file_name);
            if (t != null && t.getText().toString().equals(name)) return rv.getChildAt(i);
        }
        throw new AssertionError("no row " + name + " in " + rows());
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    void clickInDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = find(d.getWindow().getDecorView(), text);
        if (v == null) { dump(d.getWindow().getDecorView(), "D "); throw new AssertionError("no " + text); }
        v.performClick();
        mHost.runUntil(() -> false, 1500);
    }

    void step(String what) {
        mHost.runUntil(() -> false, 2000);
        System.out.println("STEP " + what + " -> " + rows() + " top=" + mHost.top().getClass().getSimpleName());
    }

    @Test
    public void debug() {
        mHost.login("demo", "alice", "Alice-pass1");
        mHost.runUntil(() -> mHost.top() instanceof PinCodeActivity, 20000);
        PrefsUtils.setPickedRelationshipId("101");
        PrefsUtils.setPickedRelationshipType("RELATIONSHIP_OTHER");
        mHost.launch(VaultActivity.class, new Intent());
        step("open");
        mHost.top().findViewById(R.id.tv_vault_section_sort).performClick();
        mHost.runUntil(() -> false, 500);
        clickInDialog("Name (Z to A)");
        step("sorted");
        shadowOf(mHost.top()).clickMenuItem(R.id.menu_item_vault_list_type);
        step("grid");
        shadowOf(mHost.top()).clickMenuItem(R.id.menu_item_vault_list_type);
        step("list");
        row("Contracts").performClick();
        step("in folder");
        dump(mHost.top().findViewById(R.id.vnv_vault_navigation), "NAV ");
        mHost.top().onBackPressed();
        step("back");
        // move welcome.txt into Contracts
        row("welcome.txt").findViewById(R.id.iv_list_item_file_action).performClick();
        mHost.runUntil(() -> false, 500);
        clickInDialog("Move");
        step("transfer open");
        dump(mHost.top().getWindow().getDecorView(), "TR ");
        View c = find(mHost.top().getWindow().getDecorView(), "Contracts");
        ((View) c.getParent()).performClick();
        c.performClick();
        step("transfer in Contracts");
        dump(mHost.top().getWindow().getDecorView(), "TR2 ");
        mHost.top().findViewById(R.id.btn_paste_destination_fragment).performClick();
        step("moved");
        // copy contract.pdf to Carol Client's vault
        row("Contracts").performClick();
        step("in Contracts");
        row("contract.pdf").findViewById(R.id.iv_list_item_file_action).performClick();
        mHost.runUntil(() -> false, 500);
        clickInDialog("Copy to another vault");
        step("copy other open");
        dump(mHost.top().getWindow().getDecorView(), "TR3 ");
        android.widget.ListView lv = mHost.top().findViewById(R.id.lv_transfer_relationships);
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (((TextView) lv.getChildAt(i)).getText().toString().equals("Carol Client")) lv.performItemClick(lv.getChildAt(i), i, 0);
        }
        step("copy other rel picked");
        dump(mHost.top().getWindow().getDecorView(), "TR4 ");
        mHost.top().findViewById(R.id.btn_paste_destination_fragment).performClick();
        step("copied");
        // save
        row("contract.pdf").findViewById(R.id.iv_list_item_file_action).performClick();
        mHost.runUntil(() -> false, 500);
        clickInDialog("Save to device folder");
        step("save open");
        dump(mHost.top().getWindow().getDecorView(), "SV ");
        mHost.top().findViewById(R.id.btn_save_file_here).performClick();
        step("saved");
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // share
        row("contract.pdf").findViewById(R.id.iv_list_item_file_action).performClick();
        mHost.runUntil(() -> false, 500);
        clickInDialog("Share");
        step("shared");
        System.out.println("EXT " + mHost.external);
        // info
        row("contract.pdf").findViewById(R.id.iv_list_item_file_action).performClick();
        mHost.runUntil(() -> false, 500);
        clickInDialog("Info");
        step("info");
        dump(mHost.top().getWindow().getDecorView(), "INF ");
        System.out.println("STORE " + mHost.server.store().list("vault"));
    }
}
