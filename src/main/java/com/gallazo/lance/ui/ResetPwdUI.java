/*
 * Password reset screen: it loads the school list when it opens, lets the user pick a school from
 * a popup, requests an SMS code through SMSSDK, and takes the new password twice. SMS results
 * reach the same handler through eventHandler, as do both HTTP replies. Either code verification
 * (146) or smart verification (145) followed by the confirming dialog leads to requestPwd.
 * requestPwd posts the school, username, mobile and password, and reply 289 closes the screen on
 * success. The SMS registration and the countdown started here are released in onDestroy.
 */
package com.gallazo.lance.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.gallazo.lance.R;
import com.gallazo.lance.base.BaseActivity;
import com.gallazo.lance.bean.OkHttpBean;
import com.gallazo.lance.impl.OnItemContentListener;
import com.gallazo.lance.listener.OnClickEvent;
import com.gallazo.lance.utils.LogUtil;
import com.gallazo.lance.utils.OtherTools;
import com.gallazo.lance.utils.RegexUtil;
import com.gallazo.lance.utils.SmsEventHandler;
import com.gallazo.lance.utils.TimeCount;
import com.gallazo.lance.utils.netutils.OkHttpUtil;
import com.gallazo.lance.view.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdUI extends BaseActivity {

    @BindView(R.id.tv_top_title)
    TextView tvTopTitle;
    @BindView(R.id.et_number)
    EditText etUsername;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.tv_getcode)
    TextView tvGetcode;
    @BindView(R.id.ll_code)
    LinearLayout llCode;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.et_pwd_again)
    EditText etPwdAgain;
    @BindView(R.id.btn_sure)
    Button btnSure;
    @BindView(R.id.tv_school)
    TextView tvSchool;
    @BindView(R.id.rl_top_re)
    RelativeLayout rlTopRe;

    /**
     * Built only after the school list arrives; it stays null until then.
     */
    private LoginPopupWindow mPopupWindow;
    private List<String> listSchool;
    /**
     * username and phone are captured on the get-code click and reused after the asynchronous
     * verification, so later edits to those boxes are not sent.
     */
    private String username, phone, code, pwd, pwdagain, schoolId;

    private TimeCount time;
    /**
     * Maps each school name to its id; if two schools share a name, the later id wins.
     */
    private JSONObject jsonSchoolId;

    @Override
    protected void initView() {
        setContentView(R.layout.ui_resetpwd);
        bind = ButterKnife.bind(this);     //绑定ButterKnife
        tvTopTitle.setText("重置密码");
    }

    @Override
    protected void initData() {
        // Countdown tied to the get-code view and the code input; it starts when a code is
        // requested and is cancelled in onDestroy.
        time = new TimeCount(60000, 1000, tvGetcode, etCode);
        // Registered here and unregistered in onDestroy, so SMS callbacks stop when the screen
        // goes away.
        SMSSDK.registerEventHandler(eventHandler);
        // The school list needs no session and an empty body; its reply is what 257.
        if (okHttpUtil.requestJson("", "https://www.homework-portal.example/school/list", new JSONObject(), handler, 257)) {
            progressShow();
        }
    }

    @Override
    protected void initEvent() {

    }

    @OnClick({R.id.rl_top_re, R.id.tv_school, R.id.tv_getcode, R.id.btn_sure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_top_re:
                finish();
                break;
            case R.id.tv_school:
                // listSchool and mPopupWindow are set in the same handler branch, so a non-empty
                // list means the popup exists; an empty list also gives the toast.
                if (listSchool != null && listSchool.size() >= 1) {
                    mPopupWindow.showAtLocation((View) findViewById(R.id.ll_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    // The item listener is set again on each open, replacing the previous one.
                    mPopupWindow.setOnItemContentListener(new OnItemContentListener() {
                        @Override
                        public void onItemClick(View view, String content) {
                            tvSchool.setText(content);
                            // The school id is looked up by the name shown, through jsonSchoolId.
                            schoolId = jsonSchoolId.optString(content);
                        }
                    });
                } else {
                    showToast("获取学校信息失败，请重试");
                }
                break;
            case R.id.tv_getcode:
                username = etUsername.getText().toString().trim();
                phone = etPhone.getText().toString().trim();
                if (isNullStr(username)) {
                    showToast("请输入用户名");
                } else if (isNullStr(phone) || phone.length() < 11) {
                    showToast("手机号码有误");
                } else {
                    // The countdown starts before the request, whatever the SMS result turns out
                    // to be.
                    time.start();
                    SMSSDK.getVerificationCode("86", phone);
                }

                break;
            case R.id.btn_sure:
                code = etCode.getText().toString();
                pwd = etPwd.getText().toString();
                // Only the repeat is trimmed, so pwd is compared with the trimmed form of
                // pwdagain.
                pwdagain = etPwdAgain.getText().toString().trim();
                if (isNullStr(schoolId)) {
                    showToast("请选择学校");
                } else if (!isSmart && isNullStr(code)) {
                    showToast("请输入验证码");
                } else if (!RegexUtil.isPassword(context, pwd)) {
                    showToast("输入密码有误");
                } else if (!pwd.equals(pwdagain)) {
                    showToast("两次输入密码不一致");
                } else {
                    // Without smart verification this path only submits the code; the reset itself
                    // happens when message 146 arrives.
                    if (!isSmart) {
                        SMSSDK.submitVerificationCode("86", phone, code);
                        return;
                    }
                    requestPwd(username, phone, pwd);
                }
                break;
        }
    }

    /**
     * Set true only when the user confirms the smart-verification dialog; message 146 sets it back
     * to false.
     */
    private boolean isSmart;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 257: // school list loaded
                    progressDismiss();
                    OkHttpBean okHttpBeanSchool = (OkHttpBean) msg.obj;
                    if (okHttpBeanSchool.isHttpFaild()) {
                        showToast("网络异常，请重试！");
                        return;
                    }
                    OkHttpBean.ContextBean contextBeanSchool = okHttpUtil.contextToBean(okHttpBeanSchool.getContext());
                    LogUtil.e("ResetSchool ：" + contextBeanSchool.toString());
                    if (contextBeanSchool.isSuccess(ResetPwdUI.this)) {
                        listSchool = new ArrayList<>();
                        jsonSchoolId = new JSONObject();
                        // Each array item gives a display name and an id; names go to the popup in
                        // server order.
                        JSONArray jsonArr = OtherTools.creatJsonArr(contextBeanSchool.data);
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject json = jsonArr.optJSONObject(i);
                            listSchool.add(json.optString("name"));
                            try {
                                jsonSchoolId.put(json.optString("name"), json.optString("id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The popup's click event just dismisses it; choosing a school goes
                        // through the listener set when the popup is opened.
                        mPopupWindow = new LoginPopupWindow(ResetPwdUI.this, listSchool, new OnClickEvent() {
                            @Override
                            public void singleClick(View v) {
                                mPopupWindow.dismiss();
                            }
                        });
                    }
                    break;
                case 144: // verification code sent
                    LogUtil.e("HANDLER_GETCODE_SUCCESS = " + msg.obj.toString());
                    break;
                case 146: // verification code accepted
                    LogUtil.e("HANDLER_VERIFY_SUCCESS = " + msg.obj.toString());
                    isSmart = false;
                    // Uses username, phone and pwd as stored at the last get-code and confirm
                    // clicks.
                    requestPwd(username, phone, pwd);
                    break;
                case 145: // 表示智能验证成功
                    LogUtil.e("HANDLER_VERIFY_SMART = " + msg.obj.toString());
                    AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
                    normalDialog.setIcon(R.mipmap.ic_launcher);
                    normalDialog.setTitle("提示");
                    normalDialog.setMessage("智能校验成功，您本次无需输入验证码");
                    normalDialog.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The code row is hidden only after the user presses OK, which
                                    // is also when smart mode is set.
                                    isSmart = true;
                                    llCode.setVisibility(View.GONE);
                                }
                            });
                    normalDialog.show();
                    break;
                case 147: // SMS request failed
                    LogUtil.e("HANDLER_GETCODE_THROWABLE = " + msg.obj.toString());
                    // Only this failure text produces a toast; other SMS errors are just logged.
                    if (msg.obj.toString().contains("No address associated with hostname")) {
                        showToast("请检查网络是否正常");
                    }
                    break;
                case 289: // password reset response
                    progressDismiss();
                    OkHttpBean okHttpBeanRetpwd = (OkHttpBean) msg.obj;
                    LogUtil.e("SUCCESS_RESET_PWD：" + okHttpBeanRetpwd.toString());
                    if (okHttpBeanRetpwd.isHttpFaild()) {
                        showToast("网络异常，请重试！");
                        return;
                    }
                    OkHttpBean.ContextBean contextBeanRetpwd = okHttpUtil.contextToBean(okHttpBeanRetpwd.getContext());
                    // The result is shown only when dontGoLogin returns true.
                    if (contextBeanRetpwd.dontGoLogin(ResetPwdUI.this)) {
                        if (contextBeanRetpwd.success) {
                            showToast("修改成功");
                            ResetPwdUI.this.finish();
                        } else {
                            showToast("提示：" + contextBeanRetpwd.message);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * schoolId comes from the field, and the other values come from the parameters; the reply
     * arrives in handler as what 289.
     */
    private void requestPwd(String username, String mobile, String pwd) {
        JSONObject json = new JSONObject();
        try {
            json.put("schoolId", schoolId);
            json.put("username", username);
            json.put("mobile", mobile);
            json.put("password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (okHttpUtil.requestJson(sessionId, "https://www.homework-portal.example/user/retrievePass", json, handler, 289)) {
            progressShow();
        }
    }

    /**
     * Field initializers run in source order, so handler is already set when it is passed here.
     */
    EventHandler eventHandler = new SmsEventHandler(handler);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown and removes the SMS callback, so neither touches the destroyed
        // screen.
        time.cancel();
        SMSSDK.unregisterEventHandler(eventHandler);
    }
}
