/*
 * Base fragment that sets up shared per-screen state on attach: the host activity, the saved
 * session id, a click debouncer and a spinner dialog. After the view exists, onViewCreated calls
 * the initData and then initEvent hooks for subclasses to override. onDestroyView dismisses the
 * dialog and releases a ButterKnife binding if a subclass stored one in bind.
 */
package com.gallazo.lance.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import butterknife.Unbinder;

import com.gallazo.lance.utils.AntiShake;
import com.gallazo.lance.utils.PreferenceUtil;

/**
 * desc: 所有Fragment的基类
 */
public class BaseFragment extends Fragment {

    /**宿主Activity*/
    protected Activity mActivity;
    /**
     * Set by subclasses when they bind views; unbound and nulled in onDestroyView so a recreated
     * view can bind again.
     */
    protected Unbinder bind;
    /**TokenId值*/
    protected String sessionId;
    protected Intent intent;
    protected AntiShake antiShake;
    protected ProgressDialog mProgress;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast expects the host context to be an Activity; any other context throws
        // ClassCastException here.
        mActivity = (Activity) context;
        // Read once per attach; PreferenceUtil gives an empty string when nothing is saved, so
        // subclasses see "" rather than null.
        sessionId = PreferenceUtil.getString(context, "sessionid");
        antiShake = new AntiShake();
        mProgress = new ProgressDialog(context);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage("加载中，请稍后……");
        mProgress.setIndeterminate(false);
        // Not cancelable by back press or outside touch, so only progressDismiss hides it.
        mProgress.setCancelable(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclass initData always runs before initEvent, on every view creation.
        initData();
        initEvent();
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
    public void onDestroyView() {
        super.onDestroyView();
        // Hides any spinner still up before the view is torn down.
        progressDismiss();
        if (bind != null) {
            bind.unbind();
            bind = null;
        }
    }

    /**
     * 显示Toast
     */
    protected void showToast(String content) {
        Toast.makeText(mActivity, content, Toast.LENGTH_LONG).show();
    }

    /**
     * 判断id是否为空
     */
    protected boolean isNullStr(String id) {
        // Treats null, empty and the literal text "null" as missing; for example, a field sent as
        // "null" returns true.
        return TextUtils.isEmpty(id) || id.equals("null");
    }

    /**
     * 显示进度条
     */
    protected void progressShow() {
        // The guard keeps repeated calls from showing an already visible dialog again.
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
}
