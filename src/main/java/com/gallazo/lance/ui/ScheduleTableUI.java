/*
 * Builds a seven-page weekly timetable from the course JSON saved under the "courselist"
 * preference. initData turns each weekday array into ClassScheduleBean rows, inflates one page of
 * course cards per day, and makes date tab labels for the current week, remembering the page that
 * matches today. Teachers and students get different card click targets, and only students get a
 * sign-in status button. initEvent then wires the pages, labels and the seven header TextViews
 * into the ViewPager and tab layout, using the lists initData built.
 */
package com.gallazo.lance.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.androidkun.xtablayout.XTabLayout;
import com.gallazo.lance.R;
import com.gallazo.lance.adapter.SchedulePagerAdapter;
import com.gallazo.lance.base.BaseActivity;
import com.gallazo.lance.bean.ClassScheduleBean;
import com.gallazo.lance.listener.OnClickEvent;
import com.gallazo.lance.listener.OnScheduleTabSelectedListener;
import com.gallazo.lance.listener.onSchedulePageChangeListener;
import com.gallazo.lance.utils.GetWeek;
import com.gallazo.lance.utils.LogUtil;
import com.gallazo.lance.utils.OtherTools;
import com.gallazo.lance.utils.PreferenceUtil;
import com.gallazo.lance.utils.netutils.OkHttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleTableUI extends BaseActivity {

    @BindView(R.id.rl_top_re)
    RelativeLayout rlRe;
    @BindView(R.id.tv_top_title)
    TextView tvTitle;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.xTtab)
    XTabLayout xTab;
    @BindView(R.id.tv1)
    TextView tv1;
    @BindView(R.id.tv2)
    TextView tv2;
    @BindView(R.id.tv3)
    TextView tv3;
    @BindView(R.id.tv4)
    TextView tv4;
    @BindView(R.id.tv5)
    TextView tv5;
    @BindView(R.id.tv6)
    TextView tv6;
    @BindView(R.id.tv7)
    TextView tv7;

    /**
     * One inflated page per weekday, in Monday-to-Sunday key order, paired by index with mDatas
     * and mList.
     */
    private List<View> mViewList;
    /**
     * Tab labels, exactly one per entry of the week day list, so index i-1 is always the previous
     * day's label.
     */
    private List<String> mList;
    /**
     * Course rows per weekday. A day whose key is missing becomes an empty list.
     */
    private List<List<ClassScheduleBean>> mDatas;
    private List<TextView> mTextList;
    /**
     * Holds only the fixed title text, not a week number.
     */
    private String nowWeek;

    @Override
    protected void initView() {
        setContentView(R.layout.ui_scheduletable);
        bind = ButterKnife.bind(this);

        nowWeek = "课程列表";
        tvTitle.setText(nowWeek);

    }

    /**
     * Shared across rows and overwritten for each card before use, so it only ever holds the
     * current card's suffix.
     */
    String sODouble;
    OkHttpUtil okHttpUtil;
    /**
     * Page index whose date matches today. It stays 0 when no day in the list matches.
     */
    int currItem;

    @Override
    protected void initData() {

        okHttpUtil = new OkHttpUtil(this);

        mDatas = new ArrayList<>();
        JSONObject jsonCourseList = OtherTools.creatJson(PreferenceUtil.getString(this, "courselist"));
        LogUtil.e("获取课程表数据：" + jsonCourseList.toString());
        List<JSONArray> jsonArrList = new ArrayList<>();

        // The seven keys are the Chinese weekday characters, Monday first. optJSONArray yields
        // null for a missing key or a non-array value.
        jsonArrList.add(jsonCourseList.optJSONArray("一"));
        jsonArrList.add(jsonCourseList.optJSONArray("二"));
        jsonArrList.add(jsonCourseList.optJSONArray("三"));
        jsonArrList.add(jsonCourseList.optJSONArray("四"));
        jsonArrList.add(jsonCourseList.optJSONArray("五"));
        jsonArrList.add(jsonCourseList.optJSONArray("六"));
        jsonArrList.add(jsonCourseList.optJSONArray("日"));

        for (int i = 0; i < jsonArrList.size(); i++) {
            JSONArray jsonArray = jsonArrList.get(i);
            List<ClassScheduleBean> mData = new ArrayList<>();
            // The null guard turns a missing weekday into an empty list, so the page is still
            // created but has no cards.
            for (int j = 0; jsonArray != null && j < jsonArray.length(); j++) {
                JSONObject json = jsonArray.optJSONObject(j);
                ClassScheduleBean bean = new ClassScheduleBean();
                // An empty object still adds a blank bean whose name is null. It keeps its slot in
                // the day, and the render loop hides every field for it.
                if (json.length() != 0) {
                    bean = new ClassScheduleBean();
                    bean.date = json.optLong("date");
                    bean.id = json.optInt("id");
                    bean.name = json.optString("name");
                    bean.classRoomName = json.optString("classRoomName");
                    bean.week = json.optString("week");
                    bean.sectionBegin = json.optInt("sectionBegin");
                    bean.sectionEnd = json.optInt("sectionEnd");
                    bean.teacherName = json.optString("teacherName");
                    bean.teacherId = json.optInt("teacherId");
                    // currWeek records the row's position within its day, not a calendar week.
                    bean.currWeek = j;
                    bean.attendanceType = json.optString("attendanceType");
                    // Always 0 here, so the switch below always gives an empty odd/even suffix for
                    // parsed rows.
                    bean.singleOrDouble = 0;
                }
                mData.add(bean);
            }
            mDatas.add(mData);
        }

        mViewList = new ArrayList<>();
        for (int i = 0; i < mDatas.size(); i++) {
            List<ClassScheduleBean> mData = mDatas.get(i);
            View view = getLayoutInflater().inflate(R.layout.item_viewpager_schedule, null);
            LinearLayout root = view.findViewById(R.id.item_root);
            for (int j = 0; j < mData.size(); j++) {
                ClassScheduleBean bean = mData.get(j);
                View v = getLayoutInflater().inflate(R.layout.item_schedule, null);
                LinearLayout llRoot = v.findViewById(R.id.schedule_root);
                // Card colour depends only on row position. Rows 0–1 use schedule_c1, rows 2–3 use
                // schedule_c2, and rows from index 4 onward use schedule_c3.
                switch (j) {
                    case 0:
                    case 1:
                        llRoot.setBackgroundColor(getResources().getColor(R.color.schedule_c1));
                        break;
                    case 2:
                    case 3:
                        llRoot.setBackgroundColor(getResources().getColor(R.color.schedule_c2));
                        break;
                    default:
                        llRoot.setBackgroundColor(getResources().getColor(R.color.schedule_c3));
                        break;
                }
                TextView tvCurriculum = v.findViewById(R.id.schedule_curriculum);
                TextView tvRoom = v.findViewById(R.id.schedule_room);
                TextView tvLessons = v.findViewById(R.id.schedule_lessons);
                TextView tvWeeks = v.findViewById(R.id.schedule_weeks);
                TextView tvTeacher = v.findViewById(R.id.schedule_teacher);
                Button btnSignin = v.findViewById(R.id.schedule_signin);

                // A null name marks a placeholder from an empty JSON object.
                if (bean.name != null) {
                    tvCurriculum.setText(bean.name);
                    tvRoom.setText("教室：" + bean.classRoomName);
                    tvWeeks.setText("周数：" + bean.week);

                    switch (bean.singleOrDouble) {
                        case 0:
                            sODouble = "";
                            break;
                        case 1:
                            sODouble = "(单周)";
                            break;
                        case 2:
                            sODouble = "(双周)";
                            break;
                    }

                    tvLessons.setText("节数：" + bean.sectionBegin + "-" + bean.sectionEnd + "节" + sODouble);
                    String teacherText = "授课老师：<font color='#FE8C50'>" + bean.teacherName + "</font>";
                    tvTeacher.setText(Html.fromHtml(teacherText));
                    // For teachers, the whole card opens the teacher detail screen. The sign-in
                    // button gets no listener or status text.
                    if (userType.equals("teacher")) {
                        v.setOnClickListener(new OnClickEvent() {
                            @Override
                            public void singleClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("BEAN", bean);
                                openActivity(SigninDetailTeacherUI.class, bundle);
                            }
                        });
                    } else {
                        // For students, both the card and its button open the same student detail
                        // screen with the same bean.
                        v.setOnClickListener(new OnClickEvent() {
                            @Override
                            public void singleClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("BEAN", bean);
                                openActivity(SigninDetailStudentUI.class, bundle);
                            }
                        });
                        btnSignin.setOnClickListener(new OnClickEvent() {
                            @Override
                            public void singleClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("BEAN", bean);
                                openActivity(SigninDetailStudentUI.class, bundle);
                            }
                        });
                        //以下为学生端，使用attendanceType来判断状态
                        switch (bean.attendanceType) {
                            // Any attendanceType outside these seven values leaves the button as
                            // inflated. The two "go" states also switch to the pressable selector
                            // background with white text.
                            case "unBegin"://未开始
                                btnSignin.setTextColor(getResources().getColor(R.color.schedule_color1));
                                btnSignin.setText("未开始");
                                break;
                            case "unSignOut"://未签退
                                btnSignin.setTextColor(getResources().getColor(R.color.text_color));
                                btnSignin.setText("未签退");
                                break;
                            case "unSignIn"://未签到
                                btnSignin.setTextColor(getResources().getColor(R.color.text_color));
                                btnSignin.setText("未签到");
                                break;
                            case "goSignIn"://去签到
                                btnSignin.setBackground(getResources().getDrawable(R.drawable.selector_button_background));
                                btnSignin.setTextColor(getResources().getColor(R.color.white));
                                btnSignin.setText("去签到");
                                break;
                            case "goSignOut"://去签退
                                btnSignin.setBackground(getResources().getDrawable(R.drawable.selector_button_background));
                                btnSignin.setTextColor(getResources().getColor(R.color.white));
                                btnSignin.setText("去签退");
                                break;
                            case "signedIn"://已签到
                                btnSignin.setTextColor(getResources().getColor(R.color.text_color));
                                btnSignin.setText("已签到");
                                break;
                            case "complete"://已完成
                                btnSignin.setTextColor(getResources().getColor(R.color.text_color));
                                btnSignin.setText("已完成");
                                break;
                        }
                    }
                } else {
                    // The placeholder card is still added to the page, so it stays as an empty
                    // coloured slot.
                    tvCurriculum.setVisibility(View.GONE);
                    tvRoom.setVisibility(View.GONE);
                    tvWeeks.setVisibility(View.GONE);
                    tvLessons.setVisibility(View.GONE);
                    tvTeacher.setVisibility(View.GONE);
                    btnSignin.setVisibility(View.GONE);
                }

                root.addView(v);
            }
            mViewList.add(view);
        }

        mList = new ArrayList<>();
        // Labels and the today check use month and day only, so the year never affects matching.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd");
        long currentTimeMillis = System.currentTimeMillis();
        String currDay = dateFormat.format(new Date(currentTimeMillis));
        List<Long> weekDayList = GetWeek.getWeekDayList(currentTimeMillis);
        for (int i = 0; i < weekDayList.size(); i++) {
            String day = dateFormat.format(new Date(weekDayList.get(i)));
            if (currDay.equals(day)) currItem = i;
            // A leading-zero month loses its zero, so "03.05" becomes "3.05".
            if (day.startsWith("0")) {
                mList.add(day.substring(1));
            } else {
                // When the labels cross from a month not starting with "1" into one that does, the
                // character at index 3 is dropped. For example, "10.01" after "9.30" becomes "10."
                // + "1" = "10.1". Later days in that month keep their full form.
                if (i > 0 && !mList.get(i - 1).startsWith("1") && day.startsWith("1")) {
                    String dayWithZero = day.substring(0, 3) + day.substring(4);
                    mList.add(dayWithZero);
                } else {
                    mList.add(day);
                }
            }
        }

        // Header views are added in the order tv1 to tv7, matching the page order, for the page
        // change listener.
        mTextList = new ArrayList<>();
        mTextList.add(tv1);
        mTextList.add(tv2);
        mTextList.add(tv3);
        mTextList.add(tv4);
        mTextList.add(tv5);
        mTextList.add(tv6);
        mTextList.add(tv7);
    }

    @Override
    protected void initEvent() {
        // The adapter receives the pages and labels built in initData, so initData must have run
        // before this.
        viewpager.setAdapter(new SchedulePagerAdapter(mViewList, mList));
        viewpager.addOnPageChangeListener(new onSchedulePageChangeListener(context, mTextList));
        // The pager is moved to today's page before the tab layout is attached.
        viewpager.setCurrentItem(currItem);
        xTab.setOnTabSelectedListener(new OnScheduleTabSelectedListener(viewpager));
        xTab.setupWithViewPager(viewpager);
    }


    @OnClick(R.id.rl_top_re)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_top_re:
                finish();
                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDismiss();
        }
    };


}
