/*
 * Lists the students of a course from data cached in preferences. initData reads the school name
 * from the stored login JSON. It then turns each entry of the stored course_student array into a
 * StudentBean. initEvent hands that list to a StudentRecylerViewAdapter shown in a vertical
 * RecyclerView.
 */
package com.gallazo.lance.ui;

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
import com.gallazo.lance.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassMateUI extends BaseActivity {

    @BindView(R.id.tv_top_title)
    TextView tvTopTitle;
    @BindView(R.id.rl_top_re)
    RelativeLayout rlTopRe;
    @BindView(R.id.rv_classmatelist)
    RecyclerView recyclerView;

    private List<StudentBean> mDatas;

    private String school;
    @Override
    protected void initView() {
        setContentView(R.layout.ui_classmate);
        bind = ButterKnife.bind(this);
        tvTopTitle.setText("课堂同学");
    }

    @Override
    protected void initData() {
        // The school name comes from the login data, so every student in the list gets the same
        // school.
        JSONObject jsonObjectLogin =OtherTools.creatJson(PreferenceUtil.getString(context, "logincontext"));
        school = jsonObjectLogin.optString("schoolName");

        JSONArray jsonArray = OtherTools.creatJsonArr(PreferenceUtil.getString(context, "course_student"));
        LogUtil.e(jsonArray.toString());
        mDatas = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonStudent = jsonArray.optJSONObject(i);
            // Only a sex value exactly equal to male gives true, while female, any other value or
            // a missing field give false. Missing numbers become 0 and missing text an empty
            // string.
            StudentBean bean = new StudentBean(
                    jsonStudent.optString("name"),
                    jsonStudent.optString("sex").equals("male"),
                    jsonStudent.optString("username")
                    , jsonStudent.optString("className")
                    , school
                    , jsonStudent.optString("departmentName")
                    , jsonStudent.optInt("year")
                    , getFilterNu(jsonStudent.optString("nativePlace")));
            mDatas.add(bean);
        }

    }

    @Override
    protected void initEvent() {
        // The adapter uses mDatas as built in initData, so that method must already have run.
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
