/*
 * Checks the student's profile tab and the screens it opens: study time, attendance records,
 * points and feedback. The @Before step logs in as one student account. Most screens are started
 * directly with start from AppTestBase. Each test waits for asynchronous loads to finish before
 * reading views, and some then check the test server's recorded state.
 */
package com.gallazo.lance;

import static com.gallazo.lance.ScheduleTest.click;
import static com.gallazo.lance.ScheduleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallazo.lance.ui.FeedBackUI;
import com.gallazo.lance.ui.MainUI;
import com.gallazo.lance.ui.MyIntegralUI;
import com.gallazo.lance.ui.MyLearningStateUI;
import com.gallazo.lance.ui.StudyTimeUI;
import com.gallazo.lance.ui.TruantStatisUI;
import com.gallazo.lance.utils.PreferenceUtil;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SelfTest extends AppTestBase {

    @Before
    public void student() throws Exception {
        login("2017010101");
    }

    /**
     * Returns the class name of the activity that the click queued; if no start was queued, this
     * throws a NullPointerException.
     */
    private static String opened(Activity a, int id) {
        click(a, id);
        return nextStarted(a).getComponent().getClassName();
    }

    private static String rowText(ViewGroup rows, int i, int id) {
        return text(rows.getChildAt(i), id);
    }

    @Test
    public void profileAndItsScreens() throws Exception {
        MainUI main = start(MainUI.class, null);
        click(main, R.id.rb_self);
        // The profile view is read from the fragment registered under the tag "self".
        View self = main.getSupportFragmentManager().findFragmentByTag("self").getView();
        assertEquals("李明", text(self, R.id.tv_name));
        assertEquals("信息工程学院", text(self, R.id.tv_college));
        assertEquals("计算机1701【2017010101】", text(self, R.id.tv_major_number));
        // getCreatedFromResId compares the drawable's source resource, not its pixels.
        assertEquals(R.drawable.personal_student_nan, shadowOf(((ImageView) self.findViewById(R.id.iv_sex)).getDrawable()).getCreatedFromResId());
        assertEquals(StudyTimeUI.class.getName(), opened(main, R.id.ll_tsgxx));
        assertEquals(MyLearningStateUI.class.getName(), opened(main, R.id.ll_skxx));
        assertEquals(MyIntegralUI.class.getName(), opened(main, R.id.ll_wdjf));
        assertEquals(FeedBackUI.class.getName(), opened(main, R.id.ll_yjfk));
    }

    @Test
    public void studyTimeSchoolAndNationwideCharts() throws Exception {
        StudyTimeUI ui = start(StudyTimeUI.class, null);
        ViewGroup rows = ui.findViewById(R.id.ll_root);
        waitUntil(() -> text(ui, R.id.tv_time_total).equals("14.1h"));
        assertEquals("00:00", text(ui, R.id.tv_time_current1));
        // The default list holds four rows, with the logged-in student first.
        assertEquals(4, rows.getChildCount());
        assertEquals("李明", rowText(rows, 0, R.id.tv_name));
        assertEquals("14.1h", rowText(rows, 0, R.id.tv_time));
        // Clicking rb1 and then rb2 inside the condition repeats the switch on every retry, until
        // the rb2 list has loaded its five rows.
        waitUntil(() -> {
            click(ui, R.id.rb1);
            click(ui, R.id.rb2);
            return rows.getChildCount() == 5;
        });
        assertEquals("孙悦", rowText(rows, 1, R.id.tv_name));
        assertEquals("晨光学院", rowText(rows, 1, R.id.tv_school));
    }

    /**
     * Starts the state screen, clicks the given row, waits until that click has queued a start,
     * then opens the records screen from that intent.
     */
    private TruantStatisUI records(int row) throws Exception {
        MyLearningStateUI ui = start(MyLearningStateUI.class, null);
        click(ui, row);
        waitUntil(() -> shadowOf(ui).peekNextStartedActivity() != null);
        return start(TruantStatisUI.class, nextStarted(ui));
    }

    @Test
    public void attendanceRecordsByMonthOrEmpty() throws Exception {
        TruantStatisUI absent = records(R.id.rl_kktj);
        ViewGroup rows = absent.findViewById(R.id.ll_root);
        assertEquals("旷课统计", text(absent, R.id.tv_top_title));
        assertEquals(3, rows.getChildCount());
        assertEquals("高等数学 旷课", rowText(rows, 0, R.id.tv_lesson_state));
        assertEquals("大学英语 旷课", rowText(rows, 2, R.id.tv_lesson_state));
        // The week label of a row begins with 第.
        assertTrue(rowText(rows, 2, R.id.tv_howweek_week_date).startsWith("第"));
        // This account has no late records, so the empty view and its text are shown instead of
        // rows.
        login("2017010201");
        TruantStatisUI late = records(R.id.rl_cdtj);
        assertEquals(View.VISIBLE, late.findViewById(R.id.ll_nothing).getVisibility());
        assertEquals("迟到统计列表为空", text(late, R.id.tv_nothing));
        // Replaces the stored session id with one the server does not accept. The next request
        // then reports an expired login, and no screen opens.
        PreferenceUtil.putString(RuntimeEnvironment.getApplication(), "sessionid", "JSESSIONID=00000000000000000000000000000000");
        MyLearningStateUI expired = start(MyLearningStateUI.class, null);
        click(expired, R.id.rl_qjtj);
        waitUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted(expired));
    }

    @Test
    public void pointsAndMonthlyLogs() throws Exception {
        MyIntegralUI ui = start(MyIntegralUI.class, null);
        waitUntil(() -> text(ui, R.id.tv_integral).equals("5"));
        assertEquals("昨日获得：3", text(ui, R.id.tv_yesterday));
        assertEquals("累计已获得：8", text(ui, R.id.tv_total));
        ExpandableListView list = ui.findViewById(R.id.listview);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // last is the index of the final group; the loop sums the children over all groups.
        int last = adapter.getGroupCount() - 1, children = 0;
        for (int g = 0; g <= last; g++) children += adapter.getChildrenCount(g);
        assertEquals(4, children);
        // The final group is labelled with the year and month of the date 40 days back; %02d pads
        // the month, so 3 becomes 03.
        LocalDate month = LocalDate.now().minusDays(40);
        // Passing null as convertView makes the adapter inflate a fresh group view.
        View group = adapter.getGroupView(last, true, null, list);
        assertEquals(String.format("%d年%02d月", month.getYear(), month.getMonthValue()), ((TextView) group.findViewById(R.id.tv_month)).getText().toString());
        View child = adapter.getChildView(last, 0, true, null, list);
        assertEquals("积分兑换 -3", ((TextView) child.findViewById(R.id.tv_remark)).getText().toString());
    }

    @Test
    public void feedbackOnlyWithText() throws Exception {
        FeedBackUI ui = start(FeedBackUI.class, null);
        TextView content = ui.findViewById(R.id.et_content);
        View submit = ui.findViewById(R.id.btn_submit);
        // The submit button follows the text: it is disabled while the text is empty and enabled
        // once there is text.
        assertFalse(submit.isEnabled());
        content.setText("座位图希望更清楚");
        assertTrue(submit.isEnabled());
        content.setText("");
        assertFalse(submit.isEnabled());
        content.setText("座位图希望更清楚");
        click(ui, R.id.btn_submit);
        waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ui.isFinishing());
        // The first feedback entry on the server holds the submitted text.
        assertEquals("座位图希望更清楚", server.state().getJSONArray("feedback").getJSONObject(0).getString("content"));
    }
}
