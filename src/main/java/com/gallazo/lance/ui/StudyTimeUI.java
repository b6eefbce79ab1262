/*
 * Shows a study-time leaderboard with two tabs, one for the user's school and one nationwide, plus
 * the user's own study times. initData fires two requests to the same charts endpoint that differ
 * only in "type", and the replies come back to handler, which tells them apart by message code 297
 * or 304. Each reply is parsed into its own list of StudyTimeBean. Only the school reply also
 * carries the user's own times, which go to setMyView. setView draws whichever list belongs to the
 * checked radio button, and isThisSchool records which list llRoot currently holds so the radio
 * listener and the handler don't redraw the same tab twice.
 */
package com.gallazo.lance.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gallazo.lance.R;
import com.gallazo.lance.base.BaseActivity;
import com.gallazo.lance.bean.OkHttpBean;
import com.gallazo.lance.bean.StudyTimeBean;
import com.gallazo.lance.utils.LogUtil;
import com.gallazo.lance.utils.OtherTools;
import com.gallazo.lance.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyTimeUI extends BaseActivity {
    @BindView(R.id.rl_top_re)
    RelativeLayout rlTopRe;
    @BindView(R.id.tv_top_title)
    TextView tvTopTitle;
    @BindView(R.id.tv_time_current1)
    TextView tvTimeCurrent1;
    @BindView(R.id.tv_time_current2)
    TextView tvTimeCurrent2;
    @BindView(R.id.tv_time_total)
    TextView tvTimeTotal;
    @BindView(R.id.tv_time_month)
    TextView tvTimeMonth;
    @BindView(R.id.tv_time_year)
    TextView tvTimeYear;
    @BindView(R.id.rg)
    RadioGroup rg;
    @BindView(R.id.rb1)
    RadioButton rb1;
    @BindView(R.id.rb2)
    RadioButton rb2;
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.ll_root)
    LinearLayout llRoot;

    /**
     * School ranking rows go in mDatas1 and nationwide rows in mDatas2; only handler fills them,
     * by appending.
     */
    private List<StudyTimeBean> mDatas1;
    private List<StudyTimeBean> mDatas2;
    /**
     * True while llRoot shows the school list; starts false, so the first check of rb1 after the
     * school data arrives still draws it unless the handler already did.
     */
    private boolean isThisSchool;
    /**
     * currentTime is formatted as HH:MM by setMyView; the month, year and total values are kept as
     * the strings the server sent.
     */
    private String currentTime;
    private String monthTime;
    private String yearTime;
    private String totalTime;
    /**
     * Set true when the matching reply reports success, false when the server reports failure, and
     * left unchanged on an HTTP failure.
     */
    private boolean flag_1;//学校
    private boolean flag_2;//全国

    @Override
    protected void initView() {
        setContentView(R.layout.ui_studytime);
        bind = ButterKnife.bind(this);
        tvTopTitle.setText("学习时间排行");
    }

    @Override
    protected void initData() {
        mDatas1=new ArrayList<>();
        mDatas2=new ArrayList<>();
        JSONObject json1=new JSONObject();
        JSONObject json2=new JSONObject();
        try {
            json1.put("type","school");
            json2.put("type","nationwide");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both requests go out together. The message codes 297 and 304 are the only thing that
        // routes each reply to its branch in handler. progressShow can run twice, and each
        // arriving reply calls progressDismiss.
        if(okHttpUtil.requestJson(sessionId,"https://www.campus-app.example/student/library/charts",json1,handler,297)){
            progressShow();
        }
        if(okHttpUtil.requestJson(sessionId,"https://www.campus-app.example/student/library/charts",json2,handler,304)){
            progressShow();
        }
        // The profile comes from the stored "logincontext" preference. Any sex value other than
        // "male", including a missing one, gets the female default icon.
        JSONObject jsonLoginData=OtherTools.creatJson(PreferenceUtil.getString(this,"logincontext"));
        String name=jsonLoginData.optString("name");
        boolean isMan=jsonLoginData.optString("sex").equals("male")?true:false;
        tvName.setText(name);
        if(isMan){
            ivIcon.setImageDrawable(getResources().getDrawable(R.drawable.personal_student_nan_default));
        }else{
            ivIcon.setImageDrawable(getResources().getDrawable(R.drawable.personal_student_nv_default));
        }
    }

    /**
     * Rebuilds the list from scratch. Removing all rows first makes a tab switch replace the list
     * instead of stacking rows, and an empty list leaves the container blank.
     */
    private void setView(List<StudyTimeBean> mDatas) {
        llRoot.removeAllViews();
        for (int i = 0; i <mDatas.size() ; i++) {
            StudyTimeBean stb=mDatas.get(i);
            // One row layout is inflated per bean. Time already carries its "h" suffix from
            // parsing, so it is shown as is.
            View v = getLayoutInflater().inflate(R.layout.item_study_time, null);
            TextView tvName= (TextView) v.findViewById(R.id.tv_name);
            TextView tvSchool= (TextView) v.findViewById(R.id.tv_school);
            TextView tvTime= (TextView) v.findViewById(R.id.tv_time);
            View viewIcon=v.findViewById(R.id.view_icon);
            tvName.setText(stb.name);
            tvSchool.setText(stb.school);
            tvTime.setText(stb.time);
            viewIcon.setBackground(stb.isMan? getResources().getDrawable(R.drawable.personal_student_nan_default):getResources().getDrawable(R.drawable.personal_student_nv_default));
            llRoot.addView(v);
        }
    }

    @Override
    protected void initEvent() {
        // Restyles the tab bar for the checked button and swaps the list. The isThisSchool guard
        // skips setView when the newly checked tab's list is already on screen.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb1:
                        rg.setBackground(getResources().getDrawable(R.drawable.button_bx_xxph));
                        rb1.setTextColor(getResources().getColor(R.color.white));
                        rb2.setTextColor(getResources().getColor(R.color.text_color));
                        if(!isThisSchool){
                            setView(mDatas1);
                        }
                        // The flag is set even when setView was skipped, so it always matches the
                        // checked tab after this runs.
                        isThisSchool=true;
                        break;
                    case R.id.rb2:
                        rg.setBackground(getResources().getDrawable(R.drawable.button_qg_xxph));
                        rb1.setTextColor(getResources().getColor(R.color.text_color));
                        rb2.setTextColor(getResources().getColor(R.color.white));
                        if(isThisSchool){
                            setView(mDatas2);
                        }
                        isThisSchool=false;
                        break;
                }
            }
        });
    }

    @OnClick(R.id.rl_top_re)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_top_re:
                finish();
                break;
        }
    }

    /**
     * Turns minutes into zero-padded HH:MM. For example, 125 gives 125/60 = 2 and 125%60 = 5,
     * which is "02:05", and 600 gives "10:00". Hours are not capped, so 6000 gives "100:00", and a
     * missing field reads as 0, giving "00:00".
     */
    private void setMyView(JSONObject json) {
        StringBuilder sb=new StringBuilder();
        int currTime=json.optInt("currentTime");
        int currHour=currTime/60;
        int currMins=currTime%60;
        if(currHour<10){
            sb.append("0").append(currHour).append(":");
        }else{
            sb.append(currHour).append(":");
        }
        if(currMins<10){
            sb.append("0").append(currMins);
        }else{
            sb.append(currMins);
        }
        currentTime=sb.toString();
        monthTime=json.optString("monthTime");
        yearTime=json.optString("yearTime");
        totalTime=json.optString("sumTime");
        // The current session appears twice: alone in one view, and labelled in the stats row.
        // Month, year and total get an "h" unit appended.
        tvTimeCurrent1.setText(currentTime);
        tvTimeCurrent2.setText("本次时长\n"+currentTime);
        tvTimeMonth.setText("本月时长\n"+monthTime+"h");
        tvTimeYear.setText("今年时长\n"+yearTime+"h");
        tvTimeTotal.setText(totalTime+"h");
    }

    /**
     * A Handler built with no arguments uses the Looper of the thread that creates the activity,
     * so handleMessage runs there and may touch views. The progress dialog is dismissed for every
     * reply, whether it succeeded or not.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDismiss();
            switch (msg.what) {
                case 304://全国
                    OkHttpBean okHttpBeanNationwide = (OkHttpBean) msg.obj;
                    // On an HTTP failure this branch does nothing visible, and mDatas2 stays
                    // empty.
                    if (!okHttpBeanNationwide.isHttpFaild()) {
                        OkHttpBean.ContextBean contextBeanNationwide = okHttpUtil.contextToBean(okHttpBeanNationwide.getContext());
                        LogUtil.e("全国排行返回：" + contextBeanNationwide.toString());
                        if (contextBeanNationwide.success) {
                            JSONArray jsonArrcharts = OtherTools.creatJson(contextBeanNationwide.data).optJSONArray("charts");
                            for (int i = 0; i < jsonArrcharts.length(); i++) {
                                JSONObject jsonObj = jsonArrcharts.optJSONObject(i);
                                StudyTimeBean stb = new StudyTimeBean(jsonObj.optString("name"), jsonObj.optString("schoolName"), jsonObj.optString("useTime") + "h", jsonObj.optString("sex").equals("male") ? true : false);
                                mDatas2.add(stb);
                            }
                            flag_2=true;
                            // Draws only if the nationwide tab is showing; otherwise the rows wait
                            // in mDatas2 until the radio listener switches to it.
                            if (rb2.isChecked()) {
                                setView(mDatas2);
                            }
                        } else {
                            showToast("提示：" + contextBeanNationwide.message);
                            flag_2=false;
                        }
                    }
                    break;
                case 297://学校
                    OkHttpBean okHttpBeanSchool = (OkHttpBean) msg.obj;
                    if (!okHttpBeanSchool.isHttpFaild()) {
                        OkHttpBean.ContextBean contextBeanSchool = okHttpUtil.contextToBean(okHttpBeanSchool.getContext());
                        LogUtil.e("学校排行返回：" + contextBeanSchool.toString());
                        if (contextBeanSchool.success) {
                            JSONObject json=OtherTools.creatJson(contextBeanSchool.data);
                            // The school reply's data object holds both the user's own times and
                            // the charts array, so one parse feeds setMyView and the list.
                            setMyView(json);
                            JSONArray jsonArrcharts=json.optJSONArray("charts");
                            for (int i = 0; i < jsonArrcharts.length(); i++) {
                                JSONObject jsonObj=jsonArrcharts.optJSONObject(i);
                                StudyTimeBean stb=new StudyTimeBean(jsonObj.optString("name"),jsonObj.optString("schoolName"),jsonObj.optString("useTime")+"h",jsonObj.optString("sex").equals("male")?true:false);
                                mDatas1.add(stb);
                            }
                            // Draws the school list unless the nationwide tab is checked, and
                            // marks it as displayed so a later rb1 check doesn't redraw it.
                            if (!rb2.isChecked()) {
                                setView(mDatas1);
                                isThisSchool=true;
                            }
                            flag_1=true;
                        } else {
                            showToast("提示：" + contextBeanSchool.message);
                            flag_1=false;
                        }
                    }
                    break;
            }
        }
    };

}
