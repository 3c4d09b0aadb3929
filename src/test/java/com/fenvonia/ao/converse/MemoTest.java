/*
 * Walks the memo list of the user's own area end to end: it opens the list from a bottom tab,
 * creates two memos, renames one and deletes it. Each step is checked against the RecyclerView
 * rows and against the server's "memos" store. The store indexes follow from the counts: two
 * seeded memos plus Budget and Hiring give indexes 0 to 3, and one deletion leaves 3.
 */
package com.fenvonia.ao.converse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.memo.list.MemoListActivity;
import com.fenvonia.ao.ui.ActionActivity;

import org.junit.Test;

import java.util.Calendar;

/** Job 36: memos of my area: list, create, open, change, delete. */
public class MemoTest extends ConverseTestBase {

    @Test
    public void createChangeAndDeleteMemo() {
        Activity main = mHost.loginToMain();
        // The bottom tab at child 2 is the screen whose action 8 opens MemoListActivity.
        mHost.click(((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(2));
        mHost.step();
        action(main, 8);
        Activity list = screen(MemoListActivity.class);
        await(() -> find(list.findViewById(R.id.rv_memos), "Call Carol"), "memo of my area");
        // The seeded memo "Call Carol" is dated in 2023, so its row's date text ends in /2023.
        assertTrue(date(list, "Call Carol").endsWith("/2023"));

        for (String subject : new String[] {"Budget", "Hiring"}) {
            menu(R.id.menu_add_memo);
            Activity create = screen(ActionActivity.class);
            ((EditText) create.findViewById(R.id.et_memo_subject)).setText(subject);
            ((EditText) create.findViewById(R.id.et_memo_body)).setText("Check the Q2 numbers.");
            menu(R.id.menu_save_memo);
            await(() -> mHost.top() == list && findInList(list.findViewById(R.id.rv_memos), subject) != null, "new memo in the list");
        }
        // Budget lands at index 2 and Hiring at index 3; Hiring must be stored with relation id
        // 201.
        assertEquals("201", mHost.server.store().list("memos").get(3).path("RelationId").asText());
        // A memo created now is dated in the current year.
        assertTrue(date(list, "Hiring").endsWith("/" + Calendar.getInstance().get(Calendar.YEAR)));

        // While the list updates, a tap is refused with a message: the user taps again.
        Activity open = await(() -> {
            // Taps only while the list is on top, and retries until an ActionActivity is on top,
            // which is then returned.
            if (mHost.top() == list) tap(findInList(list.findViewById(R.id.rv_memos), "Budget"));
            return mHost.top() instanceof ActionActivity ? mHost.top() : null;
        }, "memo opened");
        await(() -> "Budget".equals(((EditText) open.findViewById(R.id.et_memo_subject)).getText().toString()), "memo opened");
        ((EditText) open.findViewById(R.id.et_memo_subject)).setText("Budget 2027");
        menu(R.id.menu_save_memo);
        await(() -> mHost.top() == list && findInList(list.findViewById(R.id.rv_memos), "Budget 2027") != null, "changed memo in the list");
        // The rename updates Budget in place at index 2 instead of adding a new memo.
        assertEquals("Budget 2027", mHost.server.store().list("memos").get(2).path("MsgSubject").asText());

        mHost.longClick(row(findInList(list.findViewById(R.id.rv_memos), "Budget 2027")));
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        await(() -> findInList(list.findViewById(R.id.rv_memos), "Budget") == null, "memo gone from the list");
        // 2 seeded plus 2 created minus 1 deleted leaves 3 memos.
        assertEquals(3, mHost.server.store().list("memos").size());
    }

    /**
     * Reads the text of the date view in the row that shows the given subject.
     */
    private String date(Activity list, String subject) {
        return ((TextView) row(findInList(list.findViewById(R.id.rv_memos), subject)).findViewById(R.id.htv_date)).getText().toString();
    }
}
