/*
 * Shows one message in detail, taken either from a MessageBean passed under the "BEAN" extra or,
 * when that is absent, from a JSON payload read from the push extra string. Homework messages that
 * carry a businessId start a detail request tagged 296. Its reply comes back to the handler, which
 * fills the teacher, course title, content and an optional first attachment image. Every other
 * message is shown as a report notice using the text already on hand, and the timestamp is set
 * from the incoming data before any reply arrives.
 */
package com.gallazo.lance.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.gallazo.lance.R;
import com.gallazo.lance.base.BaseActivity;
import com.gallazo.lance.bean.MessageBean;
import com.gallazo.lance.bean.OkHttpBean;
import com.gallazo.lance.utils.ImageUtil;
import com.gallazo.lance.utils.LogUtil;
import com.gallazo.lance.utils.OtherTools;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageDetailUI extends BaseActivity {
    @BindView(R.id.tv_detail_time)
    TextView tvTime;
    @BindView(R.id.iv_detail)
    ImageView ivDetail;
    @BindView(R.id.tv_detail_title)
    TextView tvTitle;
    @BindView(R.id.tv_detail_teacher)
    TextView tvTeacher;
    @BindView(R.id.tv_detail_content)
    TextView tvContent;
    @BindView(R.id.rl_top_re)
    RelativeLayout rlTopRe;
    @BindView(R.id.tv_top_title)
    TextView tvTopTitle;

    @Override
    protected void initView() {
        setContentView(R.layout.ui_messagedetail);
        bind = ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        // A null bean switches to the push payload path, where the extras bundle must be non-null
        // because getExtras() is dereferenced without a check.
        MessageBean bean = (MessageBean) this.getIntent().getSerializableExtra("BEAN");
        if (bean == null) {
            JSONObject json = OtherTools.creatJson(getIntent().getExtras().getString("cn.jpush.android.EXTRA"));
            // On the push path a non-empty businessId alone selects the homework request, and the
            // progress dialog is shown only if requestJson reports that the request was started.
            if (!isNullStr(json.optString("businessId"))) {
                if (okHttpUtil.requestJson(
                        sessionId,
                        "https://www.campus-app.example/homework/detail/" + json.optString("businessId"),
                        new JSONObject(),
                        handler,
                        296)) {
                    progressShow();
                }
            } else {
                tvTopTitle.setText("举报通知");
                tvTitle.setText("举报通知");
                tvTeacher.setVisibility(View.GONE);
                tvContent.setText(json.optString("content"));
            }
            // Runs for both push branches, so the time appears even while the homework request is
            // still pending.
            tvTime.setText(OtherTools.messageLongToTime(json.optLong("createdDate")));
        } else {
            tvTime.setText(OtherTools.messageLongToTime(bean.time));
            // Homework is recognised by a keyword in the title, not by businessId. A homework
            // title with an empty businessId leaves only the title bar and the time filled.
            if (bean.title.contains("作业")) {
                tvTopTitle.setText("作业提醒");
                if (!isNullStr(bean.businessId)) {
                    if (okHttpUtil.requestJson(
                            sessionId,
                            "https://www.campus-app.example/homework/detail/" + bean.businessId,
                            new JSONObject(),
                            handler,
                            296)) {
                        progressShow();
                    } else {
                        // Reached when requestJson declines to start the request, so no progress
                        // dialog is shown.
                        showToast("作业不存在");
                    }
                }
            } else {
                tvTopTitle.setText("举报通知");
                tvTitle.setText("举报通知");
                tvTeacher.setVisibility(View.GONE);
                tvContent.setText(bean.content);
            }
        }
    }

    @OnClick({R.id.rl_top_re})
    public void onViewClicked() {
        finish();
    }

    /**
     * Created on the main thread during field initialisation, so handleMessage runs there and may
     * touch the views directly. The progress dialog is dismissed for every message before the code
     * is checked.
     */
    Handler handler = new Handler() {
        OkHttpBean okHttpBeanDetail;
        OkHttpBean.ContextBean contextBeanDetail;

        @Override
        public void handleMessage(Message msg) {
            progressDismiss();
            switch (msg.what) {
                case 296:
                    okHttpBeanDetail = (OkHttpBean) msg.obj;
                    if (okHttpBeanDetail.isHttpFaild()) {
                        showToast("网络异常，请重试！");
                        return;
                    }
                    contextBeanDetail = okHttpUtil.contextToBean(okHttpBeanDetail.getContext());
                    LogUtil.e("作业详情返回：" + contextBeanDetail.toString());
                    // The views are filled only when dontGoLogin returns true for this activity.
                    if (contextBeanDetail.dontGoLogin(MessageDetailUI.this)) {
                        JSONObject json = OtherTools.creatJson(contextBeanDetail.data);
                        tvTeacher.setText(json.optString("teacherName"));
                        tvContent.setText(json.optString("content"));
                        tvTitle.setText("【" + json.optString("courseName") + "】作业通知");
                        JSONArray jsonArray = json.optJSONArray("attachmentList");
                        // Only the first attachment is used: it is read as a base64 string and
                        // decoded into a bitmap. The image view is left as it is when the list is
                        // missing or empty.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            String base64 = jsonArray.optString(0);
                            Logger.e(base64);
                            Bitmap bitmap1= ImageUtil.base64ToBitmap(base64);
                            ivDetail.setImageBitmap(bitmap1);
                        }


                    }
                    break;
                default:
                    break;
            }
        }
    };

}
