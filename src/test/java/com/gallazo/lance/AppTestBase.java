package com.gallazo.lance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import campus.CampusServer;

import com.gallazo.lance.utils.PreferenceUtil;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the campus server replacement per test and points the app at it through the JVM proxy and trust store settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected CampusServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port; the proxy setting below follows it.
        server = new CampusServer(0);
        server.start();
        // Every HTTPS request in this JVM then goes to the local server; the trust store makes TLS
        // accept its certificate.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("javax.net.ssl.trustStore", CampusServer.keyStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", CampusServer.STORE_PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // ButterKnife re-enables clicks on the next main-loop pass; a test that ended before it leaves them off.
        Field clicks = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        clicks.setAccessible(true);
        // The field is static, so setting it on null affects every listener.
        clicks.set(null, true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (the app's OkHttp thread answers meanwhile); 10 s at most. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Ten seconds from now; past that the test fails rather than hangs.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Idling delivers answers the network thread has posted so far; the sleep gives it
            // time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Logs in on the server and stores what LoginUI stores on success. */
    protected static void login(String username) throws Exception {
        JSONObject body = new JSONObject().put("schoolId", "1").put("username", username).put("password", "abc12345");
        Request request = new Request.Builder().url("https://www.app-server.example/login")
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String cookie = response.header("Set-Cookie");
            JSONObject data = new JSONObject(response.body().string()).getJSONObject("data");
            // "JSESSIONID=" is 11 characters plus a 32-character id, so 43 keeps name=value and
            // drops the cookie attributes.
            PreferenceUtil.putString(RuntimeEnvironment.getApplication(), "sessionid", cookie.substring(0, 43));
            PreferenceUtil.putString(RuntimeEnvironment.getApplication(), "userType", data.getString("userType"));
            PreferenceUtil.putString(RuntimeEnvironment.getApplication(), "logincontext", data.toString());
        }
    }

    /**
     * Unlike AccountTest.open, the controller is not kept, so the activity is not destroyed after
     * the test.
     */
    protected static <T extends Activity> T start(Class<T> clazz, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(clazz, intent);
        return controller.setup().get();
    }

    /** The activity class that the given one started last, or null. */
    protected static Intent nextStarted(Activity activity) {
        // Takes the intent off the queue, so a second call gives the next start or null.
        return shadowOf(activity).getNextStartedActivity();
    }
}
