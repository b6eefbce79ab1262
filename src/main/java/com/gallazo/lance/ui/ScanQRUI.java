/*
 * Shows a QR scanner and turns each six-digit scan into one request, chosen by the "set_qr" title:
 * seat selection, sign-in, or a report. The scanner callback stores the code in currentNumber and
 * calls sendToServers, which checks it and posts JSON through okHttpUtil. The reply comes back in
 * handler, tagged with the what code given to requestJson. The handler then opens
 * SeatSuccessOrFaildUI or shows a toast and closes. The title is read in initData and used again
 * in sendToServers, finishForResult and the manual-entry link, so initData must run before the
 * first scan.
 */
package com.gallazo.lance.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;
import com.mylhyl.zxing.scanner.ScannerView;
import com.gallazo.lance.R;
import com.gallazo.lance.base.BaseActivity;
import com.gallazo.lance.bean.OkHttpBean;
import com.gallazo.lance.utils.LogUtil;
import com.gallazo.lance.utils.netutils.OkHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanQRUI extends BaseActivity {

    @BindView(R.id.scannerview)
    ScannerView scannerview;
    @BindView(R.id.rl_top_re)
    RelativeLayout rlTopRe;
    @BindView(R.id.tv_top_title)
    TextView tvTopTitle;
    @BindView(R.id.tv_input_number)
    TextView tvInputNumber;
    /**
     * Last decoded text, set by the scanner callback. sendToServers validates and sends it, and
     * the 292 handler branch reads it again to split it into table and seat.
     */
    private String currentNumber;

    /**
     * Mode text from the launching intent. Its keywords pick the hint, the request branch and the
     * success toast, and it is forwarded to InputNumberUI.
     */
    String title;

    @Override
    protected void initView() {
        setContentView(R.layout.ui_scanqr);
        bind = ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        // With no extras on the intent, getExtras() is null and the NPE is caught. The empty title
        // then gives the default seat hint and matches no request branch in sendToServers, so
        // scans send nothing.
        try {
            title = getIntent().getExtras().getString("set_qr");
        } catch (NullPointerException e) {
            title = "";
        }
        tvTopTitle.setText(title);
        // The default hint is the seat-selection wording. The keyword checks below only swap the
        // final verb.
        String hint = "扫不出来？试试<font color='#FE8C50'>输入编码</font>选座";
        if (title.contains("举报")) {
            hint = "扫不出来？试试<font color='#FE8C50'>输入编码</font>举报";
        } else if (title.contains("签到")) {
            hint = "扫不出来？试试<font color='#FE8C50'>输入编码</font>签到";
            // Sign-in mode hides the manual-entry link, so the QR code is the only way in.
            tvInputNumber.setVisibility(View.GONE);
        }
        // fromHtml renders the font tag, so only the entry phrase shows in orange.
        tvInputNumber.setText(Html.fromHtml(hint));
    }

    @Override
    protected void initEvent() {
        scannerview.setOnScannerCompletionListener(new OnScannerCompletionListener() {
            @Override
            public void OnScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
                // Every decode triggers a request immediately. An invalid code closes the activity
                // instead of rescanning.
                currentNumber = rawResult.getText().toString();
                LogUtil.e("扫描结果：" + currentNumber);
                sendToServers();
            }
        });
    }

    private void sendToServers() {
        LogUtil.e(currentNumber + "，长度：" + currentNumber.length() + "。是否符合规则：" + isNullStr(currentNumber) + "-" + (currentNumber.length() != 6) + "-" + (!currentNumber.matches("^[0-9]*$")));
        // Only exactly six ASCII digits pass. "12345a" fails the regex and "1234567" fails the
        // length check, and either case toasts and closes the screen.
        if (isNullStr(currentNumber) || currentNumber.length() != 6 || !currentNumber.matches("^[0-9]*$")) {
            showToast("请扫描正确的二维码");
            finish();
            return;
        }
        // Keywords are tested in the order seat, sign-in, report, so the first one found in the
        // title decides the request.
        if (title.contains("选座")) {
            if (isNullStr(currentNumber)) {
                return;
            }
            JSONObject json = new JSONObject();
            try {
                json.put("serialNumber", currentNumber);
                // reqType separates seat selection ("offline") from sign-in ("sign"), which post
                // to the same path with the same reply code.
                json.put("reqType", "offline");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The spinner is shown only when requestJson returns true. The reply reaches handler
            // with what 292.
            if (okHttpUtil.requestJson(sessionId, "https://www.library-service.example/student/library/chooseSeat", json, handler, 292)) {
                progressShow();
            }
        } else if (title.contains("签到")) {
            if (isNullStr(currentNumber)) {
                return;
            }
            JSONObject json = new JSONObject();
            try {
                json.put("serialNumber", currentNumber);
                json.put("reqType", "sign");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (okHttpUtil.requestJson(sessionId, "https://www.library-service.example/student/library/chooseSeat", json, handler, 292)) {
                progressShow();
            }
        } else if (title.contains("举报")) {
            JSONObject json = new JSONObject();
            try {
                json.put("serialNumber", currentNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reports use what 294, so handler routes them to the report branch rather than the
            // seat result screen.
            if (okHttpUtil.requestJson(sessionId, "https://www.library-service.example/student/library/accuse", json, handler, 294)) {
                progressShow();
            }
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before the switch, so the spinner closes for every reply, including
            // network failures.
            progressDismiss();
            OkHttpBean okHttpBean;
            OkHttpBean.ContextBean contextBean = null;
            switch (msg.what) {
                case 292:
                    okHttpBean = (OkHttpBean) msg.obj;
                    // On a transport failure, a toast is the only feedback and the scanner screen
                    // stays open.
                    if (okHttpBean.isHttpFaild()) {
                        showToast("网络异常，请重试！");
                        break;
                    }
                    contextBean = OkHttpUtil.contextToBean(okHttpBean.getContext());
                    LogUtil.e("选座返回：" + contextBean.toString());
                    // Reply handling continues only when dontGoLogin returns true.
                    if (contextBean.dontGoLogin(ScanQRUI.this)) {
                        intent = new Intent(ScanQRUI.this, SeatSuccessOrFaildUI.class);
                        if (contextBean.success) {
                            // The digits at index 2–4 are the table and the rest is the seat. For
                            // example, "123456" gives table 345 and seat 6, shown as "345桌6座".
                            // Sign-in replies share this branch, so they also show this label.
                            int table = Integer.valueOf(currentNumber.substring(2, 5));
                            int seat = Integer.valueOf(currentNumber.substring(5));
                            intent.putExtra("NUMBERS", table + "桌" + seat + "座");
                            intent.putExtra("MESSAGE", isNullStr(contextBean.message) ? "" : contextBean.message);
                            startActivity(intent);
                            finish();
                        } else {
                            // An empty NUMBERS makes SeatSuccessOrFaildUI show its failure panel.
                            // This activity is not finished, so going back returns to the scanner.
                            intent.putExtra("NUMBERS", "");
                            intent.putExtra("MESSAGE", contextBean.message);
                            startActivity(intent);
                        }
                    }
                    break;
                case 294:
                    okHttpBean = (OkHttpBean) msg.obj;
                    if (okHttpBean.isHttpFaild()) {
                        showToast("网络异常，请重试！");
                        break;
                    }
                    contextBean = OkHttpUtil.contextToBean(okHttpBean.getContext());
                    LogUtil.e("举报返回：" + contextBean.toString());
                    if (contextBean.dontGoLogin(ScanQRUI.this)) {
                        if (contextBean.success) {
                            // The number argument is not read. The toast wording comes from the
                            // title alone.
                            finishForResult(currentNumber);
                        } else {
                            showToast("提示：" + contextBean.message);
                            finish();
                        }
                    }
                    break;
            }
        }
    };

    private void finishForResult(String number) {
        // Keywords are checked in the order report, sign-in, seat, and the screen closes even if
        // none matches.
        if (title.contains("举报")) {
            showToast("举报成功");
        } else if (title.contains("签到")) {
            showToast("签到成功");
        } else if (title.contains("选座")) {
            showToast("选座成功");
        }
        finish();
    }

    @Override
    protected void onResume() {
        scannerview.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        scannerview.onPause();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consum = false;
        // Back always closes this screen and reports the key as handled. Every other key goes to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            consum = true;
        } else {
            consum = super.onKeyDown(keyCode, event);
        }
        return consum;
    }

    @OnClick({R.id.rl_top_re, R.id.tv_input_number})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_top_re:
                finish();
                break;
            case R.id.tv_input_number:
                intent = new Intent(this, InputNumberUI.class);
                // The mode title is passed on as TITLE, so manual entry keeps the same request
                // type.
                intent.putExtra("TITLE", title);
                startActivity(intent);
                break;
        }
    }
}
