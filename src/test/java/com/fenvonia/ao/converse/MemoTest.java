package com.fenvonia.ao.converse;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.memo.list.MemoListActivity;
import com.fenvonia.ao.ui.ActionActivity;

import org.junit.Test;

/** Job 36: memos of my area: list, create, delete. */
public class MemoTest extends ConverseTestBase {

    @Test
    public void createAndDeleteMemo() {
        Activity main = mHost.loginToMain();
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(2).performClick();
        mHost.step();
        action(main, 8);
        Activity list = screen(MemoListActivity.class);
        await(() -> find(list.findViewById(R.id.rv_memos), "Call Carol"), "memo of my area");

        menu(R.id.menu_add_memo);
        Activity create = screen(ActionActivity.class);
        ((EditText) create.findViewById(R.id.et_memo_subject)).setText("Budget");
        ((EditText) create.findViewById(R.id.et_memo_body)).setText("Check the Q2 numbers.");
        menu(R.id.menu_save_memo);
        await(() -> find(list.findViewById(R.id.rv_memos), "Budget"), "new memo in the list");
        assertEquals("201", mHost.server.store().list("memos").get(2).path("RelationId").asText());

        row(find(list.findViewById(R.id.rv_memos), "Budget")).performLongClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        await(() -> find(list.findViewById(R.id.rv_memos), "Budget") == null, "memo gone from the list");
        assertEquals(2, mHost.server.store().list("memos").size());
    }
}
