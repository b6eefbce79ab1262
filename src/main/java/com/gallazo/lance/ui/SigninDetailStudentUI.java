/*
 * Screen where a student views one scheduled class and signs in or out of it. initView reads the
 * class record from the intent and fills the labels and button text. initData starts location
 * updates and requests the class roster, and it reads bean, so it must run after initView. The
 * location listener keeps the latest fix in fields, and goSign sends that fix with the device id.
 * Both network replies come back to one Handler, told apart by the request codes 262 and 279.
 */
package com.gallazo.lance.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MapView;
import com.gallazo.lance.R;
import com.gallazo.lance.base.BaseActivity;
import com.gallazo.lance.bean.ClassScheduleBean;
import com.gallazo.lance.bean.OkHttpBean;
import com.gallazo.lance.bean.StudentBean;
import com.gallazo.lance.utils.DialogUtil;
import com.gallazo.lance.utils.LogUtil;
import com.gallazo.lance.utils.OtherTools;
import com.gallazo.lance.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生课程签到详情：课程、老师、同学，按考勤状态签到或签退
 */
public class SigninDetailStudentUI extends BaseActivity {
    @BindView(R.id.mapview)
    MapView mapview;
    @BindView(R.id.tv_curriculum)
    TextView tvCurriculum;
    @BindView(R.id.tv_room)
    TextView tvRoom;
    @BindView(R.id.tv_week)
    TextView tvWeek;
    @BindView(R.id.tv_lesson)
    TextView tvLesson;
    @BindView(R.id.tv_teacher)
    TextView tvTeacher;
    @BindView(R.id.iv_icon1)
    ImageView ivIcon1;
    @BindView(R.id.iv_icon2)
    ImageView ivIcon2;
    @BindView(R.id.iv_icon3)
    ImageView ivIcon3;
    @BindView(R.id.tv_student_size)
    TextView tvStudentSize;
    @BindView(R.id.rl_top_re)
    RelativeLayout rlTopRe;
    @BindView(R.id.tv_top_title)
    TextView tvTopTitle;
    @BindView(R.id.ll_kttx)
    LinearLayout llKttx;
    @BindView(R.id.btn_sign)
    Button btnSign;

    /**
     * Class record from the launching intent, or a blank record on failure; initData, goSign and
     * the click handler read its id and attendanceType.
     */
    private ClassScheduleBean bean;
    /**
     * Filled from the roster reply; its size is the shown count and its first three entries pick
     * the avatar images.
     */
    private List<StudentBean> mData;
    /**签到或签退*/
    private String signType;

