/*
 * Drives the message tab of the main screen under Robolectric against the AppTestBase test server,
 * logged in as a student account. The @Before step opens the tab and waits until the list adapter
 * holds three items, so every test starts from that loaded list. Row views are read through item,
 * and the server's stored status of a message through status. Each test taps rows, the edit toggle
 * or the bottom bar, then waits until both the views and the server state show the expected
 * result.
 */
package com.gallazo.lance;

import static com.gallazo.lance.ScheduleTest.tap;
import static com.gallazo.lance.ScheduleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.gallazo.lance.ui.MainUI;
import com.gallazo.lance.ui.MessageDetailUI;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MessageTest extends AppTestBase {
    private MainUI main;
    /**
     * Assigned inside the wait condition in openMessages, because the view may not exist until the
     * tab's content is attached.
     */
    private RecyclerView list;

    @Before
    public void openMessages() throws Exception {
        login("2017010101");
        main = start(MainUI.class, null);
        tap(main.findViewById(R.id.rb_message));
        // Waiting for a count of 3 means the first load has finished before any test reads rows.
        waitUntil(() -> (list = main.findViewById(R.id.recycler_message)) != null && list.getAdapter().getItemCount() == 3);
    }

    /**
     * Uses getChildAt, so i counts rows currently laid out as children, not adapter positions.
     */
    private View item(int i, int id) {
        return list.getChildAt(i).findViewById(id);
    }

    /**
     * Scans the server's messages array for the entry with this id and returns its status string,
     * or null when no entry has that id.
     */
    private String status(int id) throws Exception {
        JSONArray messages = server.state().getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) if (messages.getJSONObject(i).getInt("id") == id) return messages.getJSONObject(i).getString("status");
        return null;
    }

    /**
     * Starts the detail screen from the intent that the row tap queued on the main screen.
     */
    private MessageDetailUI open(int i) throws Exception {
        tap(item(i, R.id.ll_message_root));
        return start(MessageDetailUI.class, nextStarted(main));
    }

    /** Leaves or enters edit mode; taps on 编辑 within 1 s of the last are ignored. */
    private void edit() throws Exception {
        // Sleeping just past the one-second window keeps the tap from being dropped; it uses real
        // time, so each call costs about a second.
        Thread.sleep(1001);
        tap(main.findViewById(R.id.tv_top_edit));
    }

    @Test
    public void listAndReadMessages() throws Exception {
        assertEquals(View.VISIBLE, item(0, R.id.view_message_point).getVisibility());
        assertEquals(View.GONE, item(1, R.id.view_message_point).getVisibility());
        // Binding one holder to position 0 and then to position 2 checks that the second binding
        // leaves no image drawable behind.
        RecyclerView.ViewHolder recycled = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(recycled, 0);
        list.getAdapter().bindViewHolder(recycled, 2);
        assertNull(((ImageView) recycled.itemView.findViewById(R.id.iv_message_img)).getDrawable());
        MessageDetailUI homework = open(0);
        // Opening the first row leads the server to record message id 1 as read; the detail fields
        // load asynchronously, hence the waits.
        waitUntil(() -> "read".equals(status(1)));
        waitUntil(() -> text(homework, R.id.tv_detail_teacher).equals("张伟"));
        assertEquals("【高等数学】作业通知", text(homework, R.id.tv_detail_title));
        assertEquals("完成习题3.1第1至5题", text(homework, R.id.tv_detail_content));
        assertNotNull(((ImageView) homework.findViewById(R.id.iv_detail)).getDrawable());
        MessageDetailUI report = open(2);
        assertEquals("举报通知", text(report, R.id.tv_detail_title));
        assertEquals("您在一楼自习室的座位被举报占座，请尽快回到座位", text(report, R.id.tv_detail_content));
    }

    @Test
    public void editModeSelectAllReadDelete() throws Exception {
        // No sleep is needed here, because no earlier edit tap falls inside the one-second window.
        tap(main.findViewById(R.id.tv_top_edit));
        assertEquals(View.GONE, main.findViewById(R.id.rg_menu).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_bottom).getVisibility());
        tap(main.findViewById(R.id.message_selectall));
        tap(main.findViewById(R.id.message_readed));
        waitUntil(() -> ((CheckBox) item(2, R.id.check_message)).isChecked() && item(0, R.id.view_message_point).getVisibility() == View.GONE
                && item(2, R.id.view_message_point).getVisibility() == View.GONE);
        // Leaves and then re-enters edit mode before select-all is tried again.
        edit();
        edit();
        tap(main.findViewById(R.id.message_selectall));
        waitUntil(() -> ((CheckBox) item(2, R.id.check_message)).isChecked());
        // A second select-all tap turns the check marks off again.
        tap(main.findViewById(R.id.message_selectall));
        waitUntil(() -> !((CheckBox) item(2, R.id.check_message)).isChecked());
        // Only the middle row is checked, so the delete marks message id 2 while message id 3
        // keeps its unread status.
        tap(item(1, R.id.check_message));
        tap(main.findViewById(R.id.message_delete));
        waitUntil(() -> "delete".equals(status(2)) && list.getChildCount() == 2);
        assertEquals("unread", status(3));
        tap(item(1, R.id.check_message));
        // With the server stopped, the next delete fails: the network error toast appears and both
        // remaining rows stay in the adapter.
        server.stop();
        tap(main.findViewById(R.id.message_delete));
        waitUntil(() -> "网络异常，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
