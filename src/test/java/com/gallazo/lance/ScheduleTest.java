/*
 * Exercises the student's schedule, sign-in and sign-out flows and the teacher contact screen
 * under Robolectric, with a faked last-known location. The static helpers at, tap, text and click
 * are also used by other test classes through static imports. at must run before a screen opens,
 * because it grants the location permissions, sets the network-provider fix and logs in. Tests
 * reach ScheduleTableUI through the main screen, pick a lesson row by name and section range, and
 * open its detail screen. They then check both the state shown on screen and the sign records in
 * the test server's state.
 */
package com.gallazo.lance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallazo.lance.listener.OnClickEvent;
import com.gallazo.lance.ui.EditWxUI;
import com.gallazo.lance.ui.MainUI;
import com.gallazo.lance.ui.ScheduleTableUI;
import com.gallazo.lance.ui.SigninDetailStudentUI;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ScheduleTest extends AppTestBase {

    /** Grants location and puts the device at the given spot, then logs in. */
    static void at(double lat, double lng, String user) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both fine and coarse location are granted, so a permission check for either one passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // Only the network provider gets a fix; it is stamped with the current time.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
        login(user);
    }

    static void click(Activity a, int id) {
        tap(a.findViewById(id));
    }

    /** Clicks and lets a frame pass (ButterKnife and OnClickEvent drop quick repeats). */
    static void tap(View v) {
        // Resetting lastTime lets every tap past the OnClickEvent repeat filter. idleFor then
        // advances the main looper clock by 100 ms and runs the work posted in that time.
        OnClickEvent.lastTime = 0;
        v.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Searches from the window's decor view, so any view in the activity's window can be read.
     */
    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * The view must exist and be a TextView; otherwise the call throws a NullPointerException or a
     * ClassCastException.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Returns the main screen so the caller can read the intent that the click queued on it.
     */
    private static Activity main(int button) throws Exception {
        MainUI main = start(MainUI.class, null);
        click(main, button);
        return main;
    }

    private static ScheduleTableUI schedule() throws Exception {
        Activity main = main(R.id.tv_signin);
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda keep the intent it found; the wait retries until the
        // main screen has queued an activity start.
        waitUntil(() -> (next[0] = nextStarted(main)) != null);
        assertEquals(ScheduleTableUI.class.getName(), next[0].getComponent().getClassName());
        return start(ScheduleTableUI.class, next[0]);
    }

    /** Today's lesson rows of the schedule, by name and sections: the row view. */
    private static View row(Activity a, String name, String sections) {
        // Walks every view under the pager and matches lesson rows by name and by the section
        // label. For example, sections "5-6" must show as 节数：5-6节.
        for (View v : all(a.findViewById(R.id.viewpager), new ArrayList<>())) {
            if (v.getId() == R.id.schedule_root && text(v, R.id.schedule_curriculum).equals(name)
                    && text(v, R.id.schedule_lessons).equals("节数：" + sections + "节")) return v;
        }
        // Fails the test with the name and sections that were looked for.
        throw new AssertionError("no row " + name + " " + sections);
    }

    /**
     * Depth-first pre-order walk: each parent is added before its children, all into the same out
     * list, which is returned.
     */
    private static List<View> all(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static String state(View row) {
        return text(row, R.id.schedule_signin);
    }

    /**
     * The student count ending in 人 marks the detail data as loaded.
     */
    private SigninDetailStudentUI detail(Activity schedule, String name, String sections) throws Exception {
        tap(row(schedule, name, sections));
        SigninDetailStudentUI d = start(SigninDetailStudentUI.class, nextStarted(schedule));
        waitUntil(() -> text(d, R.id.tv_student_size).endsWith("人"));
        return d;
    }

    /** The sign result dialog, once shown: its decor view. */
    private static View dialog() throws Exception {
        // Waits for both the dialog and its tv_hint, so the dialog's custom content is inflated
        // before it is read.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_hint) != null);
        return ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
    }

    /**
     * True when any sign entry for this lesson with userId 1 has the given key, such as signIn or
     * signOut.
     */
    private boolean signed(int lesson, String key) throws Exception {
        JSONArray signs = server.state().getJSONArray("signs");
        for (int i = 0; i < signs.length(); i++) {
            JSONObject s = signs.getJSONObject(i);
            if (s.getInt("lessonId") == lesson && s.getInt("userId") == 1 && s.has(key)) return true;
        }
        return false;
    }

    @Test
    public void signInToLessonFromSchedule() throws Exception {
        // These coordinates pass the range check for this lesson; the refusal test uses
        // coordinates that fail it.
        at(35.0264, 111.0069, "2017010101");
        ScheduleTableUI schedule = schedule();
        SigninDetailStudentUI d = detail(schedule, "高等数学", "5-6");
        assertEquals("高等数学", text(d, R.id.tv_curriculum));
        assertEquals("张伟", text(d, R.id.tv_teacher));
        assertEquals("4人", text(d, R.id.tv_student_size));
        click(d, R.id.btn_sign);
        assertEquals("签到成功", text(dialog(), R.id.tv_hint));
        assertTrue(signed(3, "signIn"));
        // schedule() opens a fresh schedule screen, so the row shows the state loaded after
        // signing.
        assertEquals("已签到", state(row(schedule(), "高等数学", "5-6")));
    }

    @Test
    public void lessonStatesOfToday() throws Exception {
        at(35.0264, 111.0069, "2017010101");
        ScheduleTableUI schedule = schedule();
        ViewPager days = schedule.findViewById(R.id.viewpager);
        // Seven pages, one per weekday. getValue runs from 1 for Monday to 7 for Sunday, so on a
        // Wednesday the current page is 3 - 1 = 2.
        assertEquals(7, days.getAdapter().getCount());
        assertEquals(LocalDate.now().getDayOfWeek().getValue() - 1, days.getCurrentItem());
        assertEquals("已完成", state(row(schedule, "高等数学", "1-2")));
        assertEquals("去签退", state(row(schedule, "数据结构", "3-4")));
        assertEquals("去签到", state(row(schedule, "高等数学", "5-6")));
        assertEquals("未开始", state(row(schedule, "大学英语", "7-8")));
        // Each login is followed by a freshly opened schedule, so the same first lesson shows the
        // other account's state.
        login("2017010201");
        assertEquals("未签退", state(row(schedule(), "高等数学", "1-2")));
        login("2017010102");
        assertEquals("未签到", state(row(schedule(), "高等数学", "1-2")));
    }

    @Test
    public void signInRefusedOutsideWindowOrTooFar() throws Exception {
        at(35.1, 111.1, "2017010101");
        ScheduleTableUI schedule = schedule();
        SigninDetailStudentUI d = detail(schedule, "大学英语", "7-8");
        click(d, R.id.btn_sign);
        // This toast is checked right after the click, without waiting.
        assertEquals("还未到签到或签退时间", ShadowToast.getTextOfLatestToast());
        d = detail(schedule, "高等数学", "5-6");
        click(d, R.id.btn_sign);
        View dialog = dialog();
        assertEquals("签到失败", text(dialog, R.id.tv_hint));
        assertTrue(text(dialog, R.id.tv_message).startsWith("不在签到范围内"));
        // A refused sign-in leaves no signIn record.
        assertFalse(signed(3, "signIn"));
    }

    @Test
    public void signOutFromMainTab() throws Exception {
        at(35.0264, 111.0069, "2017010101");
        // setup() on a held controller lets the test drive the lifecycle to destroy afterwards.
        ActivityController<MainUI> main = Robolectric.buildActivity(MainUI.class).setup();
        click(main.get(), R.id.tv_signout);
        assertEquals("签退成功", text(dialog(), R.id.tv_hint));
        assertTrue(signed(2, "signOut"));
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // A location update listener is registered while the screen is alive, and destroying the
        // screen removes it.
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        main.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        login("2017010201");
        main(R.id.tv_signout);
        // The refusal toast for the second account arrives asynchronously, so it is waited for.
        waitUntil(() -> "还未到签退时间".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void teacherContactReadByStudentEditedByTeacher() throws Exception {
        at(35.0264, 111.0069, "2017010101");
        SigninDetailStudentUI d = detail(schedule(), "高等数学", "5-6");
        click(d, R.id.tv_teacher);
        // The same intent is reused to open the contact screen as both the student and the
        // teacher.
        Intent wx = nextStarted(d);
        EditWxUI student = start(EditWxUI.class, wx);
        waitUntil(() -> text(student, R.id.tv_tel).equals("13900000005"));
        assertEquals("张伟", text(student, R.id.tv_name));
        assertEquals("zhangwei_t", text(student, R.id.et_wx));
        assertFalse(student.findViewById(R.id.et_wx).isEnabled());
        assertEquals(View.GONE, student.findViewById(R.id.btn_save).getVisibility());
        // Logged in as the teacher, the same screen is editable and shows a save button.
        login("t1001");
        EditWxUI teacher = start(EditWxUI.class, wx);
        waitUntil(() -> text(teacher, R.id.et_wx).equals("zhangwei_t"));
        // Saving an unchanged value is refused, and a value of only a space counts as empty.
        click(teacher, R.id.btn_save);
        assertEquals("请修改后再保存", ShadowToast.getTextOfLatestToast());
        ((TextView) teacher.findViewById(R.id.et_wx)).setText(" ");
        click(teacher, R.id.btn_save);
        assertEquals("微信号不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) teacher.findViewById(R.id.et_wx)).setText("zw_2026");
        click(teacher, R.id.btn_save);
        waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful save finishes the screen.
        assertTrue(teacher.isFinishing());
        // The users entry at index 4 holds the new wxUsername.
        assertEquals("zw_2026", server.state().getJSONArray("users").getJSONObject(4).getString("wxUsername"));
    }
}
