/*
 * Minimal activity built on BaseActivity. It loads the ui_base layout, clears the top title, does
 * nothing in initData or initEvent, and closes when the top bar is tapped.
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

public class UI extends BaseActivity {

    @BindView(R.id.rl_top_re)
    RelativeLayout rlTopRe;
    @BindView(R.id.tv_top_title)
    TextView tvTopTitle;

    @Override
    protected void initView() {

        setContentView(R.layout.ui_base);
        bind = ButterKnife.bind(this);
        tvTopTitle.setText("");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {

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
