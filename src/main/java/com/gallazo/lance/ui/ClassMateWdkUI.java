/*
 * Shows the students stored under the course_student_wdk preference, lets the teacher mark each
 * one through a bottom popup, and posts the chosen marks as attendance records. initData turns
 * each stored student into a StudentBean for the list. In the same pass it adds a record to
 * jsonUpArr holding studentId, courseDetailId and an empty type. A popup choice rewrites the type
 * of the matching record, and the submit button sends the records that have a type under
 * recordsList. The reply arrives on handler with code 264, which reports the outcome and closes
 * the screen with RESULT_OK.
 */
package com.gallazo.lance.ui;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gallazo.lance.R;
import com.gallazo.lance.adapter.StudentRecylerViewAdapter;
import com.gallazo.lance.base.BaseActivity;
import com.gallazo.lance.bean.OkHttpBean;
import com.gallazo.lance.bean.StudentBean;
import com.gallazo.lance.impl.OnItemContentListener;
import com.gallazo.lance.impl.OnItemListener;
import com.gallazo.lance.utils.OtherTools;
import com.gallazo.lance.utils.PreferenceUtil;
import com.gallazo.lance.utils.netutils.OkHttpUtil;
import com.gallazo.lance.view.FinishProjectPopupWindow;
import com.gallazo.lance.view.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 未到课学生
 *
 */

public class ClassMateWdkUI extends BaseActivity {


    @BindView(R.id.rv_classmatelist)
    RecyclerView recyclerView;
    @BindView(R.id.tv_top_title)
    TextView tvTopTitle;
    @BindView(R.id.rl_top_re)
    RelativeLayout rlTopRe;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    @BindView(R.id.ll_root)
    LinearLayout llRoot;

    /**
     * Rows shown by the adapter, in the same order as the stored students; a clicked row's
     * position indexes into this list.
     */
    private List<StudentBean> mDatas;
    private FinishProjectPopupWindow mFinishProjectPopupWindow;
    /**
     * Stays 0 when the launching intent carries no extras, because the exception from getExtras()
     * is caught and the field keeps its default.
     */
    private int courseDetailId;
    /**
     * Upload records, one per student. They are matched to students by studentId rather than by
     * position, because a popup choice moves a record to the end.
     */
    private JSONArray jsonUpArr;
    private JSONObject jsonUpObj;


    @Override
    protected void initView() {
        setContentView(R.layout.ui_classmatewdk);
        bind = ButterKnife.bind(this);
        tvTopTitle.setText("未到课同学");

        // The popup's click listener only dismisses it; the chosen text arrives separately through
        // setOnItemContentListener, which is set on each row click.
        mFinishProjectPopupWindow = new FinishProjectPopupWindow(this, itemsOnClick);
    }

