/*
 * Lets the user type a seat serial code and send it to the server, either to choose or sign in to
 * a seat or to report it, depending on the TITLE extra. onViewClicked hides the keyboard, checks
 * the code length, builds the JSON body and sends the request with code 292 or 294. The handler
 * switches on that code, shows a toast on network failure, and otherwise opens
 * SeatSuccessOrFaildUI or MainUI. The seatNumber field carries the typed code from the click to
 * the handler.
 */
package com.gallazo.lance.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gallazo.lance.R;
import com.gallazo.lance.base.BaseActivity;
import com.gallazo.lance.bean.OkHttpBean;
import com.gallazo.lance.utils.LogUtil;
import com.gallazo.lance.utils.netutils.OkHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class InputNumberUI extends BaseActivity {
    @BindView(R.id.rl_top_re)
    RelativeLayout rlTopRe;
    @BindView(R.id.tv_top_title)
    TextView tvTopTitle;
    @BindView(R.id.et_number)
    EditText etNumber;
    @BindView(R.id.btn_sure)
    Button btnSure;
    /**
     * TITLE extra read in initView; the same substring checks pick both the header text and, on
     * confirm, which request to send.
     */
    private String title;
    /**
     * Trimmed code from the latest confirm click, overwritten on each press; the handler reads it
     * again to build the table and seat text.
     */
    private String seatNumber;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is dismissed first for every reply, whatever its code or
            // outcome.
            progressDismiss();
            switch (msg.what) {
                case 292: // 选座、签到
                    OkHttpBean okHttpBeanChoose = (OkHttpBean) msg.obj;
                    if (okHttpBeanChoose.isHttpFaild()) {
                        showToast("网络异常，请重试！");
                    } else {
                        OkHttpBean.ContextBean contextBeanChoose = OkHttpUtil.contextToBean(okHttpBeanChoose.getContext());
                        LogUtil.e("选座返回：" + contextBeanChoose.toString());
                        // The result screen is opened only when dontGoLogin returns true for this
                        // activity.
                        if (contextBeanChoose.dontGoLogin(InputNumberUI.this)) {
                            intent = new Intent(InputNumberUI.this, SeatSuccessOrFaildUI.class);
                            if (contextBeanChoose.success) {
                                // Characters 3 to 5 of the code are the table and the rest is the
                                // seat, with leading zeros dropped by the int parse; for example
                                // "AB012034" gives 12 and 34, shown as "12桌34座".
                                int table = Integer.valueOf(seatNumber.substring(2, 5));
                                int seat = Integer.valueOf(seatNumber.substring(5));
                                intent.putExtra("NUMBERS", table+"桌"+seat+"座");
                                intent.putExtra("MESSAGE", isNullStr(contextBeanChoose.message) ? "" : contextBeanChoose.message);
                                startActivity(intent);
                                finish();
                            } else {
                                intent.putExtra("NUMBERS", "");
                                intent.putExtra("MESSAGE", contextBeanChoose.message);
                                startActivity(intent);
                            }
                      }
                    }
                    break;
                case 294: // 举报
                    OkHttpBean okHttpBeanReport = (OkHttpBean) msg.obj;
                    if (okHttpBeanReport.isHttpFaild()) {
                        showToast("网络异常，请重试！");
                    } else {
                        OkHttpBean.ContextBean contextBeanReport = OkHttpUtil.contextToBean(okHttpBeanReport.getContext());
                        LogUtil.e("举报返回："+contextBeanReport.toString());
                        if (contextBeanReport.dontGoLogin(InputNumberUI.this)){
                            // A successful report goes back to MainUI and closes this screen; a
                            // failed one only shows the server message and stays.
                            if (contextBeanReport.success) {
                                showToast("举报成功");
                                intent = new Intent(InputNumberUI.this, MainUI.class);
                                startActivity(intent);
                                finish();
                            } else { showToast("提示：" + contextBeanReport.message);}
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.ui_inputnumber);
        bind = ButterKnife.bind(this);
        title = getIntent().getStringExtra("TITLE");
        // If the title contains none of the three keywords, the header keeps the text from the
        // layout.
        if (title.contains("选座")) {
            tvTopTitle.setText("输入编码选座");
        } else if (title.contains("签到")) {
            tvTopTitle.setText("输入编码签到");
        } else if (title.contains("举报")) {
            tvTopTitle.setText("输入编码举报");
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {

    }

    @OnClick({R.id.rl_top_re, R.id.btn_sure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_top_re:
                finish();
                break;
            case R.id.btn_sure:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is hidden on every confirm press, even when the code is then
                // rejected.
                if (imm != null) { imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); }
                seatNumber = etNumber.getText().toString().trim();
                // Only the length is checked here: six or more characters give both substring
                // calls in the handler text to read.
                if (seatNumber.length() < 6) {
                    showToast("请输入正确的编号");
                }else {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("serialNumber", seatNumber);
                        // Choosing and signing in share this request and body, including reqType
                        // "offline"; they are told apart only by the title.
                        json.put("reqType", "offline");
                    } catch (JSONException e) { e.printStackTrace(); }
                    if (title.contains("选座") || title.contains("签到")) {
                        // progressShow() runs only when requestJson returns true; the handler
                        // dismisses it when the reply under 292 arrives.
                        if (okHttpUtil.requestJson(sessionId, "https://www.app-server.example/student/library/chooseSeat", json, handler, 292)) { progressShow(); }
                    } else if (title.contains("举报")) {
                        // The report body is built separately and carries only the serial number,
                        // without the reqType field.
                        JSONObject reportJson = new JSONObject();
                        try {
                            reportJson.put("serialNumber", seatNumber);
                        }catch (JSONException e) { e.printStackTrace(); }
                        if (okHttpUtil.requestJson(sessionId, "https://www.app-server.example/student/library/accuse", reportJson, handler, 294)) { progressShow(); }
                    }
                }
                break;
        }
    }
}
