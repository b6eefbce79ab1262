/*
 * Lets the user pick a class of the lesson chosen in ChoiceLessonUI. The class list arrives as
 * JSON text in the CHOICE_CLASS_LIST extra, and initMajor turns it into one row per class. When
 * FROM is 3, a click returns the class name and id to the caller. Otherwise the click requests the
 * attendance list for that lesson and class. The reply comes back under code 274, opens
 * TruantListUI and closes this screen.
 */
package com.gallazo.lance.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gallazo.lance.R;
import com.gallazo.lance.base.BaseActivity;
import com.gallazo.lance.bean.OkHttpBean;
import com.gallazo.lance.listener.OnClickEvent;
import com.gallazo.lance.utils.LogUtil;
import com.gallazo.lance.utils.OtherTools;
import com.gallazo.lance.utils.netutils.OkHttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceMajorUI extends BaseActivity {

    @BindView(R.id.tv_top_title)
    TextView tvTopTitle;
    @BindView(R.id.rl_top_re)
    RelativeLayout rlTopRe;
    @BindView(R.id.ll_root)
    LinearLayout llRoot;

    private List<String> mListMajor;
    private List<Integer> mListMajorId;
    private List<Integer> mListMajorNumber;

    /**
     * Mode from the caller: 3 returns the choice, while 0, 1 and 2 select the attendance type sent
     * to the server.
     */
    private int from;
    /**
     * Lesson id and lesson name passed on from ChoiceLessonUI: lessonId goes into each attendance
     * request, and major goes into the TruantListUI extras.
     */
    private int lessonId;
    private String major;

    @Override
    protected void initView() {
        setContentView(R.layout.ui_choicemajor);
        bind = ButterKnife.bind(this);
        tvTopTitle.setText("选择班级");
    }

    @Override
    protected void initData() {
        mListMajor = new ArrayList<>();
        mListMajorId = new ArrayList<>();
        mListMajorNumber = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        from = bundle.getInt("FROM");
        lessonId = bundle.getInt("ID");
        major = bundle.getString("MAJOR");
        classlist = bundle.getString("CHOICE_CLASS_LIST");
        LogUtil.e("CHOICE_LIST: " + classlist);
        initMajor();
    }

    @Override
    protected void initEvent() {

    }

    String classlist;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before the switch, so the indicator is also hidden when the request
            // failed.
            progressDismiss();
            switch (msg.what) {
                case 281://班级
                    OkHttpBean okHttpBeanCourseList = (OkHttpBean) msg.obj;
                    if (okHttpBeanCourseList.isHttpFaild()) {
                        showToast("网络异常，请重试！");
                        return;
                    } else {
                        OkHttpBean.ContextBean contextBeanCourseList = OkHttpUtil.contextToBean(okHttpBeanCourseList.getContext());
                        LogUtil.e("CLASS_LIST：" + contextBeanCourseList);
                        if (contextBeanCourseList.dontGoLogin(ChoiceMajorUI.this)) {
                            classlist = contextBeanCourseList.data;
                            initMajor();
                        }
                    }
                    break;
                // Reply to the attendance request sent by a row click.
                case 274://考勤列表
                    OkHttpBean okHttpBeanAttendList = (OkHttpBean) msg.obj;
                    if (okHttpBeanAttendList.isHttpFaild()) {
                        showToast("网络异常，请重试！");
                        return;
                    } else {
                        OkHttpBean.ContextBean contextBeanAttendList = OkHttpUtil.contextToBean(okHttpBeanAttendList.getContext());
                        Bundle bundle = new Bundle();
                        bundle.putInt("FROM", from);
                        bundle.putString("MAJOR", major);
                        // The raw data string is passed on unchanged, and TruantListUI receives it
                        // under DATA.
                        bundle.putString("DATA", contextBeanAttendList.data);
                        openActivity(TruantListUI.class, bundle);
                        // Closing this screen after opening the list means going back from
                        // TruantListUI skips the class picker.
                        finish();
                    }
                    break;
            }
        }
    };

    private void initMajor() {

        try {
            // Same parsing as the lesson list: a bad entry ends the loop, rows are still built for
            // the classes read before it, and missing fields become empty strings or 0.
            JSONArray jsonArr = OtherTools.creatJsonArr(classlist);
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject json = jsonArr.optJSONObject(i);
                mListMajor.add(json.optString("name"));
                mListMajorId.add(json.optInt("id"));
                mListMajorNumber.add(json.optInt("serialNumber"));
            }
        } catch (Exception e) {
            LogUtil.e("ChoiceMajorUI : " + e);
        }


        for (int i = 0; i < mListMajor.size(); i++) {
            View v = getLayoutInflater().inflate(R.layout.item_choice, null);
            TextView tvName = (TextView) v.findViewById(R.id.tv_item_name);
            tvName.setText(mListMajor.get(i));
            // Final copy of the index so each listener refers to its own row.
            final int currentItem = i;
            (v.findViewById(R.id.rl_choice)).setOnClickListener(new OnClickEvent() {
                @Override
                public void singleClick(View v) {
                        // from 3: hand the chosen class back to the caller
                        if (from == 3) {
                            intent = new Intent();
                            intent.putExtra("MAJOR", mListMajor.get(currentItem));
                            intent.putExtra("MAJORID", mListMajorId.get(currentItem));
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            JSONObject json = new JSONObject();
                            try {
                                // Both ids are sent as strings. For lessonId 12, class id 5 and
                                // from 1 the body is
                                // {"courseId":"12","classId":"5","type":"late"}.
                                json.put("courseId", String.valueOf(lessonId));
                                json.put("classId", String.valueOf(mListMajorId.get(currentItem)));
                                // A from value outside 0 to 2 adds no type field, and the request
                                // is sent without it.
                                switch (from) {
                                    case 0:
                                        json.put("type", "absenteeis");
                                        break;
                                    case 1:
                                        json.put("type", "late");
                                        break;
                                    case 2:
                                        json.put("type", "leave");
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The progress indicator appears only when requestJson reports the
                            // request as sent, and the handler hides it when the reply arrives.
                            if (okHttpUtil.requestJson(sessionId, "https://www.campus-app.example/teacher/attendance/list", json, handler, 274))
                                progressShow();
                        }
                }
            });
            llRoot.addView(v);
        }
    }

    @OnClick({R.id.rl_top_re})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_top_re:
                finish();
                break;
        }
    }

}