    @Override
    protected void initData() {
        okHttpUtil = new OkHttpUtil(this);
        try {
            courseDetailId = getIntent().getExtras().getInt("courseDetailId");

        } catch ( Exception e ) {
            e.printStackTrace();

        }

        jsonUpArr = new JSONArray();
        // Students are read from preferences rather than from the intent, so whatever was last
        // stored under course_student_wdk decides the list.
        JSONArray jsonArray = OtherTools.creatJsonArr(PreferenceUtil.getString(context, "course_student_wdk"));
        mDatas = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonStudent = jsonArray.optJSONObject(i);
            StudentBean bean = new StudentBean(
                    jsonStudent.optInt("id"),
                    jsonStudent.optString("name"),
                    jsonStudent.optString("sex").equals("male"),
                    jsonStudent.optString("username"),
                    jsonStudent.optString("className"),
                    OtherTools.creatJson(PreferenceUtil.getString(context, "logincontext")).optString("schoolName"),
                    jsonStudent.optString("departmentName"),
                    jsonStudent.optInt("year"),
                    getFilterNu(jsonStudent.optString("nativePlace")));
            mDatas.add(bean);
            try {
                jsonUpObj = new JSONObject();
                // studentId is stored as a String and is later found with optString compared
                // against String.valueOf(bean.id).
                jsonUpObj.put("studentId", String.valueOf(bean.id));
                jsonUpObj.put("courseDetailId", courseDetailId);
                // An empty type marks a student not yet handled by the popup.
                jsonUpObj.put("type", "");
                jsonUpArr.put(jsonUpObj);
            } catch ( JSONException e ) {
                e.printStackTrace();
            }
        }
        // With no students there is nothing to submit, so the button is hidden.
        if ( mDatas.size() < 1 ) {
            btnSubmit.setVisibility(View.GONE);
        }


    }

    @Override
    protected void initEvent() {


        // The adapter reads mDatas, so initData must have filled it before this runs.
        StudentRecylerViewAdapter studentRecylerViewAdapter = new StudentRecylerViewAdapter(this, mDatas, true);
        //点击事件
        studentRecylerViewAdapter.setOnItemListener(new OnItemListener() {


            @Override
            public void onItemClick(View view, int position) {
                //设置tv的内容
                final TextView tvOperate = (TextView) view;
                final StudentBean studentBean = mDatas.get(position);
                mFinishProjectPopupWindow.showAtLocation((View) findViewById(R.id.ll_root),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                //调用popup的item点击事件
                mFinishProjectPopupWindow.setOnItemContentListener(new OnItemContentListener() {
                    @Override
                    public void onItemClick(View view, String content) {
                        tvOperate.setText(content);
                        tvOperate.setBackground(getResources().getDrawable(R.drawable.shape_button_background));
                        tvOperate.setTextColor(getResources().getColor(R.color.white));
                        for ( int i = 0; i < jsonUpArr.length(); i++ ) {
                            JSONObject jsonObject = jsonUpArr.optJSONObject(i);
                            boolean equals = jsonObject.optString("studentId").equals(String.valueOf(studentBean.id));

                            try {
                                if ( equals ) {
                                    JSONObject newJson;
                                    // 旷课 maps to absenteeis, 请假 to leave, and any other popup text
                                    // to normal; for example, choosing 请假 for student 12 sets that
                                    // record's type to leave.
                                    if ( content.equals("旷课") ) {
                                        // put returns the same object, so newJson is the record
                                        // itself, already updated in place.
                                        newJson = jsonObject.put("type", "absenteeis");
                                    } else if ( content.equals("请假") ) {
                                        newJson = jsonObject.put("type", "leave");
                                    } else {
                                        newJson = jsonObject.put("type", "normal");
                                    }
                                    // Removing and re-appending moves the updated record to the
                                    // end of the array; its content was changed before the move.
                                    jsonUpArr.remove(i);
                                    jsonUpArr.put(newJson);
                                }
                            } catch ( JSONException e ) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            }


        });
        recyclerView.setAdapter(studentRecylerViewAdapter);
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
    }

    @OnClick({R.id.rl_top_re, R.id.btn_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_top_re:
                finish();
                break;
            case R.id.btn_submit:
                JSONObject json = new JSONObject();

                JSONArray jsonArray = new JSONArray();
                // Only records whose type fails the isNullStr check are copied into recordsList;
                // the rest are skipped.
                for ( int i = 0; i < jsonUpArr.length(); i++ ) {
                    JSONObject jsonObj = jsonUpArr.optJSONObject(i);
                    if ( isNullStr(jsonObj.optString("type")) ) {
                        continue;
                    }
                    jsonArray.put(jsonObj);
                }
                try {
                    json.put("recordsList", jsonArray);
                } catch ( JSONException e ) {
                    e.printStackTrace();
                }

                // Progress is shown only when requestJson reports the request was started; the
                // reply comes back to handler with what = 264.
                if ( okHttpUtil.requestJson(sessionId, "https://www.attendance-demo.example/teacher/attendance/update", json, handler, 264) ) {
                    progressShow();
                }
                break;
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message dismisses the progress dialog first, whatever its code.
            progressDismiss();
            switch ( msg.what ) {
                case 264:
                    okHttpBeanWdk = (OkHttpBean) msg.obj;
                    if ( okHttpBeanWdk.isHttpFaild() ) {
                        showToast("网络异常，请重试！");
                    } else {
                        contextBeanWdk = okHttpUtil.contextToBean(okHttpBeanWdk.getContext());
                        // When dontGoLogin is false nothing more happens here and the screen stays
                        // open.
                        if ( contextBeanWdk.dontGoLogin(ClassMateWdkUI.this) ) {
                            if ( contextBeanWdk.success ) {
                                showToast("操作成功");
                            } else {
                                showToast("提示："+contextBeanWdk.message);
                            }
                            // RESULT_OK is set both on success and on a server-side refusal, so
                            // the caller sees RESULT_OK either way.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }

                    break;

            }
        }
    };
    OkHttpUtil okHttpUtil;
    OkHttpBean okHttpBeanWdk;
    OkHttpBean.ContextBean contextBeanWdk;
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {

            //隐藏底部
            mFinishProjectPopupWindow.dismiss();

        }
    };
}
