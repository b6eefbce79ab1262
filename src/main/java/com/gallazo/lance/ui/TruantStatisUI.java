/*
 * Lists the dated records of one attendance state (absence, lateness or leave), grouped by month.
 * initData uses FROM to pick the title and the state word used in the row text. It flattens the
 * "records" array of every DATA element into TruantStatisBean rows with a week label, weekday name
 * and formatted date. It then shows either the list container or the empty placeholder. initEvent
 * inflates one row per bean into llRoot and reads the month back out of each formatted date to
 * place headings and dividers, so it depends on the date pattern used here.
 */
package com.gallazo.lance.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gallazo.lance.R;
import com.gallazo.lance.base.BaseActivity;
import com.gallazo.lance.bean.TruantStatisBean;
import com.gallazo.lance.utils.OtherTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TruantStatisUI extends BaseActivity {


    @BindView(R.id.rl_top_re)
    RelativeLayout rlTopRe;
    @BindView(R.id.tv_top_title)
    TextView tvTopTitle;
    @BindView(R.id.ll_root)
    LinearLayout llRoot;
    @BindView(R.id.ll_nothing)
    LinearLayout llNothing;
    @BindView(R.id.tv_nothing)
    TextView tvNothing;

    private String data;
    private List<TruantStatisBean> mDatas;
    /**
     * state stays null if FROM is not 0, 1 or 2, and then prints as "null" in row and empty texts.
     */
    private String state;
    private int from;

    @Override
    protected void initView() {
        setContentView(R.layout.ui_truantstatis);
        bind = ButterKnife.bind(this);

    }

    @Override
    protected void initData() {

        mDatas = new ArrayList<>();

        Bundle bundle = getIntent().getExtras();
        from = bundle.getInt("FROM");

        switch (from) {

            case 0:

                tvTopTitle.setText("旷课统计");

                state = "旷课";

                break;
            case 1:

                tvTopTitle.setText("迟到统计");

                state = "迟到";

                break;
            case 2:

                tvTopTitle.setText("请假统计");

                state = "请假";

                break;

        }

        data = bundle.getString("DATA");


        JSONArray jsonArray;
        try {

            // If the outer DATA string fails to parse, an empty array is used, which leads to the
            // empty placeholder below.
            jsonArray = OtherTools.creatJsonArr(data);

        } catch (Exception e) {

            jsonArray = new JSONArray();
        }


        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.optJSONObject(i);

            JSONArray jsonArr = OtherTools.creatJsonArr(json.optString("records"));


            for (int j = 0; j < jsonArr.length(); j++) {

                JSONObject jsonObject = jsonArr.optJSONObject(j);
                // A missing date gives 0, which formats as the epoch day in the device time zone.
                long date = jsonObject.optLong("date");
                String courseName = jsonObject.optString("courseName");
                int weekDay = jsonObject.optInt("weekDay");

                int week = jsonObject.optInt("week");


                // The date is written as yyyy年MM月dd日 with a two-digit month; initEvent depends on
                // the 年 and 月 markers in this exact form.
                TruantStatisBean bean = new TruantStatisBean(courseName, "第" + OtherTools.returnChineseNumber(week) + "周", OtherTools.returnWeekDay(weekDay), new SimpleDateFormat("yyyy年MM月dd日").format(new Date(date)));

                mDatas.add(bean);

            }

        }


        // Zero rows hides llRoot and shows the "list is empty" message built from the state word.
        if (mDatas.size() < 1) {

            llRoot.setVisibility(View.GONE);
            llNothing.setVisibility(View.VISIBLE);
            tvNothing.setText(state + "统计列表为空");


        } else {

            llRoot.setVisibility(View.VISIBLE);
            llNothing.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initEvent() {


        LayoutInflater inflater = getLayoutInflater();
        // temp holds the month of the last heading shown; empty means no heading has been shown
        // yet.
        String temp = "";
        for (int i = 0; i < mDatas.size(); i++) {
            View view = inflater.inflate(R.layout.item_truantstatis, null);

            TextView tvMonth = (TextView) view.findViewById(R.id.tv_month);
            TextView tvLessonState = (TextView) view.findViewById(R.id.tv_lesson_state);
            TextView tvHowweekWeekDate = (TextView) view.findViewById(R.id.tv_howweek_week_date);


            TruantStatisBean bean = mDatas.get(i);

            String date = bean.date;


            // Takes the text after 年 up to and including 月. For example, a date with month 03
            // gives "03月".
            String month = date.substring(date.indexOf("年") + 1, date.indexOf("月") + 1);

            // Leading-zero months 01 to 09 contain only that one zero, so replacing every "0"
            // turns "03月" into "3月". Months 10 to 12 skip this step.
            if (month.startsWith("0")) {

                month = month.replace("0", "");

            }

            // On a month change, a thick gray divider goes in before the row, except before the
            // first heading. Rows with the same month as the row before them keep the layout's
            // default month text. Grouping follows DATA order, so only consecutive rows of the
            // same month share a heading.
            if (!temp.equals(month) && !isNullStr(temp)) {

                llRoot.addView(inflater.inflate(R.layout.inc_h_line_thicklong_gray, null));

                temp = month;
                tvMonth.setText(month);
            } else if (!temp.equals(month) && isNullStr(temp)) {

                temp = month;
                tvMonth.setText(month);
            }

            tvLessonState.setText(bean.lesson + " " + state);

            tvHowweekWeekDate.setText(bean.howweek + " " + bean.week + "(" + date + ")");

            llRoot.addView(view);

        }

    }

    @OnClick(R.id.rl_top_re)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_top_re:
                finish();
                break;
        }
    }
}
