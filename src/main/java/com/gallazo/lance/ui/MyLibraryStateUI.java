/*
 * Library study status menu: the back area closes the screen, the xxsj row opens StudyTimeUI, and
 * the wgtj row only shows a toast.
 */
package com.gallazo.lance.ui;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gallazo.lance.R;
import com.gallazo.lance.base.BaseActivity;

public class MyLibraryStateUI extends BaseActivity {

    @BindView(R.id.rl_top_re)
    RelativeLayout rlTopRe;
    @BindView(R.id.rl_xxsj)
    RelativeLayout rlXxsj;
    @BindView(R.id.rl_wgtj)
    RelativeLayout rlWgtj;
    @BindView(R.id.tv_top_title)
    TextView tvTopTitle;



    @Override
    protected void initView() {
        setContentView(R.layout.ui_mylibrarystate);
        bind = ButterKnife.bind(this);
        tvTopTitle.setText("我的图书馆学习状态");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {

    }

    @OnClick({R.id.rl_top_re, R.id.rl_xxsj, R.id.rl_wgtj})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_top_re:
                finish();
                break;
            case R.id.rl_xxsj:
                // Reuses the intent field inherited from BaseActivity and starts StudyTimeUI
                // without any extras.
                intent = new Intent(this,StudyTimeUI.class);
                startActivity(intent);
                break;
            case R.id.rl_wgtj:
                // No screen is opened for this row; a toast with its label is the only response.
                showToast("图书馆违规统计");
                break;
            default:
                break;
        }
    }
}
