/*
 * Shows the students in one attendance category (absent, late or on leave), picked by the integer
 * FROM extra. initData turns the DATA extra, a JSON array of student objects, into StudentBean
 * entries in mDatas. initEvent then gives that list to a RecyclerView adapter, so it relies on
 * initData having filled mDatas first. Tapping the top bar closes the screen.
 */
package com.gallazo.lance.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gallazo.lance.R;
import com.gallazo.lance.adapter.StudentRecylerViewAdapter;
import com.gallazo.lance.base.BaseActivity;
import com.gallazo.lance.bean.StudentBean;
import com.gallazo.lance.utils.LogUtil;
import com.gallazo.lance.utils.OtherTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TruantListUI extends BaseActivity {


    @BindView(R.id.rl_top_re)
    RelativeLayout rlTopRe;
    @BindView(R.id.tv_top_title)
    TextView tvTopTitle;
    @BindView(R.id.rv_truantlist)
    RecyclerView recyclerView;
    private int from;
    private List<StudentBean> mDatas;
    private String major;


    @Override
    protected void initView() {

        setContentView(R.layout.ui_truantlist);
        bind = ButterKnife.bind(this);


    }

    @Override
    protected void initData() {
        mDatas = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        // FROM 0, 1 and 2 set the absent, late and leave list titles; any other value leaves the
        // layout's own title text.
        from = bundle.getInt("FROM");

        switch (from) {

            case 0:

                tvTopTitle.setText("旷课名单");

                break;
            case 1:

                tvTopTitle.setText("迟到名单");

                break;
            case 2:

                tvTopTitle.setText("请假名单");

                break;

        }

        // Any exception in this block is logged and the rest of the array is skipped. The list
        // keeps the students already added and is shown as it is, partial or empty.
        try {

            major = bundle.getString("MAJOR");

            JSONArray jsonArr = OtherTools.creatJsonArr(bundle.getString("DATA"));
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject json = jsonArr.optJSONObject(i);

                // A missing sex field reads as an empty string, so the student is treated as not
                // male.
                boolean isMan = json.optString("sex").equals("male");

                // optString and optInt give "" and 0 for missing keys, so a sparse record still
                // makes a bean instead of throwing.
                StudentBean bean = new StudentBean(
                        json.optString("name"),
                        isMan,
                        json.optString("username"),
                        json.optString("className"),
                        json.optInt("total")
                );

                mDatas.add(bean);

            }

        } catch (Exception e) {

            LogUtil.e("ChoiceMajorUI : " + e);

        }

    }

    @Override
    protected void initEvent() {


        // mDatas is the same list filled in initData; the adapter reads it directly.
        recyclerView.setAdapter(new StudentRecylerViewAdapter(this, mDatas));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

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
