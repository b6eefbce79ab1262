/*
 * Drives the account screens under Robolectric against the campus server replacement set up by
 * AppTestBase. Each test opens activities through open, types into fields and clicks, then checks
 * the next started intent, the latest toast, the stored preferences and the server's user records.
 * The helpers build on one another: typeLogin opens LoginUI, waits for its opening dialog to
 * close, picks the first school and submits, and bindPhoneIntent, resetPassword and changePhone
 * reuse parts of that flow or the SMS code from SMSSDK.lastCode. Server answers arrive off the
 * main thread, so every check that depends on one goes through waitUntil, which idles the main
 * looper between polls.
 */
package com.gallazo.lance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.gallazo.lance.bean.OkHttpBean;
import com.gallazo.lance.ui.BindPhoneResetUI;
import com.gallazo.lance.ui.BindPhoneUI;
import com.gallazo.lance.ui.LoginUI;
import com.gallazo.lance.ui.MainUI;
import com.gallazo.lance.ui.ResetPwdUI;
import com.gallazo.lance.ui.SplashUI;
import com.gallazo.lance.ui.TeacherMainUI;
import com.gallazo.lance.utils.PreferenceUtil;
import com.gallazo.lance.utils.netutils.OkHttpUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-6: launch, log in, bind phone, reset password, change phone, log out; login checks, 403, network failure. */
public class AccountTest extends AppTestBase {
    /**
     * Controllers of every activity opened through open, kept so that closeAll can tear them all
     * down after each test and no activity outlives its test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeAll() {
        // The lifecycle order matters: a controller goes through pause and stop before destroy.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    @Test
    public void splashOpensScreenByStoredUserType() throws Exception {
        // Each case stores a user type and names the screen SplashUI must route to: an empty type
        // leads to LoginUI, student to MainUI and teacher to TeacherMainUI.
        String[][] cases = {{"", "LoginUI"}, {"student", "MainUI"}, {"teacher", "TeacherMainUI"}};
        for (String[] c : cases) {
            pref("userType", c[0]);
            // Each iteration builds a new SplashUI, so the earlier cases' activities stay in
            // opened until closeAll.
            assertEquals("com.gallazo.lance.ui." + c[1], next(open(SplashUI.class, null)).getComponent().getClassName());
        }
    }

    @Test
    public void loginRemembersUserAndOpensMainScreen() throws Exception {
        LoginUI ui = typeLogin("2017010101", "abc12345", true);
        assertStarted(ui, MainUI.class);
        // A stored session is the JSESSIONID name plus 32 word characters, 11 + 32 = 43
        // characters, the same length that AppTestBase.login cuts from Set-Cookie.
        assertTrue(pref("sessionid").matches("JSESSIONID=\\w{32}"));
        assertEquals("student", pref("userType"));
        assertEquals("李明", new JSONObject(pref("logincontext")).getString("name"));
        // A fresh LoginUI must refill the username and school and keep the box checked, because
        // remember was on for the last login.
        LoginUI again = open(LoginUI.class, null);
        assertEquals("2017010101", text(again, R.id.et_username));
        assertEquals("星河大学", text(again, R.id.tv_school));
        assertTrue(((CheckBox) again.findViewById(R.id.ck_remember)).isChecked());

        // A teacher login with remember off must still route by user type, and it clears the
        // stored username.
        assertStarted(typeLogin("t1001", "abc12345", false), TeacherMainUI.class);
        assertEquals("teacher", pref("userType"));
        assertEquals("", pref("username"));
        // A wrong password keeps LoginUI open; the error toast comes only after the server
        // answers, so waitUntil polls for it.
        typeLogin("t1001", "wrong123", false);
        waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sessionIdFoundAfterOtherCookies() throws Exception {
        // Stand-alone loopback server on a port the system picks (0), whose login answer sets two
        // cookies in one header with the session cookie second, so OkHttpUtil has to find
        // JSESSIONID past an earlier cookie.
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/login", ex -> {
            ex.getResponseHeaders().add("Set-Cookie", "rememberMe=deleteMe; Path=/, JSESSIONID=0123456789abcdef0123456789abcdef; Path=/");
            // Content length 2 matches the two bytes of the empty JSON object written next.
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("{}".getBytes());
            ex.close();
        });
        other.start();
        List<OkHttpBean> answers = new ArrayList<>();
        // Main-looper handler that collects the OkHttpBean posted as msg.obj; waitUntil idles this
        // looper, so handleMessage runs inside the wait.
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                answers.add((OkHttpBean) msg.obj);
            }
        };
        String url = "http://" + other.getAddress().getHostString() + ":" + other.getAddress().getPort() + "/login";
        // Called with no session and an empty body; the reply comes back only through handler.
        new OkHttpUtil(RuntimeEnvironment.getApplication()).requestJson("", url, new JSONObject(), handler, 256);
        waitUntil(() -> !answers.isEmpty());
        // Stopped with no grace delay once the answer is in.
        other.stop(0);
        assertEquals("JSESSIONID=0123456789abcdef0123456789abcdef", answers.get(0).getSessionId());
    }

    @Test
    public void loginInputChecks() throws Exception {
        // An empty username is rejected before any request, so the toast is checked at once
        // without waiting.
        LoginUI ui = typeLogin("", "abc12345", false);
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        type(ui, R.id.et_username, "2017010101");
        type(ui, R.id.et_pwd, "");
        // clickLater waits past the guard between repeated presses of the same button, which a
        // plain click right after the first would fall inside.
        clickLater(ui, R.id.btn_login);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(ui, R.id.et_pwd, "abc");
        clickLater(ui, R.id.btn_login);
        // Three characters fall below the 6 to 16 character rule that the toast states.
        assertEquals("密码为6-16位字母或数字", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceLeavesApp() throws Exception {
        login("t1001");
        // Both screens need two back presses: the first only shows a toast and keeps the activity,
        // the second finishes it.
        for (Class<? extends Activity> c : List.of(LoginUI.class, TeacherMainUI.class)) {
            Activity a = open(c, null);
            a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing());
            a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void bindPhone() throws Exception {
        // bindPhoneIntent logs in as the second student, whose server record has an empty mobile,
        // and presses bind on the dialog that follows.
        Intent intent = bindPhoneIntent();
        assertEquals("student", intent.getStringExtra("userType"));
        // No session is stored yet; it travels in the intent and is saved only after binding, as
        // the last assert shows.
        assertEquals("", pref("sessionid"));
        BindPhoneUI ui = open(BindPhoneUI.class, intent);
        // A seven-digit number fails the local check before any code is requested.
        type(ui, R.id.et_phone, "1381234");
        click(ui, R.id.tv_getcode);
        assertEquals("手机号码有误", ShadowToast.getTextOfLatestToast());
        type(ui, R.id.et_phone, "13812345678");
        click(ui, R.id.tv_getcode);
        // Once sending starts, the get-code label turns into a countdown ending in the seconds
        // suffix.
        waitUntil(() -> text(ui, R.id.tv_getcode).endsWith("秒"));
        // Appending a digit makes the code wrong; the rejection shows only in the log, the
        // progress dialog closes and the mobile stays empty.
        type(ui, R.id.et_code, SMSSDK.lastCode("13812345678") + "1");
        click(ui, R.id.btn_sure);
        waitUntil(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("HANDLER_GETCODE_THROWABLE = java.lang.Throwable: 验证码错误")));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", user(1).getString("mobile"));
        // With the right code the binding opens MainUI and writes the number to both the server
        // record and the stored login context.
        type(ui, R.id.et_code, SMSSDK.lastCode("13812345678"));
        click(ui, R.id.btn_sure);
        waitUntil(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertStarted(ui, MainUI.class);
        assertEquals("13812345678", user(1).getString("mobile"));
        assertEquals("13812345678", new JSONObject(pref("logincontext")).getString("mobile"));
        assertTrue(pref("sessionid").matches("JSESSIONID=\\w{32}"));
        assertEquals(intent.getStringExtra("sessionId"), pref("sessionid"));
    }

    @Test
    public void resetPassword() throws Exception {
        LoginUI login = open(LoginUI.class, null);
        click(login, R.id.tv_forget);
        // Tapping forget on LoginUI gives the intent that ResetPwdUI is opened with.
        ResetPwdUI ui = open(ResetPwdUI.class, next(login));
        // ResetPwdUI's opening dialog must close before its school popup is used.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        chooseSchool(ui, R.id.tv_school);
        type(ui, R.id.et_number, "2017010101");
        // This number does not belong to the account, so the server answers with a mismatch toast
        // and the dialog closes.
        type(ui, R.id.et_phone, "13800000009");
        click(ui, R.id.tv_getcode);
        type(ui, R.id.et_code, SMSSDK.lastCode("13800000009"));
        type(ui, R.id.et_pwd, "newpass99");
        type(ui, R.id.et_pwd_again, "newpass99");
        click(ui, R.id.btn_sure);
        waitUntil(() -> "提示：手机号与账号不匹配".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(ui, R.id.et_phone, "13800000001");
        click(ui, R.id.tv_getcode);
        type(ui, R.id.et_code, SMSSDK.lastCode("13800000001"));
        // Local checks come next: a too short password and then mismatched confirmations are
        // rejected without waiting, since their toasts appear on the click itself.
        type(ui, R.id.et_pwd, "abc");
        click(ui, R.id.btn_sure);
        assertEquals("输入密码有误", ShadowToast.getTextOfLatestToast());
        type(ui, R.id.et_pwd, "newpass99");
        type(ui, R.id.et_pwd_again, "newpass98");
        click(ui, R.id.btn_sure);
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        type(ui, R.id.et_pwd_again, "newpass99");
        // With valid input the server stores the new password, ResetPwdUI finishes, and logging in
        // with it reaches MainUI.
        click(ui, R.id.btn_sure);
        waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ui.isFinishing());
        assertEquals("newpass99", user(0).getString("password"));
        assertStarted(typeLogin("2017010101", "newpass99", false), MainUI.class);
    }

    @Test
    public void changeBoundPhoneFromSelfTab() throws Exception {
        // The second student's session is stored directly, without going through LoginUI.
        login("2017010102");
        MainUI main = open(MainUI.class, null);
        click(main, R.id.rb_self);
        click(main, R.id.ll_xgbdsj);
        // The change-phone row of the self tab gives the intent; it is reused for both attempts
        // below.
        Intent intent = next(main);
        // A number containing a letter fails in an inline failure panel instead of a toast.
        BindPhoneResetUI bad = changePhone(intent, "1382222333x");
        waitUntil(() -> bad.findViewById(R.id.ll_faild).getVisibility() == View.VISIBLE);
        assertEquals("提示：手机号码有误", text(bad, R.id.tv_faild_message));
        // The valid attempt hides the verify panel, shows success and updates both the server
        // record and the stored context, which keeps the username.
        BindPhoneResetUI ui = changePhone(intent, "13822223333");
        assertEquals("2017010102", text(ui, R.id.tv_number));
        waitUntil(() -> ui.findViewById(R.id.ll_success).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ui.findViewById(R.id.ll_verify).getVisibility());
        assertEquals("13822223333", user(1).getString("mobile"));
        assertEquals("13822223333", new JSONObject(pref("logincontext")).getString("mobile"));
        assertEquals("2017010102", new JSONObject(pref("logincontext")).getString("username"));
    }

    @Test
    public void logOutFromSelfTabAndTeacherScreen() throws Exception {
        login("2017010101");
        MainUI main = open(MainUI.class, null);
        click(main, R.id.rb_self);
        // The same check covers the self tab's exit row and the teacher screen's exit text.
        assertLoggedOut(main, R.id.ll_exit);
        login("t1001");
        assertLoggedOut(open(TeacherMainUI.class, null), R.id.tv_exit);
    }

    @Test
    public void deadSessionSendsUserToLogin() throws Exception {
        pref("sessionid", "JSESSIONID=00000000000000000000000000000000");
        pref("userType", "teacher");
        // Opening the teacher home with this stored session must send the user back to LoginUI and
        // finish the home screen.
        TeacherMainUI ui = open(TeacherMainUI.class, null);
        assertStarted(ui, LoginUI.class);
        assertTrue(ui.isFinishing());
    }

    @Test
    public void networkFailureShowsToast() throws Exception {
        // Stopping the server before LoginUI opens makes its startup request fail, which must
        // surface as the network error toast.
        server.stop();
        open(LoginUI.class, null);
        waitUntil(() -> "网络异常，请重试！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Clicks the exit control and expects LoginUI, a finishing activity and a cleared stored
     * session, then checks on the server that the old session is over: a call with it must be
     * answered with code 403.
     */
    private void assertLoggedOut(Activity a, int exit) throws Exception {
        String sid = pref("sessionid");
        click(a, exit);
        assertStarted(a, LoginUI.class);
        assertTrue(a.isFinishing());
        assertEquals("", pref("sessionid"));
        // Polled because the logout request may still be in flight after the click.
        waitUntil(() -> call(sid).getInt("code") == 403);
    }

