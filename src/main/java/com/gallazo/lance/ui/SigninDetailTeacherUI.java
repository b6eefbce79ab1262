/*
 * Shows a teacher's view of one scheduled class session and fetches two student lists for it.
 * initView reads the ClassScheduleBean passed under the "BEAN" extra and fills the header labels.
 * initData then posts two JSON requests whose replies reach the shared handler with what codes 262
 * and 263. The 262 reply fills mData, caches its rows in preferences and sets the count label and
 * up to three icons; the 263 reply caches its rows and sets only a count. Clicks open related
 * screens, and a return from request code 10 runs initData again to refresh both lists.
 */
package com.gallazo.lance.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gallazo.lance.R;
import com.gallazo.lance.base.BaseActivity;
import com.gallazo.lance.bean.ClassScheduleBean;
import com.gallazo.lance.bean.OkHttpBean;
import com.gallazo.lance.bean.StudentBean;
import com.gallazo.lance.utils.LogUtil;
import com.gallazo.lance.utils.OtherTools;
import com.gallazo.lance.utils.PreferenceUtil;
import com.gallazo.lance.utils.netutils.OkHttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SigninDetailTeacherUI extends BaseActivity {
    @BindView(R.id.rl_top_re)
    RelativeLayout rlTopRe;
    @BindView(R.id.tv_top_title)
    TextView tvTopTitle;
    @BindView(R.id.tv_curriculum)
    TextView tvCurriculum;
    @BindView(R.id.tv_room)
    TextView tvRoom;
    @BindView(R.id.tv_week)
    TextView tvWeek;
    @BindView(R.id.tv_lesson)
    TextView tvLesson;
    @BindView(R.id.tv_edit)
    TextView tvEdit;
    @BindView(R.id.iv_icon1)
    ImageView ivIcon1;
    @BindView(R.id.iv_icon2)
    ImageView ivIcon2;
    @BindView(R.id.iv_icon3)
    ImageView ivIcon3;
    @BindView(R.id.tv_student_size)
    TextView tvStudentSize;
    @BindView(R.id.ll_kttx)
    LinearLayout llKttx;
    @BindView(R.id.tv_wdktx)
    TextView tvWdktx;

    OkHttpUtil okHttpUtil;
    /**
     * Session passed in through the intent; its id is appended to both request URLs and is
     * forwarded to EditWxUI and ClassMateWdkUI.
     */
    private ClassScheduleBean bean;
    /**
     * Students parsed from the 262 reply, in the order of the rows; only the first three are drawn
     * as icons, and the rest count only toward the size label.
     */
    private List<StudentBean> mData;
    private List<StudentBean> mDataWdk;
    /**
     * Raw reply and parsed context for the 262 request; the pair below holds the same for the 263
     * request.
     */
    OkHttpBean okHttpBeanStudent;
    OkHttpBean.ContextBean contextBeanStudent;
    OkHttpBean okHttpBeanStudentWdk;
    OkHttpBean.ContextBean contextBeanStudentWdk;

    @Override
    protected void initView() {
        setContentView(R.layout.ui_signindetailteacher);
        bind = ButterKnife.bind(this);
        tvTopTitle.setText("课程签到详情");
        try {
            // If getExtras() returns null or the cast fails, the exception is logged and an empty
            // bean is used, so the labels below still get set.
            bean = (ClassScheduleBean) getIntent().getExtras().getSerializable("BEAN");
        } catch (Exception e) {
            LogUtil.e(e.toString());
            bean = new ClassScheduleBean();
        }
        LogUtil.e(bean.toString());
        tvCurriculum.setText(bean.name);
        tvRoom.setText("教室：" + bean.classRoomName);
        tvWeek.setText("周数：" + bean.week);
        tvLesson.setText("节数：" + bean.sectionBegin + "-" + bean.sectionEnd + "节");
    }

    @Override
    protected void initData() {
        okHttpUtil = new OkHttpUtil(this);
        mData = new ArrayList<>();
        mDataWdk = new ArrayList<>();
        JSONObject json = new JSONObject();
        try {
            // Both requests share this body, so each list arrives as a single page of at most 999
            // rows.
            json.put("page", "1");
            json.put("rows", "999");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The last argument comes back as msg.what in the handler, which routes each reply; the
        // spinner is shown only when requestJson returns true.
        if (okHttpUtil.requestJson(sessionId, "https://www.app-server.example/course/students/" + bean.id, json, handler, 262))
            progressShow();
        if (okHttpUtil.requestJson(sessionId, "https://www.app-server.example/course/absent/" + bean.id, json, handler, 263))
            progressShow();
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs for every reply, before the failure check, so a failed request still hides the
            // spinner.
            progressDismiss();
            switch (msg.what) {
                case 262:
                    okHttpBeanStudent = (OkHttpBean) msg.obj;
                    // On a transport failure only a toast is shown, and mData and the labels keep
                    // their earlier state.
                    if (okHttpBeanStudent.isHttpFaild()) {
                        showToast("网络异常，请重试！");
                        return;
                    }
                    contextBeanStudent = okHttpUtil.contextToBean(okHttpBeanStudent.getContext());
                    // Parsing runs only when dontGoLogin returns true; otherwise this reply
                    // changes nothing on screen.
                    if (contextBeanStudent.dontGoLogin(SigninDetailTeacherUI.this)) {
                        // The rows array is stored as a string under "rows" inside the data JSON;
                        // it is cached raw under course_student before each row is parsed.
                        JSONArray ja = OtherTools.creatJsonArr(OtherTools.creatJson(contextBeanStudent.data).optString("rows"));
                        PreferenceUtil.putString(context, "course_student", ja.toString());
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject json = ja.optJSONObject(i);
                            // isMan is true only for the exact string "male". schoolName comes
                            // from the cached logincontext rather than from the row, and
                            // nativePlace passes through getFilterNu.
                            StudentBean bean = new StudentBean(json.optString("name"),
                                    json.optString("sex").equals("male"), json.optString("username"),
                                    json.optString("className"), OtherTools.creatJson(PreferenceUtil.getString(context, "logincontext")).optString("schoolName"), json.optString("departmentName"),
                                    json.optInt("year"), getFilterNu(json.optString("nativePlace")));
                            mData.add(bean);
                        }
                        Drawable nan = getResources().getDrawable(R.drawable.personal_student_nan_default);
                        Drawable nv = getResources().getDrawable(R.drawable.personal_student_nv_default);
                        tvStudentSize.setText(mData.size() + "人");
                        // Fills one icon per student, up to three. For example, with 2 students,
                        // icons 1 and 2 get the drawable picked by isMan and icon 3 is hidden.
                        // With 5 students, all three icons are filled.
                        switch (mData.size()) {
                            case 0:
                                ivIcon1.setVisibility(View.GONE);
                                ivIcon2.setVisibility(View.GONE);
                                ivIcon3.setVisibility(View.GONE);
                                break;
                            case 1:
                                ivIcon1.setImageDrawable(mData.get(0).isMan ? nan : nv);
                                ivIcon2.setVisibility(View.GONE);
                                ivIcon3.setVisibility(View.GONE);
                                break;
                            case 2:
                                ivIcon1.setImageDrawable(mData.get(0).isMan ? nan : nv);
                                ivIcon2.setImageDrawable(mData.get(1).isMan ? nan : nv);
                                ivIcon3.setVisibility(View.GONE);
                                break;
                            default:
                                ivIcon1.setImageDrawable(mData.get(0).isMan ? nan : nv);
                                ivIcon2.setImageDrawable(mData.get(1).isMan ? nan : nv);
                                ivIcon3.setImageDrawable(mData.get(2).isMan ? nan : nv);

                                break;
                        }

                    }
                    break;
                case 263:
                    okHttpBeanStudentWdk = (OkHttpBean) msg.obj;
                    if (okHttpBeanStudentWdk.isHttpFaild()) {
                        showToast("网络异常，请重试！");
                        return;
                    }
                    contextBeanStudentWdk = okHttpUtil.contextToBean(okHttpBeanStudentWdk.getContext());
                    if (contextBeanStudentWdk.dontGoLogin(SigninDetailTeacherUI.this)) {
                        // Uses the same rows layout as the 262 reply, but these rows are only
                        // cached under course_student_wdk and counted, not parsed into beans.
                        JSONArray ja = OtherTools.creatJsonArr(OtherTools.creatJson(contextBeanStudentWdk.data).optString("rows"));
                        PreferenceUtil.putString(context, "course_student_wdk", ja.toString());
                        tvWdktx.setText(ja.length() + "人");
                    }
                    break;
            }
        }
    };

    @Override
    protected void initEvent() {
    }

    @OnClick({R.id.rl_top_re, R.id.tv_edit,R.id.ll_kttx,R.id.tv_wdktx})
    public void onViewClicked(View view) {
        // Created on every click but filled only in the tv_edit case.
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.rl_top_re:
                finish();
                break;
            case R.id.ll_kttx:
                openActivity(ClassMateUI.class);
                break;
            case R.id.tv_edit:
                bundle.putSerializable("BEAN", bean);
                openActivity(EditWxUI.class,bundle);
                break;
            case R.id.tv_wdktx:
                // Started for result with code 10, so onActivityResult reloads both lists when
                // that screen returns.
                intent = new Intent(SigninDetailTeacherUI.this,ClassMateWdkUI.class);
                intent.putExtra("courseDetailId",bean.id);
                startActivityForResult(intent,10);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                // Runs whatever the result code, including a cancelled return, and sends both
                // requests again.
                initData();
                break;
        }
    }
}
