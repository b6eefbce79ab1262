/*
 * Shows the outcome of a seat or sign-in request, using the NUMBERS, MESSAGE and FROMSEAT intent
 * extras. A non-empty NUMBERS selects the success panel with the seat label, and an empty or
 * missing one selects the failure panel with MESSAGE. Every exit control opens MainUI and closes
 * this screen.
 */
package com.gallazo.lance.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gallazo.lance.R;
import com.gallazo.lance.base.BaseActivity;

public class SeatSuccessOrFaildUI extends BaseActivity {

    @BindView(R.id.rl_top_re)
    RelativeLayout rlTopRe;
    @BindView(R.id.tv_top_title)
    TextView tvTopTitle;
    @BindView(R.id.btn_submit_success)
    Button btnSuccess;
    @BindView(R.id.btn_submit_faild)
    Button btnFaild;
    @BindView(R.id.tv_success)
    TextView tvSuccess;
    @BindView(R.id.ll_success)
    LinearLayout llSuccess;
    @BindView(R.id.ll_faild)
    LinearLayout llFaild;
    @BindView(R.id.tv_fail_message)
    TextView tvFailMessage;
    @BindView(R.id.tv_seatnumber)
    TextView tvSeatnumber;

    private String numbers;

    private String message;

    /**
     * Read from FROMSEAT, which defaults to false. ScanQRUI never sets it.
     */
    private boolean from;

    @Override
    protected void initView() {
        setContentView(R.layout.ui_seatsuccessorfaild);
        bind = ButterKnife.bind(this);

        tvTopTitle.setText("");
    }

    @Override
    protected void initData() {
        numbers = getIntent().getStringExtra("NUMBERS");
        message = getIntent().getStringExtra("MESSAGE");
        from = getIntent().getBooleanExtra("FROMSEAT", false);
        // NUMBERS alone decides the panel. ScanQRUI sends "" on failure, which lands in the else
        // branch.
        if (!isNullStr(numbers)) {
            llSuccess.setVisibility(View.VISIBLE);
            tvSeatnumber.setText(numbers);
            llFaild.setVisibility(View.GONE);

            // Without a message, the success panel keeps the text from its layout.
            if (!isNullStr(message)) {
                tvSuccess.setText(message);
            }
        } else {
            llSuccess.setVisibility(View.GONE);
            llFaild.setVisibility(View.VISIBLE);

            tvFailMessage.setText(message);
        }
        // Applied after the panel choice, so it overrides any success message from the intent. It
        // sets the text even when the failure panel is the one shown.
        if (from) {
            tvSuccess.setText("选座成功\n请在30分钟内进行签到");
        }
    }

    @Override
    protected void initEvent() {

    }


    @OnClick({R.id.rl_top_re, R.id.btn_submit_success, R.id.btn_submit_faild})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_top_re:
            case R.id.btn_submit_success:
            case R.id.btn_submit_faild:
                // Back, success and failure buttons all return to MainUI and finish this screen.
                intent = new Intent(this, MainUI.class);
                startActivity(intent);
                finish();
                break;
        }
    }
}
