/*
 * Robolectric tests for three pieces of the app: the class i, fed with shadow accelerometer and
 * orientation events; the AES utility's encrypt and decrypt; and the runtime-permission flow of
 * the UI activity. The sensor test registers two shadow sensors and pushes synthetic readings
 * through feed. It collects each callback's two doubles in a list and then checks the count and
 * the values. The permission test grants camera in the shadow application and then drives
 * requestRuntimePermission. It answers the recorded request through onRequestPermissionsResult and
 * records every listener call as a string, so the order of the calls can be checked.
 */
package com.gallazo.lance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.baidu.location.c.i;
import com.gallazo.lance.listener.PermissionListener;
import com.gallazo.lance.ui.UI;
import com.gallazo.lance.utils.AES;
import com.gallazo.lance.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void stepDetector() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager manager = app.getSystemService(SensorManager.class);
        // Robolectric's SensorManager lists no sensors until they are added, and feed later tags
        // every event with one of these two objects.
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), orient = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(manager).addSensor(accel);
        shadowOf(manager).addSensor(orient);
        // A CopyOnWriteArrayList lets the callback add entries from whatever thread it runs on
        // without clashing with the later loop and stream over the list.
        List<double[]> steps = new CopyOnWriteArrayList<>();
        i detector = new i(app, (factor, heading) -> steps.add(new double[]{factor, heading}));
        detector.a();
        // Nineteen flat readings of 9.8 on z come before the first assertion, which expects d()
        // still to give -1.
        for (int n = 0; n < 19; n++) feed(manager, accel, 9.8f);
        assertEquals(-1, detector.d());
        // Turning round in 30° steps up to 330° (smoothed 317.1°), then 90°: 70% of the 132.9° short arc gives 50.1°.
        for (int n = 0; n < 60; n++) feed(manager, orient, n * 30 % 360);
        feed(manager, orient, 90f);
        // Six cycles of a 15 reading and then a 5 reading, with 300 ms of wall-clock time after
        // each; the test expects between three and six counts from this pattern.
        for (int n = 0; n < 6; n++) {
            feed(manager, accel, 15f);
            Thread.sleep(300);
            feed(manager, accel, 5f);
            Thread.sleep(300);
        }
        // After b(), one more 15/5 cycle must leave d() unchanged, and the shadow manager must
        // hold no listeners.
        detector.b();
        int count = detector.d();
        assertTrue(count >= 3 && count <= 6);
        assertEquals(count, steps.size());
        for (double[] step : steps) {
            assertTrue(step[0] >= 0.5 && step[0] <= 0.85);
            assertEquals(50.14, step[1], 0.01);
        }
        // 0.42 × 10^0.25 ≈ 0.42 × 1.778 ≈ 0.747, so at least one callback must carry that first
        // value within 0.01, which lies inside the 0.5–0.85 band checked above.
        assertTrue(steps.stream().anyMatch(step -> Math.abs(step[0] - 0.42 * Math.pow(10, 0.25)) < 0.01));
        feed(manager, accel, 15f);
        Thread.sleep(300);
        feed(manager, accel, 5f);
        Thread.sleep(300);
        assertEquals(count, detector.d());
        assertTrue(shadowOf(manager).getListeners().isEmpty());
    }

    private static void feed(SensorManager manager, Sensor sensor, float value) {
        // Accelerometer readings go on the z axis and orientation readings on the first axis; the
        // other two values stay 0.
        float[] values = sensor.getType() == Sensor.TYPE_ACCELEROMETER ? new float[]{0, 0, value} : new float[]{value, 0, 0};
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    @Test
    public void aes() {
        // The key has 16 characters; the two null assertions below expect a 10-character key on
        // encrypt and a 17-character key on decrypt to give null.
        String secret = AES.instance.encrypt("座位010011", "0123456789abcdef");
        assertNotEquals("座位010011", secret);
        assertEquals("座位010011", AES.instance.decrypt(secret, "0123456789abcdef"));
        // A different 16-character key must not give back the plain text; either null or different
        // text passes assertNotEquals.
        assertNotEquals("座位010011", AES.instance.decrypt(secret, "fedcba9876543210"));
        assertNull(AES.instance.encrypt("座位010011", "0123456789"));
        assertNull(AES.instance.decrypt(secret, "0123456789abcdef0"));
    }

    @Test
    public void permissions() {
        UI activity = Robolectric.buildActivity(UI.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionUtil.checkPremission(activity, Manifest.permission.CAMERA));
        List<String> answers = new ArrayList<>();
        PermissionListener listener = new PermissionListener() {
            public void onGranted() {
                answers.add("granted");
            }

            public void onDenied(List<String> denied) {
                answers.add(denied.toString());
            }
        };
        activity.requestRuntimePermission(Arrays.asList(Manifest.permission.CAMERA), listener);
        assertEquals(Arrays.asList("granted"), answers);
        String[] wanted = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};
        // Camera is already granted, so the recorded request must hold only the other two
        // permissions, in the order given, under request code 1025.
        activity.requestRuntimePermission(Arrays.asList(Manifest.permission.CAMERA, wanted[0], wanted[1]), listener);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1025, request.requestCode);
        assertArrayEquals(wanted, request.requestedPermissions);
        int ok = PackageManager.PERMISSION_GRANTED, no = PackageManager.PERMISSION_DENIED;
        // The first answer denies READ_PHONE_STATE, which should reach onDenied with just that
        // permission; the second grants both and should reach onGranted, giving three entries in
        // that order.
        activity.onRequestPermissionsResult(1025, wanted, new int[]{ok, no});
        activity.onRequestPermissionsResult(1025, wanted, new int[]{ok, ok});
        assertEquals(Arrays.asList("granted", "[" + wanted[1] + "]", "granted"), answers);
    }
}
