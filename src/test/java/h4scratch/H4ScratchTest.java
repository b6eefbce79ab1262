package h4scratch;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.Toast;

import com.gallazo.lance.AppTestBase;
import com.gallazo.lance.R;
import com.gallazo.lance.ui.MainUI;
import com.gallazo.lance.ui.BindPhoneUI;
import com.gallazo.lance.utils.PreferenceUtil;
import com.gallazo.lance.listener.PermissionListener;

import cn.smssdk.SMSSDK;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class H4ScratchTest extends AppTestBase {
    @Test
    public void mainAndSelf() throws Exception {
        login("2017010101");
        MainUI main = start(MainUI.class, new Intent());
        waitUntil(() -> true);
        Thread.sleep(1500);
        waitUntil(() -> true);
        System.out.println("H4 toast=" + ShadowToast.getTextOfLatestToast());
        final boolean[] got = new boolean[1];
        main.requestRuntimePermission(Arrays.asList(android.Manifest.permission.CAMERA), new PermissionListener() {
            public void onGranted() { got[0] = true; }
            public void onDenied(List<String> d) { System.out.println("H4 denied " + d); }
        });
        main.onRequestPermissionsResult(1025, new String[]{android.Manifest.permission.CAMERA}, new int[]{-1});
        System.out.println("H4 granted=" + got[0]);
    }

    @Test
    public void bindPhone() throws Exception {
        login("2017010102");
        Intent i = new Intent();
        i.putExtra("userType", "student");
        i.putExtra("sessionId", PreferenceUtil.getString(RuntimeEnvironment.getApplication(), "sessionid"));
        BindPhoneUI ui = start(BindPhoneUI.class, i);
        ((EditText) ui.findViewById(R.id.et_phone)).setText("13811112222");
        ui.findViewById(R.id.tv_getcode).performClick();
        Thread.sleep(300); waitUntil(() -> true);
        ((EditText) ui.findViewById(R.id.et_code)).setText(SMSSDK.lastCode("13811112222"));
        ui.findViewById(R.id.btn_sure).performClick();
        waitUntil(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        System.out.println("H4 bind ok, next=" + shadowOf(ui).getNextStartedActivity());
    }
}
