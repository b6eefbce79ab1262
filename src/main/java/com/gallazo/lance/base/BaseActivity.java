/*
 * Base class for the app's screens. onCreate hides the title bar, tints the status bar and
 * registers the activity with SysApplication and ActivityControll. It then builds the shared
 * progress dialog and OkHttpUtil, loads the stored session id and user type, and calls the
 * initView, initData and initEvent hooks in that order. Subclasses override those hooks and use
 * the helpers for toasts, the dialog, runtime permissions, navigation and a press-twice exit.
 * onDestroy dismisses the dialog, releases the ButterKnife binding and unregisters from
 * ActivityControll.
 */
package com.gallazo.lance.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import butterknife.Unbinder;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.gallazo.lance.R;
import com.gallazo.lance.listener.PermissionListener;
import com.gallazo.lance.utils.ActivityControll;
import com.gallazo.lance.utils.AntiShake;
import com.gallazo.lance.utils.PermissionUtil;
import com.gallazo.lance.utils.PreferenceUtil;
import com.gallazo.lance.utils.netutils.OkHttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * desc: 所有Activity的基类
 */
public class BaseActivity extends AppCompatActivity {

    protected AntiShake antiShake;
    /**
     * Not assigned here; if a subclass stores its ButterKnife binding in this field, onDestroy
     * unbinds it and clears the field.
     */
    protected Unbinder bind;

    /**网络请求*/
    protected OkHttpUtil okHttpUtil;

    /**上下文*/
    protected Context context;

    protected Intent intent;

    /**TokenId值*/
    protected String sessionId;
    /**用户类别*/
    protected String userType;
    /**上一次点击返回键的时间*/
    private long mExitTime;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, so this runs ahead of
        // super.onCreate and before any of the hooks below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去标题
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintResource(R.color.transparent);//状态栏无背景
        tintManager.setStatusBarTintEnabled(true);
        super.onCreate(savedInstanceState);

        SysApplication.getInstance().addActivity(this);

        context = this;

        antiShake = new AntiShake();

        ActivityControll.addActivity(this);

        // The dialog exists before the hooks run, so they can already call progressShow;
        // progressDismiss in onDestroy also relies on it being non-null.
        mProgress = getProgressDialog();

        if (okHttpUtil == null){
            okHttpUtil = new OkHttpUtil(this);
        }

        // Read before the hooks so that subclasses can use the stored session id and user type
        // during their own initialisation.
        sessionId = PreferenceUtil.getString(context, "sessionid");
        userType = PreferenceUtil.getString(context, "userType");

        // Called once per onCreate in this fixed order; the base versions do nothing.
        initView();
        initData();
        initEvent();
    }

    /**
     * 初始化View
     */
    protected void initView() {
    }

    /**
     * 初始化数据
     */
    protected void initData() {
    }

    /**
     * 初始化事件
     */
    protected void initEvent() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog that is still showing when its activity is destroyed leaks its window, so it is
        // dismissed here.
        progressDismiss();
        if (bind!= null) {
            bind.unbind();
            bind = null;
        }
        if(antiShake != null){
            antiShake = null;
        }
        ActivityControll.removeActivity(this);
    }

    /**
     * 显示Toast
     */
    protected void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_LONG).show();
    }

    /**
     * 过滤号码，使null为空字符串
     */
    protected String getFilterNu(String number) {
        // Treats null, "" and the literal text "null" alike: getFilterNu(null) and
        // getFilterNu("null") both give "", while "42" comes back unchanged.
        return (TextUtils.isEmpty(number) || number.equals("null")) ? "" : number;
    }

    /**
     * 判断id是否为空
     */
    protected boolean isNullStr(String id) {
        // Same test as getFilterNu but returned as a boolean: true for null, "" or "null", and
        // false for anything else, such as "0".
        return TextUtils.isEmpty(id) || id.equals("null") ? true : false;
    }

    /**
     * 显示进度条
     */
    protected void progressShow() {
        // The isShowing check means a second call while the dialog is visible does nothing.
        if (!mProgress.isShowing()) {
            mProgress.show();
        }
    }

    /**
     * 取消进度条
     */
    protected void progressDismiss() {
        if (mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    protected ProgressDialog mProgress;

    /**
     * 弹窗
     * @return ProgressDialog
     */
    protected ProgressDialog getProgressDialog() {
        ProgressDialog mypDialog = new ProgressDialog(this);
        mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mypDialog.setMessage("加载中，请稍后……");
        mypDialog.setIndeterminate(false);
        // Not cancelable, so neither the back key nor a touch outside closes it; only
        // progressDismiss does.
        mypDialog.setCancelable(false);
        return mypDialog;
    }

    /**
     * Static, so it is shared by every BaseActivity: whichever activity receives the result, the
     * listener from the most recent requestRuntimePermission call is the one called.
     */
    private static PermissionListener mListener;

    /**
     * 申请权限，结果交给listener；均已授予时直接onGranted
     */
    public void requestRuntimePermission(List<String> permissions, PermissionListener listener) {
        mListener = listener;
        // An empty result from PermissionUtil.submitPremissions means every permission is already
        // held, so onGranted runs at once. Otherwise the stored listener is only called later,
        // from onRequestPermissionsResult.
        if (PermissionUtil.submitPremissions(this, permissions).isEmpty()) {
            listener.onGranted();
        }
    }

    /**
     * 权限请求回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only request code 1025 is handled; any other code reaches default and the listener
            // is not called.
            case 1025:
                // An empty grantResults array is ignored, which leaves the listener without any
                // callback.
                if (grantResults.length > 0) {
                    List<String> deniedPermissions = new ArrayList<>();
                    // permissions and grantResults are parallel arrays. For example, {GRANTED,
                    // DENIED} for {A, B} yields deniedPermissions [B] and a call to onDenied([B]).
                    for (int i = 0; i < grantResults.length; i++) {
                        int grantResult = grantResults[i];
                        String permission = permissions[i];
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissions.add(permission);
                        }
                    }
                    if (deniedPermissions.isEmpty()) {
                        mListener.onGranted();
                    } else {
                        mListener.onDenied(deniedPermissions);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * ui跳转
     */
    public void openActivity(Class<?> clazz) {
        // Passes a null bundle, and through the two-argument form a null uri, so neither is added
        // to the intent.
        openActivity(clazz, null);
    }

    /**
     * ui跳转
     */
    public void openActivity(Class<?> clazz, Bundle bundle) {
        openActivity(clazz, bundle, null);
    }

    /**
     * ui跳转
     */
    public void openActivity(Class<?> clazz, Bundle bundle, Uri uri) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {// 不为空才putExtras
            intent.putExtras(bundle);
        }
        if(uri != null) {
            intent.setData(uri);
        }
        startActivity(intent);
    }

    /**
     * 点击返回键直接关闭当前页面
     * @param keyCode 事件
     * @param event 请求
     * @return 返回键时为true
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always finishes the screen, and returning true stops the default back
        // handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 连续点击两次退出应用
     */
    protected void exit() {
        // mExitTime starts at 0, so the first press exceeds 2000 ms and only shows the hint,
        // storing its time, say 10000. A second press at 11500 is within 2000 ms and calls
        // SysApplication.exit(); a press at 13000 would only show the hint again.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            SysApplication.getInstance().exit();
        }
    }
}
