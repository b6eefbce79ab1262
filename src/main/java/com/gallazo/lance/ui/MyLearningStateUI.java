/*
 * Offers three attendance statistics rows, and each one posts the same attendance-records request
 * with a different type value ("absenteeis", "leave" or "late") and its own request code. The
 * shared handler maps code 273, 272 or 265 to a FROM value of 0, 2 or 1. It packs that value
 * together with the reply data into a Bundle and opens TruantStatisUI only when the bundle was
 * filled. The three dot views are hidden in initView, and this class never makes them visible
 * again.
 */
package com.gallazo.lance.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gallazo.lance.R;
import com.gallazo.lance.base.BaseActivity;
import com.gallazo.lance.bean.OkHttpBean;
import com.gallazo.lance.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLearningStateUI extends BaseActivity {
    @BindView(R.id.rl_kktj)
    RelativeLayout rlKktj;
    @BindView(R.id.rl_qjtj)
    RelativeLayout rlQjtj;
    @BindView(R.id.rl_cdtj)
    RelativeLayout rlCdtj;
    @BindView(R.id.rl_top_re)
    RelativeLayout rlTopRe;
    @BindView(R.id.tv_top_title)
    TextView tvTopTitle;
    @BindView(R.id.view_cdtj)
    View pointCdtj;
    @BindView(R.id.view_qjtj)
    View pointQjtj;
    @BindView(R.id.view_kktj)
    View pointKktj;

    @Override
    protected void initView() {
        setContentView(R.layout.ui_mylearningstate);
        bind = ButterKnife.bind(this);
        tvTopTitle.setText("我的上课学习状态");
        // All three indicator dots start hidden.
        pointKktj.setVisibility(View.GONE);
        pointQjtj.setVisibility(View.GONE);
        pointCdtj.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {

    }

    /**
     * One main-thread handler is shared by the three requests. A fresh Bundle is made for each
     * message and stays empty on any path that does not succeed.
     */
    private Handler handler = new Handler() {
        OkHttpBean okHttpBean;
        OkHttpBean.ContextBean contextBean;

        @Override
        public void handleMessage(Message msg) {
            progressDismiss();
            Bundle bundle = new Bundle();
            switch (msg.what) {
                case 273:
                    okHttpBean = (OkHttpBean) msg.obj;
                    // A network failure returns before the bundle check, so no screen opens.
                    if (okHttpBean.isHttpFaild()) {
                        showToast("网络异常，请重试！");
                        return;
                    }
                    contextBean = okHttpUtil.contextToBean(okHttpBean.getContext());
                    LogUtil.e("ABS ：" + contextBean.toString());
                    // isSuccess gates the bundle. FROM tells the next screen which statistic DATA
                    // belongs to, here 0 for the 273 request.
                    if (contextBean.isSuccess(MyLearningStateUI.this)) {
                        bundle.putString("DATA", contextBean.data);
                        bundle.putInt("FROM", 0);
                    }
                    break;
                case 272:
                    okHttpBean = (OkHttpBean) msg.obj;
                    if (okHttpBean.isHttpFaild()) {
                        showToast("网络异常，请重试！");
                        return;
                    }
                    contextBean = okHttpUtil.contextToBean(okHttpBean.getContext());
                    LogUtil.e("LEAVE ：" + contextBean.toString());
                    if (contextBean.isSuccess(MyLearningStateUI.this)) {
                        bundle.putString("DATA", contextBean.data);
                        bundle.putInt("FROM", 2);
                    }
                    break;
                case 265:
                    okHttpBean = (OkHttpBean) msg.obj;
                    if (okHttpBean.isHttpFaild()) {
                        showToast("网络异常，请重试！");
                        return;
                    }
                    contextBean = okHttpUtil.contextToBean(okHttpBean.getContext());
                    LogUtil.e("LATE ：" + contextBean.toString());
                    if (contextBean.isSuccess(MyLearningStateUI.this)) {
                        bundle.putString("DATA", contextBean.data);
                        bundle.putInt("FROM", 1);
                    }
                    break;
                default:
                    break;
            }
            // An empty bundle means a failure or an unknown code, so the statistics screen opens
            // only for a successful reply.
            if (!bundle.isEmpty()) {
                openActivity(TruantStatisUI.class, bundle);
            }
        }
    };

    @OnClick({R.id.rl_top_re, R.id.rl_kktj, R.id.rl_qjtj, R.id.rl_cdtj})
    public void onViewClicked(View view) {
        // A new JSONObject is built for each click and carries only the type field, which selects
        // which attendance records the shared endpoint returns.
        JSONObject json = new JSONObject();
        switch (view.getId()) {
            case R.id.rl_top_re:
                finish();
                break;
            case R.id.rl_kktj:
                try {
                    json.put("type", "absenteeis");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Request code 273 is what the handler maps to FROM 0. Progress is shown only when
                // the request actually starts.
                if (okHttpUtil.requestJson(
                        sessionId,
                        "https://www.campus-app.example/student/attendanceRecords/list",
                        json,
                        handler,
                        273)) {
                    progressShow();
                }
                break;
            case R.id.rl_qjtj:
                try {
                    json.put("type", "leave");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Request code 272 is mapped to FROM 2 in the handler.
                if (okHttpUtil.requestJson(
                        sessionId,
                        "https://www.campus-app.example/student/attendanceRecords/list",
                        json,
                        handler,
                        272)) {
                    progressShow();
                }
                break;
            case R.id.rl_cdtj:
                try {
                    json.put("type", "late");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Request code 265 is mapped to FROM 1 in the handler.
                if (okHttpUtil.requestJson(
                        sessionId,
                        "https://www.campus-app.example/student/attendanceRecords/list",
                        json,
                        handler,
                        265)) {
                    progressShow();
                }
                break;
            default:
                break;
        }
    }
}
