/*
 * Shows one student's details in text views, taken from the StudentBean passed as the BEAN extra.
 * All filling happens in initView, and both the back area and the top edit text just close the
 * screen.
 */
package com.gallazo.lance.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gallazo.lance.R;
import com.gallazo.lance.base.BaseActivity;
import com.gallazo.lance.bean.StudentBean;
import com.gallazo.lance.utils.LogUtil;
import com.gallazo.lance.view.XCRoundImageView;

public class ClassMateDetailUI extends BaseActivity {

    @BindView(R.id.tv_top_title)
    TextView tvTopTitle;
    @BindView(R.id.rl_top_re)
    RelativeLayout rlTopRe;
    @BindView(R.id.iv_icon)
    XCRoundImageView ivIcon;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_number_major)
    TextView tvNumberMajor;
    @BindView(R.id.tv_jiguan)
    TextView tvJiguan;
    @BindView(R.id.tv_year)
    TextView tvYear;
    @BindView(R.id.tv_un)
    TextView tvUn;
    @BindView(R.id.tv_departmentName)
    TextView tvDepartmentName;
    @BindView(R.id.tv_top_edit)
    TextView tvTopEdit;

    private StudentBean bean;

    @Override
    protected void initView() {
        setContentView(R.layout.ui_classmate_detail);
        bind = ButterKnife.bind(this);
        tvTopTitle.setText("详细信息");
        // The edit text is hidden, so only the back area can be tapped, though its label is still
        // set.
        tvTopEdit.setVisibility(View.GONE);
        tvTopEdit.setText("完成");

        try {
            // Errors while reading the extra are only logged.
            bean = (StudentBean) getIntent().getExtras().getSerializable("BEAN");
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
        tvName.setText(bean.name);
        // Gender picks one of the two default avatar drawables.
        if (bean.isMan) {
            ivIcon.setImageDrawable(getResources().getDrawable(R.drawable.personal_student_nan_default));
        } else {
            ivIcon.setImageDrawable(getResources().getDrawable(R.drawable.personal_student_nv_default));
        }
        // Number and major are joined by a dash, so 2015001 and A1 give 2015001-A1.
        tvNumberMajor.setText(bean.number + "-" + bean.major);
        tvJiguan.setText(bean.hometown);
        // A year of 0 counts as unknown and shows an empty field.
        tvYear.setText(bean.year == 0 ? "" : String.valueOf(bean.year));
        tvUn.setText(bean.university);
        tvDepartmentName.setText(bean.college);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {

    }

    @OnClick({R.id.rl_top_re, R.id.tv_top_edit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_top_re:
            case R.id.tv_top_edit:
                finish();
                break;
        }
    }

}
