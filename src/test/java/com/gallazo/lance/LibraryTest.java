/*
 * Drives the library screens against the server replacement, checking screen text, toasts and the
 * server's seat and message records. Every test starts logged in as the first student through the
 * @Before method and switches user by calling login again. home waits until both room rows are
 * laid out, seatMap chooses the first room and waits for its seat map, and scan draws a ZXing QR
 * code of a text into a bitmap and hands it to the scanner view, so no camera is used. The local
 * next waits through waitUntil for a started intent, while click idles once and returns whatever
 * was started, possibly null.
 */
package com.gallazo.lance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallazo.lance.listener.OnClickEvent;
import com.gallazo.lance.ui.InputNumberUI;
import com.gallazo.lance.ui.MainUI;
import com.gallazo.lance.ui.ScanQRUI;
import com.gallazo.lance.ui.SeatSuccessOrFaildUI;
import com.gallazo.lance.ui.SeatUI;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mylhyl.zxing.scanner.ScannerView;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9-13: library rooms and refresh, online seat booking, seat by QR code or typed code, returning the seat. */
public class LibraryTest extends AppTestBase {

    @Before
    public void student() throws Exception {
        login("2017010101");
    }

    @Test
    public void roomsRefreshAndReturnSeat() throws Exception {
        // This student holds seat 010011, so returning it frees a place in the first room, from
        // 21/23 to 22/23.
        login("2017010201");
        MainUI main = home();
        RecyclerView list = main.findViewById(R.id.recycler_room);
        assertEquals("一楼自习室 21/23 07:00-22:00", row(list, 0));
        assertEquals("二楼阅览室 24/24 08:00-21:30", row(list, 1));
        main.findViewById(R.id.tv_comeout).performClick();
        waitUntil(() -> "退座成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(seat("010011"));
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh);
        // refresh calls the listener directly, as a pull gesture would.
        refresh(swipe);
        long refreshed = System.currentTimeMillis();
        waitUntil(() -> !swipe.isRefreshing() && row(list, 0).equals("一楼自习室 22/23 07:00-22:00"));
        // A second refresh within 5 s of the last is refused with a toast and the spinner is
        // turned off.
        refresh(swipe);
        assertEquals("请稍后再进行刷新", ShadowToast.getTextOfLatestToast());
        assertFalse(swipe.isRefreshing());
        // Sleeps until 5001 ms after the first refresh so the next one is allowed; if 1200 ms have
        // already passed, it sleeps 3801 ms.
        Thread.sleep(Math.max(0, refreshed + 5001 - System.currentTimeMillis()));
        refresh(swipe);
        assertTrue(swipe.isRefreshing());
        waitUntil(() -> !swipe.isRefreshing());
        // The seat was already returned, so a second return is refused.
        main.findViewById(R.id.tv_comeout).performClick();
        waitUntil(() -> "提示：您当前没有座位".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bookSeatOnline() throws Exception {
        SeatUI ui = seatMap();
        assertEquals("一楼自习室", text(ui, R.id.tv_room));
        // Seat 3 of table 1 is serial 010013, which after booking belongs to user 1 and is not yet
        // signed in.
        seatView(ui, 1, 3).performClick();
        assertEquals("1桌3座", text(ui, R.id.tv_seatnumber));
        ui.findViewById(R.id.btn_sure).performClick();
        // Booking finishes SeatUI and starts the result screen, built here from that intent.
        SeatSuccessOrFaildUI done = start(SeatSuccessOrFaildUI.class, next(ui));
        assertTrue(ui.isFinishing());
        assertEquals(View.VISIBLE, done.findViewById(R.id.ll_success).getVisibility());
        assertEquals("一楼自习室1桌3座", text(done, R.id.tv_seatnumber));
        assertEquals("选座成功\n请在30分钟内进行签到", text(done, R.id.tv_success));
        assertEquals(1, seat("010013").getInt("userId"));
        assertEquals(0, seat("010013").getLong("signedIn"));
    }

    @Test
    public void seatMapRules() throws Exception {
        SeatUI ui = seatMap();
        seatView(ui, 1, 3).performClick();
        // A tap on a second seat while one is chosen keeps the first; tapping the chosen seat
        // again clears it.
        seatView(ui, 6, 4).performClick();
        assertEquals("1桌3座", text(ui, R.id.tv_seatnumber));
        seatView(ui, 1, 3).performClick();
        assertEquals("", text(ui, R.id.tv_seatnumber));
        // Seat 1 of table 1 is taken, so it cannot be chosen, and confirming with nothing chosen
        // is refused.
        seatView(ui, 1, 1).performClick();
        assertEquals("当前座位不可选", ShadowToast.getTextOfLatestToast());
        ui.findViewById(R.id.btn_sure).performClick();
        assertEquals("当前没有选择的座位", ShadowToast.getTextOfLatestToast());

        // A student who already holds a seat sees it preselected and is refused booking, and no
        // activity is started.
        login("2017010201");
        ui = seatMap();
        assertEquals("1桌1座", text(ui, R.id.tv_seatnumber));
        ui.findViewById(R.id.btn_sure).performClick();
        assertEquals("您已有座位，请先退座后再重新选座", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(ui));
    }

    @Test
    public void seatByQrCode() throws Exception {
        MainUI main = home();
        // All three entry intents are taken from the same home screen before any scan; each leads
        // to ScanQRUI for a different task.
        Intent choose = click(main, R.id.tv_comein), sign = click(main, R.id.tv_libin), report = click(main, R.id.tv_report);
        // Choosing by QR code books the seat and signs in at once, so signedIn becomes positive.
        ScanQRUI ui = scan(choose, "010013");
        assertEquals("1桌3座", next(ui).getStringExtra("NUMBERS"));
        assertTrue(seat("010013").getLong("signedIn") > 0);

        // The next user signs in at seat 010012 through the sign-in intent.
        login("2017010202");
        ui = scan(sign, "010012");
        Intent signed = next(ui);
        assertEquals("1桌2座", signed.getStringExtra("NUMBERS"));
        assertEquals("签到成功", text(start(SeatSuccessOrFaildUI.class, signed), R.id.tv_success));
        assertTrue(seat("010012").getLong("signedIn") > 0);

        // Reporting that seat sends its holder, user 4, a message naming the seat and closes the
        // scanner.
        login("2017010101");
        ui = scan(report, "010012");
        waitUntil(ui::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        JSONArray messages = server.state().getJSONArray("messages");
        JSONObject notice = messages.getJSONObject(messages.length() - 1);
        assertEquals(4, notice.getInt("userId"));
        assertEquals("您的座位1桌2座被举报占座，请尽快回到座位", notice.getString("content"));
    }

    @Test
    public void seatByTypedCode() throws Exception {
        // ScanQRUI's typed-code link opens InputNumberUI with its own title; a typed serial books
        // the seat just as a scan does.
        ScanQRUI scan = start(ScanQRUI.class, new Intent().putExtra("set_qr", "到馆选座"));
        InputNumberUI ui = start(InputNumberUI.class, click(scan, R.id.tv_input_number));
        assertEquals("输入编码选座", text(ui, R.id.tv_top_title));
        ((TextView) ui.findViewById(R.id.et_number)).setText("010014");
        ui.findViewById(R.id.btn_sure).performClick();
        assertEquals("1桌4座", next(ui).getStringExtra("NUMBERS"));
        assertEquals(1, seat("010014").getInt("userId"));
    }

    @Test
    public void codeChecks() throws Exception {
        // A code containing a letter is refused with a toast and ends the scanner; a five-digit
        // typed code is refused as well.
        ScanQRUI scan = scan(new Intent().putExtra("set_qr", "到馆选座"), "01001a");
        assertEquals("请扫描正确的二维码", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
        InputNumberUI ui = start(InputNumberUI.class, new Intent().putExtra("TITLE", "到馆选座"));
        ((TextView) ui.findViewById(R.id.et_number)).setText("01001");
        ui.findViewById(R.id.btn_sure).performClick();
        assertEquals("请输入正确的编号", ShadowToast.getTextOfLatestToast());
    }

    private MainUI home() throws Exception {
        MainUI main = start(MainUI.class, null);
        RecyclerView list = main.findViewById(R.id.recycler_room);
        waitUntil(() -> list.getChildCount() == 2);
        return main;
    }

    /** From the home screen, "choose" on the first room, then the seat map loaded. */
    private SeatUI seatMap() throws Exception {
        RecyclerView list = home().findViewById(R.id.recycler_room);
        // Resets OnClickEvent.lastTime so that an earlier click in the same test does not fall
        // inside its repeat-click window.
        OnClickEvent.lastTime = 0;
        list.getChildAt(0).findViewById(R.id.tv_choice).performClick();
        // The started intent is read from the home activity, reached through the list's context.
        SeatUI ui = start(SeatUI.class, nextStarted((Activity) list.getContext()));
        // The seat map is ready once ll_root holds its two rows of tables.
        waitUntil(() -> ((ViewGroup) ui.findViewById(R.id.ll_root)).getChildCount() == 2);
        return ui;
    }

    /** Seat k (1-4) of table t (1-6) of the first room: three tables a row, seats 1-2 above the number, 3-4 below. */
    private static View seatView(Activity ui, int t, int k) {
        // Example: table 5, seat 4 gives row (5-1)/3 = 1, column (5-1)%3 = 1, table child 2 for
        // the lower pair and index (4-1)%2 = 1 within it.
        ViewGroup row = (ViewGroup) ((ViewGroup) ui.findViewById(R.id.ll_root)).getChildAt((t - 1) / 3);
        ViewGroup table = (ViewGroup) row.getChildAt((t - 1) % 3);
        return ((ViewGroup) table.getChildAt(k <= 2 ? 0 : 2)).getChildAt((k - 1) % 2);
    }

    /** Opens ScanQRUI with the intent and shows the scanner a QR code of the text. */
    private static ScanQRUI scan(Intent intent, String code) throws Exception {
        ScanQRUI ui = start(ScanQRUI.class, intent);
        // The 120 by 120 matrix is copied pixel by pixel: set modules become opaque black, the
        // rest opaque white.
        BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 120, 120);
        Bitmap frame = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 120; y++) frame.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
        }
        ((ScannerView) ui.findViewById(R.id.scannerview)).decodeFrame(frame);
        return ui;
    }

    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return nextStarted(a);
    }

    private static Intent next(Activity a) throws Exception {
        Intent[] found = new Intent[1];
        // The array slot lets the lambda hand back the intent it took, because nextStarted removes
        // it from the queue.
        waitUntil(() -> (found[0] = nextStarted(a)) != null);
        return found[0];
    }

    private static void refresh(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // setRefreshing(true) stands in for the spinner a gesture would show; the listener is a
        // private field, so it is reached by reflection.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static String row(RecyclerView list, int i) {
        View row = list.getChildAt(i);
        // Joins name, size and time with spaces, the form the room assertions compare against.
        return text(row, R.id.tv_name) + " " + text(row, R.id.tv_size) + " " + text(row, R.id.tv_time);
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private JSONObject seat(String serialNumber) throws Exception {
        // Linear search by serialNumber in the server state; null when no seat has that number.
        JSONArray seats = server.state().getJSONArray("seats");
        for (int i = 0; i < seats.length(); i++) {
            if (seats.getJSONObject(i).getString("serialNumber").equals(serialNumber)) return seats.getJSONObject(i);
        }
        return null;
    }
}