    /**
     * Opens a fresh BindPhoneResetUI with the given intent, requests a code for the phone and
     * submits it; callers wait for the result panel themselves.
     */
    private BindPhoneResetUI changePhone(Intent intent, String phone) throws Exception {
        BindPhoneResetUI ui = open(BindPhoneResetUI.class, intent);
        type(ui, R.id.et_phone, phone);
        click(ui, R.id.tv_getcode);
        type(ui, R.id.et_code, SMSSDK.lastCode(phone));
        click(ui, R.id.btn_sure);
        return ui;
    }

    /**
     * The student without a bound phone gets a dialog that cannot be cancelled, and its bind
     * button must start BindPhoneUI.
     */
    private Intent bindPhoneIntent() throws Exception {
        LoginUI ui = typeLogin("2017010102", "abc12345", false);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.btn_bind).performClick();
        Intent intent = next(ui);
        assertEquals(BindPhoneUI.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Full LoginUI flow up to the login click; the caller checks the outcome through the next
     * started intent or a toast.
     */
    private LoginUI typeLogin(String username, String password, boolean remember) throws Exception {
        LoginUI ui = open(LoginUI.class, null);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        chooseSchool(ui, R.id.view_school);
        type(ui, R.id.et_username, username);
        type(ui, R.id.et_pwd, password);
        ((CheckBox) ui.findViewById(R.id.ck_remember)).setChecked(remember);
        click(ui, R.id.btn_login);
        return ui;
    }

    private static void chooseSchool(Activity a, int id) {
        click(a, id);
        // The picker opens as a popup window; item 0 of its list is chosen, so every flow here
        // uses the first school.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_school);
        list.performItemClick(null, 0, 0);
    }

    /**
     * setup drives the activity to resumed; the controller is recorded for closeAll.
     */
    private <T extends Activity> T open(Class<T> clazz, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(clazz, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * Waits until the activity has started another and takes that intent off the queue, so a
     * second call waits for a further start.
     */
    private static Intent next(Activity a) throws Exception {
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return nextStarted(a);
    }

    private static void assertStarted(Activity a, Class<?> clazz) throws Exception {
        assertEquals(clazz.getName(), next(a).getComponent().getClassName());
    }

    /**
     * Idling after the click runs the work it posted, including ButterKnife's click re-enable.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A click after the 1 s guard against repeated clicks. */
    private static void clickLater(Activity a, int id) throws Exception {
        // One millisecond past the guard, so the second click does not land right on its boundary.
        Thread.sleep(1001);
        click(a, id);
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String pref(String key) {
        return PreferenceUtil.getString(RuntimeEnvironment.getApplication(), key);
    }

    private static void pref(String key, String value) {
        PreferenceUtil.putString(RuntimeEnvironment.getApplication(), key, value);
    }

    /**
     * Index into the server state's users array: 0 is the first student account and 1 the second,
     * as the assertions above use them.
     */
    private JSONObject user(int index) throws Exception {
        return server.state().getJSONArray("users").getJSONObject(index);
    }

    /** Answer of the server to a call with the given session cookie. */
    private static JSONObject call(String sid) throws Exception {
        // Posts an empty JSON body with only the given cookie through a plain OkHttpClient, which
        // reaches the local server through the proxy settings from AppTestBase.
        Request request = new Request.Builder().url("https://www.app-server.example/common/banner/list").header("Cookie", sid)
                .post(RequestBody.create(MediaType.parse("application/json"), "{}")).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }
}
