/*
 * Drives the teacher's main screen and the screens it opens under Robolectric; the @Before step
 * logs in as a teacher account. Navigation goes through follow, which reads the intent a tap
 * queued, checks its target class and starts it. find locates a tappable view by its visible text,
 * while choose and mark handle picker screens and popup menus. This class's own tap and text
 * differ from ScheduleTest's: tap idles the main looper until no ready work is left instead of
 * advancing the clock 100 ms, and text accepts either an Activity or a View. Tests check both the
 * screens and the test server's state.
 */
package com.gallazo.lance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallazo.lance.adapter.StudentRecylerViewAdapter;
import com.gallazo.lance.bean.StudentBean;
import com.gallazo.lance.listener.OnClickEvent;
import com.gallazo.lance.ui.ChoiceLessonUI;
import com.gallazo.lance.ui.ChoiceMajorUI;
import com.gallazo.lance.ui.ClassMateDetailUI;
import com.gallazo.lance.ui.ClassMateUI;
import com.gallazo.lance.ui.ClassMateWdkUI;
import com.gallazo.lance.ui.MyLibraryStateUI;
import com.gallazo.lance.ui.PushHomeworkUI;
import com.gallazo.lance.ui.ScheduleTableUI;
import com.gallazo.lance.ui.SigninDetailTeacherUI;
import com.gallazo.lance.ui.StudyTimeUI;
import com.gallazo.lance.ui.TeacherMainUI;
import com.gallazo.lance.ui.TruantListUI;
import com.gallazo.lance.ui.UI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TeacherTest extends AppTestBase {
    private TeacherMainUI main;

    @Before
    public void teacher() throws Exception {
        login("t1001");
        main = start(TeacherMainUI.class, null);
    }

    @Test
    public void lessonAttendance() throws Exception {
        tap(main.findViewById(R.id.tv_qdqk));
        // The schedule start follows asynchronous work, so the queued start is waited for before
        // it is followed.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity table = follow(main, ScheduleTableUI.class);
        tap(find(table, "高等数学"));
        Activity detail = follow(table, SigninDetailTeacherUI.class);
        // Both counts load asynchronously; the wait ends only once both have arrived.
        waitUntil(() -> text(detail, R.id.tv_wdktx).equals("2人") && text(detail, R.id.tv_student_size).equals("4人"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_icon3).getVisibility());

        // The detail screen stays alive, so later taps on it still work after the class list is
        // opened from it.
        tap(detail.findViewById(R.id.ll_kttx));
        Activity mates = follow(detail, ClassMateUI.class);
        tap(find(mates, "李明"));
        Activity mate = follow(mates, ClassMateDetailUI.class);
        assertEquals("2017010101-计算机1701", text(mate, R.id.tv_number_major));
        assertEquals("星河大学", text(mate, R.id.tv_un));

        tap(detail.findViewById(R.id.tv_wdktx));
        Intent request = nextStarted(detail);
        // Submitting without choosing any result finishes this screen with a hint toast, so a
        // second instance is then started from the same request.
        Activity unmarked = start(ClassMateWdkUI.class, request);
        tap(unmarked.findViewById(R.id.btn_submit));
        waitUntil(unmarked::isFinishing);
        assertEquals("提示：请先选择考勤结果", ShadowToast.getTextOfLatestToast());
        Activity wdk = start(ClassMateWdkUI.class, request);
        RecyclerView list = wdk.findViewById(R.id.rv_classmatelist);
        assertEquals(2, list.getChildCount());
        mark(list.getChildAt(0), R.id.tv_absenteeism, "旷课");
        mark(list.getChildAt(1), R.id.tv_normal, "正常");
        // The second row is marked twice, and the later choice is the one that counts: the server
        // records leave for userId 4.
        mark(list.getChildAt(1), R.id.tv_leave, "请假");
        tap(wdk.findViewById(R.id.btn_submit));
        waitUntil(wdk::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        String records = server.state().getJSONArray("records").toString();
        // The check matches the JSON text exactly, so it depends on the key order of the server's
        // records.
        assertTrue(records.contains("{\"lessonId\":1,\"userId\":2,\"type\":\"absenteeis\"}"));
        assertTrue(records.contains("{\"lessonId\":1,\"userId\":4,\"type\":\"leave\"}"));
        // Feeding RESULT_OK back to the detail screen makes it reload, and the unmarked count
        // drops to 0人.
        shadowOf(detail).receiveResult(request, Activity.RESULT_OK, null);
        waitUntil(() -> text(detail, R.id.tv_wdktx).equals("0人"));
    }

    @Test
    public void absenceList() throws Exception {
        tap(main.findViewById(R.id.tv_kkmd));
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity lesson = follow(main, ChoiceLessonUI.class);
        tap(find(lesson, "高等数学"));
        Activity major = follow(lesson, ChoiceMajorUI.class);
        tap(find(major, "计算机1701"));
        waitUntil(() -> shadowOf(major).peekNextStartedActivity() != null);
        Activity truants = follow(major, TruantListUI.class);
        assertEquals("旷课名单", text(truants, R.id.tv_top_title));
        RecyclerView list = truants.findViewById(R.id.rv_truantlist);
        assertEquals(2, list.getChildCount());
        assertEquals("李明", text(list.getChildAt(0), R.id.tv_name));
        assertEquals("1次", text(list.getChildAt(1), R.id.tv_times));
    }

    @Test
    public void pushHomework() throws Exception {
        tap(main.findViewById(R.id.tv_bzzy));
        PushHomeworkUI push = follow(main, PushHomeworkUI.class);
        // Submitting before a subject is chosen is refused.
        tap(push.findViewById(R.id.btn_submit));
        assertEquals("请先选择科目", ShadowToast.getTextOfLatestToast());
        // The class picker is refused too, until a subject has been chosen.
        tap(push.findViewById(R.id.tv_choice_major));
        assertEquals("请先选择科目", ShadowToast.getTextOfLatestToast());
        choose(push, R.id.tv_choice_lesson, "高等数学");
        assertEquals("高等数学", text(push, R.id.tv_choice_lesson));
        tap(push.findViewById(R.id.btn_submit));
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        choose(push, R.id.tv_choice_major, "计算机1701");
        tap(push.findViewById(R.id.btn_submit));
        assertEquals("请填写作业内容", ShadowToast.getTextOfLatestToast());
        ((EditText) push.findViewById(R.id.et_content)).setText("预习第四章");
        // Saves the proxy port, then sets https.proxyPort to a port freed by closing a
        // ServerSocket. The network error toast that follows shows the submit fails.
        String proxyPort = System.getProperty("https.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        tap(push.findViewById(R.id.btn_submit));
        waitUntil(() -> "网络异常，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the form stays visible.
        assertEquals(View.VISIBLE, push.findViewById(R.id.ll_push).getVisibility());
        System.setProperty("https.proxyPort", proxyPort);

        tap(push.findViewById(R.id.iv_pic));
        Intent gallery = nextStarted(push);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 PNG is encoded in memory and registered under a content Uri, so the content
        // resolver returns it when the screen reads the picked image.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/1");
        shadowOf(push.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(push).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));

        tap(push.findViewById(R.id.btn_submit));
        waitUntil(() -> push.findViewById(R.id.ll_success).getVisibility() == View.VISIBLE);
        assertEquals("计算机1701", text(push, R.id.tv_success_major));
        JSONObject state = server.state();
        JSONArray homework = state.getJSONArray("homework");
        JSONObject last = homework.getJSONObject(homework.length() - 1);
        assertEquals("预习第四章", last.getString("content"));
        assertEquals(1, last.getInt("classId"));
        assertEquals(1, last.getJSONArray("attachmentList").length());
        // Besides the new homework entry, the server's messages now number six, including one for
        // userId 2 whose businessId begins with the new homework id.
        assertEquals(6, state.getJSONArray("messages").length());
        assertTrue(state.getJSONArray("messages").toString().contains("\"userId\":2,\"businessId\":\"" + last.getInt("id")));
    }

    @Test
    public void recycledStudentRowAndBeanWithFace() throws Exception {
        StudentBean plain = new StudentBean("李明", true, "2017010101", "计算机1701", 0);
        StudentBean counted = new StudentBean("王芳", false, "2017010102", "计算机1701", 2);
        plain.bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // writeObject throws if any field can't be serialized, so reaching the next line shows the
        // bean serializes with a bitmap set.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(plain);
        RecyclerView.Adapter adapter = new StudentRecylerViewAdapter(main, Arrays.asList(plain, counted), false);
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(main), 0);
        adapter.bindViewHolder(row, 0);
        // The same holder is bound to position 0 and then to position 1; tapping the recycled row
        // then starts no activity.
        adapter.bindViewHolder(row, 1);
        tap(row.itemView.findViewById(R.id.ll_root));
        assertNull(nextStarted(main));
    }

    @Test
    public void unopenedAndRefresh() throws Exception {
        tap(main.findViewById(R.id.tv_xskc));
        assertEquals("该功能尚未开放，敬请期待", ShadowToast.getTextOfLatestToast());
        pull(main.findViewById(R.id.swipe_refresh));
        assertEquals("正在刷新", ShadowToast.getTextOfLatestToast());
        // A second pull right after the first is refused with a wait-and-retry toast.
        pull(main.findViewById(R.id.swipe_refresh));
        assertEquals("请稍后再进行刷新", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void libraryStateAndBlankScreen() {
        Activity state = start(MyLibraryStateUI.class, null);
        tap(state.findViewById(R.id.rl_xxsj));
        assertEquals(StudyTimeUI.class.getName(), nextStarted(state).getComponent().getClassName());
        tap(state.findViewById(R.id.rl_wgtj));
        assertEquals("图书馆违规统计", ShadowToast.getTextOfLatestToast());
        // Started bare, the base UI shows an empty title, and its back control finishes it.
        Activity blank = start(UI.class, null);
        assertEquals("", text(blank, R.id.tv_top_title));
        tap(blank.findViewById(R.id.rl_top_re));
        assertTrue(blank.isFinishing());
    }

    /**
     * Taps a picker button, starts the picker named in the queued intent, taps the item once it
     * appears, then returns the picker's result intent to the push screen as RESULT_OK.
     */
    private void choose(Activity push, int button, String item) throws Exception {
        tap(push.findViewById(button));
        Intent request = nextStarted(push);
        // The picker class is known only from the intent; asSubclass throws a ClassCastException
        // if it is not an Activity.
        Activity choice = start(Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class), request);
        waitUntil(() -> find(choice, item) != null);
        tap(find(choice, item));
        shadowOf(push).receiveResult(request, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
    }

    private static void mark(View row, int choice, String text) {
        tap(row.findViewById(R.id.tv_operate));
        // The choice is read from the most recent popup window of the application.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice));
        assertEquals(text, text(row, R.id.tv_operate));
    }

    /** Pulls the list down; Robolectric does not draw, so the spinner's end of animation is called as a frame would. */
    private static void pull(View swipe) throws Exception {
        long t = SystemClock.uptimeMillis();
        // All four events share x 100 and the same time: down at y 10, moves to 60 and 900, then
        // up at 900.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}})
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        // A second of looper time lets the refresh and its toast run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The hidden View.onAnimationEnd is invoked by reflection on each child whose class is
        // named CircleImageView.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < ((ViewGroup) swipe).getChildCount(); i++)
            if (((ViewGroup) swipe).getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) end.invoke(((ViewGroup) swipe).getChildAt(i));
    }

    /**
     * Throws a NullPointerException if no start was queued, or fails the assertion if the target
     * class differs.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> clazz) {
        Intent next = nextStarted(from);
        assertEquals(clazz.getName(), next.getComponent().getClassName());
        return start(clazz, next);
    }

    private static void tap(View view) {
        OnClickEvent.lastTime = 0;
        view.performClick();
        // idle() runs the ready main-looper tasks without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Object in, int id) {
        View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /**
     * Starts the search at the window's decor view.
     */
    private static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** The view that takes taps for the first text shown as given. */
    private static View find(View view, String text) {
        // A pre-order search that returns the first match. From the matching text view, it climbs
        // parents until one has a click listener or the parent is no longer a View. It returns
        // null when no view shows the text.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
