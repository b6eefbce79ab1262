/*
 * Lets the user pick a lesson from a list of rows, then either returns the choice to the calling
 * screen or moves on to ChoiceMajorUI to pick a class. The course list comes as JSON text in the
 * launching extras. When that is empty it comes from a network request whose reply reaches the
 * handler under code 280. Both paths end in initLesson, which fills three parallel lists and
 * builds one row per course.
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
import org.json.JSONObject;

public class ChoiceLessonUI extends BaseActivity {

    @BindView(R.id.tv_top_title)
    TextView tvTopTitle;
    @BindView(R.id.rl_top_re)
    RelativeLayout rlTopRe;
    @BindView(R.id.ll_root)
    LinearLayout llRoot;

    /**
     * Parallel lists: index i of mListLesson, mListClass and mListLessonId all describe the same
     * course, so entries must be added and read together.
     */
    private List<String> mListLesson;
    private List<String> mListClass;
    private List<Integer> mListLessonId;

    /**
     * Mode from the FROM extra: 3 returns the choice as a result, and any other value is forwarded
     * to ChoiceMajorUI.
     */
    private int from;

    @Override
    protected void initView() {
        setContentView(R.layout.ui_choicelesson);
        bind = ButterKnife.bind(this);
        tvTopTitle.setText("选择科目");
    }

    @Override
    protected void initData() {
        mListLesson = new ArrayList<>();
        mListLessonId = new ArrayList<>();
        mListClass = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        from = bundle.getInt("FROM");
        try {
            courselist = bundle.getString("CHOICE_COURSE_LIST");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A non-empty list from the caller skips the network. Otherwise the progress indicator is
        // shown only when requestJson reports the request as sent, and the handler dismisses it.
        if (!isNullStr(courselist)) {
            initLesson();
        } else {
            if (okHttpUtil.requestJson(sessionId, "https://www.campus-app.example/teacher/course/list", new JSONObject(),handler, 280))
                progressShow();
        }

    }

    @Override
    protected void initEvent() {

    }

    /**
     * Raw JSON array text of courses, set either from the extras or from the data of the server
     * reply.
     */
    String courselist;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDismiss();
            switch (msg.what) {
                case 280://课程
                    OkHttpBean okHttpBeanCourseList = (OkHttpBean) msg.obj;
                    if (okHttpBeanCourseList.isHttpFaild()) {
                        showToast("网络异常，请重试！");
                        return;
                    } else {
                        OkHttpBean.ContextBean contextBeanCourseList = OkHttpUtil.contextToBean(okHttpBeanCourseList.getContext());
                        LogUtil.e("COURSE_LIST：" + contextBeanCourseList);
                        // The reply data is used only when dontGoLogin passes; otherwise no rows
                        // are built.
                        if (contextBeanCourseList.dontGoLogin(ChoiceLessonUI.this)) {
                            courselist = contextBeanCourseList.data;
                            initLesson();
                        }
                    }
                    break;
            }
        }
    };

    private void initLesson() {
        try {
            // An exception while parsing is logged and ends the loop, but rows are still built for
            // the courses already added.
            JSONArray jsonArr = OtherTools.creatJsonArr(courselist);
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject json = jsonArr.optJSONObject(i);

                // Missing fields become an empty string or 0 through the opt getters. The class
                // value stays a string and is handed on as is, and ChoiceMajorUI parses it as its
                // own array.
                mListLesson.add(json.optString("name"));
                mListLessonId.add(json.optInt("id"));
                mListClass.add(json.optString("class"));
            }
        } catch (Exception e) {
            LogUtil.e("ChoiceLessonUI : " + e);
        }

        // For a two-course array this adds two rows, and a click on the second reads position 1
        // from all three lists.
        for (int i = 0; i < mListLesson.size(); i++) {
            View v = getLayoutInflater().inflate(R.layout.item_choice, null);
            TextView tvName = (TextView) v.findViewById(R.id.tv_item_name);
            tvName.setText(mListLesson.get(i));
            // Copied into a final local so each click listener keeps its own row index.
            final int position = i;
            (v.findViewById(R.id.rl_choice)).setOnClickListener(new OnClickEvent() {
                @Override
                public void singleClick(View v) {
                        // from 3: hand the chosen lesson back to the caller
                        if (from == 3) {
                            intent = new Intent();
                            LogUtil.e(position + "-" + mListLesson.get(position));
                            intent.putExtra("LESSON", mListLesson.get(position));
                            intent.putExtra("LESSONID", mListLessonId.get(position));
                            intent.putExtra("CHOICE_CLASS_LIST", mListClass.get(position));
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("FROM", from);
                            bundle.putInt("ID", mListLessonId.get(position));
                            bundle.putString("MAJOR", mListLesson.get(position));
                            bundle.putString("CHOICE_CLASS_LIST", mListClass.get(position));
                            // MAJOR carries the lesson name here, and ChoiceMajorUI later forwards
                            // it to TruantListUI.
                            openActivity(ChoiceMajorUI.class, bundle);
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