    @Override
    protected void initView() {
        setContentView(R.layout.ui_signindetailstudent);
        bind = ButterKnife.bind(this);
        tvTopTitle.setText("课程签到详情");
        try {
            // A null extras bundle or a value of another type throws here, and a blank record
            // replaces it.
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
        tvTeacher.setText(bean.teacherName);
        // Only goSignOut shows the sign-out label; any other value, null included, shows sign-in,
        // though the click handler still refuses types other than goSignIn and goSignOut.
        btnSign.setText("goSignOut".equals(bean.attendanceType) ? "签退" : "签到");
    }

    @Override
    protected void initData() {
        // Kept in the field below and sent as the device value of each sign request.
        android_id = Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID);
        initLocation();
        mData = new ArrayList<>();
        JSONObject json = new JSONObject();
        try {
            // Page 1 with 999 rows asks for the whole roster in one reply.
            json.put("page", "1");
            json.put("rows", "999");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // requestJson returns whether the request went out; the spinner shows only then, and
        // handleMessage dismisses it when the reply arrives.
        if (okHttpUtil.requestJson(sessionId, "https://www.app-server.example/course/students/" + bean.id, json, handler, 262))
            progressShow();
    }

    /**
     * Latest fix from the listener; both stay 0.0 until the first callback, so a sign before then
     * sends zero coordinates.
     */
    double mCurrentLat;
    double mCurrentLon;
    String android_id;
    LocationClient mLocationClient;
    /**
     * Accuracy radius of the latest fix, sent as text in the accuracy field.
     */
    float mCurrentRadius;

    private void initLocation() {
        mLocationClient = new LocationClient(getApplicationContext());// 定位初始化
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
        option.setCoorType("bd09ll");// 返回百度经纬度坐标
        // A 1000 ms scan span makes the client repeat fixes, so the fields follow the device until
        // onDestroy stops it.
        option.setScanSpan(1000);// 定位请求间隔1000ms
        option.setOpenGps(true);// 打开gps进行定位
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Overwrites the previous fix; goSign sends whatever was stored last.
                mCurrentLat = location.getLatitude();
                mCurrentLon = location.getLongitude();
                mCurrentRadius = location.getRadius();
            }

            @Override
            public void onConnectHotSpotMessage(String arg0, int arg1) {
            }
        });
        mLocationClient.start();
    }

    /**
     * Receives both network replies; every message first dismisses the spinner, whatever its code.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            progressDismiss();
            switch (msg.what) {
                case 262:
                    OkHttpBean okHttpBeanStudent = (OkHttpBean) msg.obj;
                    // On transport failure only the toast shows, and the roster and icons keep
                    // their previous state.
                    if (okHttpBeanStudent.isHttpFaild()) {
                        showToast("网络异常，请重试！");
                        return;
                    }
                    OkHttpBean.ContextBean contextBeanStudent = okHttpUtil.contextToBean(okHttpBeanStudent.getContext());
                    // The roster is parsed only when dontGoLogin returns true for this reply.
                    if (contextBeanStudent.dontGoLogin(SigninDetailStudentUI.this)) {
                        // creatJson and creatJsonArr return empty containers on bad input, so a
                        // missing rows field gives zero students instead of an exception.
                        JSONArray ja = OtherTools.creatJsonArr(OtherTools.creatJson(contextBeanStudent.data).optString("rows"));
                        // The raw roster is also saved under course_student, replacing any list
                        // saved earlier.
                        PreferenceUtil.putString(context, "course_student", ja.toString());
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject json = ja.optJSONObject(i);
                            // Each row becomes a StudentBean; the school name comes from the saved
                            // login reply rather than the row, and sex equal to male sets the flag
                            // that picks the avatar.
                            StudentBean bean = new StudentBean(json.optString("name"),
                                    json.optString("sex").equals("male"), json.optString("username"),
                                    json.optString("className"), OtherTools.creatJson(PreferenceUtil.getString(context, "logincontext")).optString("schoolName"), json.optString("departmentName"),
                                    json.optInt("year"), getFilterNu(json.optString("nativePlace")));
                            // Appends without clearing, so a second 262 reply would add the roster
                            // again.
                            mData.add(bean);
                        }
                        Drawable nan = getResources().getDrawable(R.drawable.personal_student_nan_default);
                        Drawable nv = getResources().getDrawable(R.drawable.personal_student_nv_default);
                        tvStudentSize.setText(mData.size() + "人");
                        ImageView[] icons = {ivIcon1, ivIcon2, ivIcon3};
                        // Shows up to three avatars; for example, with two students icons 1 and 2
                        // get gendered images and icon 3 is hidden.
                        for (int i = 0; i < icons.length; i++) {
                            if (i < mData.size()) {
                                icons[i].setImageDrawable(mData.get(i).isMan ? nan : nv);
                            } else {
                                icons[i].setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
                case 279:
                    OkHttpBean okHttpBeanSign = (OkHttpBean) msg.obj;
                    if (okHttpBeanSign.isHttpFaild()) {
                        showToast("网络异常，请重试！");
                        return;
                    }
                    OkHttpBean.ContextBean contextBeanSign = okHttpUtil.contextToBean(okHttpBeanSign.getContext());
                    LogUtil.e(signType + "返回：" + contextBeanSign.toString());
                    if (contextBeanSign.dontGoLogin(SigninDetailStudentUI.this)) {
                        // Success shows the confirmation dialog with a fixed distance hint;
                        // failure shows the server's message instead.
                        if (contextBeanSign.success) {
                            DialogUtil.showSignDialog(SigninDetailStudentUI.this, true, "请不要移动超过100m", signType);
                        } else {
                            DialogUtil.showSignDialog(SigninDetailStudentUI.this, false, contextBeanSign.message, signType);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void initEvent() {
    }

    @OnClick({R.id.tv_teacher, R.id.rl_top_re, R.id.ll_kttx, R.id.btn_sign})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_top_re:
                finish();
                break;
            case R.id.tv_teacher:
                Bundle bundle = new Bundle();
                bundle.putSerializable("BEAN", bean);
                openActivity(EditWxUI.class, bundle);
                break;
            case R.id.ll_kttx:
                openActivity(ClassMateUI.class);
                break;
            case R.id.btn_sign:
                // Any other attendanceType, null included, only shows the not-yet-time toast and
                // sends nothing.
                if ("goSignIn".equals(bean.attendanceType)) {
                    goSign("签到", "https://www.app-server.example/student/sign/signin");
                } else if ("goSignOut".equals(bean.attendanceType)) {
                    goSign("签退", "https://www.app-server.example/student/sign/signout");
                } else {
                    showToast("还未到签到或签退时间");
                }
                break;
        }
    }

    /**
     * 按当前定位签到或签退
     */
    private void goSign(String type, String url) {
        // Kept so the 279 reply's log and dialog name the action that was sent.
        signType = type;
        JSONObject json = new JSONObject();
        try {
            // Id and accuracy go as strings, while the coordinates go as JSON numbers.
            json.put("courseDetailId", String.valueOf(bean.id));
            json.put("longitude", mCurrentLon);
            json.put("latitude", mCurrentLat);
            json.put("accuracy", String.valueOf(mCurrentRadius));// 精度
            json.put("device", android_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The spinner shows only if the request was actually sent.
        if (okHttpUtil.requestJson(sessionId, url, json, handler, 279)) {
            progressShow();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the periodic fixes started in initLocation.
        mLocationClient.stop();
    }
}
