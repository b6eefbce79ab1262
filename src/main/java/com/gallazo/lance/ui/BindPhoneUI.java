/*
 * First-time phone binding screen, opened with a user type and a session id in the intent extras.
 * The user requests an SMS code and then submits it. SMS SDK events come back through an
 * SmsEventHandler built on this activity's handler, and a verification result calls bindPhone,
 * which posts the number to the server with reply code 261. On success, the 261 branch saves the
 * session id and the new mobile in preferences and then opens the student or teacher main screen,
 * chosen by user type. The event registration made in initData is undone in onDestroy.
 */
package com.gallazo.lance.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.gallazo.lance.utils.LogUtil;
import com.gallazo.lance.utils.OtherTools;
import com.gallazo.lance.utils.PreferenceUtil;
import com.gallazo.lance.utils.SmsEventHandler;
import com.gallazo.lance.utils.TimeCount;
import com.gallazo.lance.utils.netutils.OkHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneUI extends BaseActivity {
    @BindView(R.id.rl_top_re)
    RelativeLayout rlTopRe;
    @BindView(R.id.tv_top_title)
    TextView tvTopTitle;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.tv_getcode)
    TextView tvGetcode;
    @BindView(R.id.btn_sure)
    Button btnSure;
    private String code;
    private TimeCount time;
    private String phone;
    private String userType;
    //获取验证码刷新
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Every error is logged; only a host-resolution failure produces a network toast.
                case 147:
                    LogUtil.e("HANDLER_GETCODE_THROWABLE = " + msg.obj.toString());
                    if (msg.obj.toString().contains("No address associated with hostname")) {//网络问题
                        showToast("请检查网络是否正常");
                    }
                    break;
                case 144://验证码发送成功
                    LogUtil.e("HANDLER_GETCODE_SUCCESS = " + msg.obj.toString());

                    break;

                // 146, logged as verification success, binds immediately.
                case 146:
                    LogUtil.e("HANDLER_VERIFY_SUCCESS = " + msg.obj.toString());
                    bindPhone();
                    break;
                // 145 binds only after the user taps the positive dialog button; closing the
                // dialog any other way skips binding.
                case 145:
                    LogUtil.e("HANDLER_VERIFY_SMART = " + msg.obj.toString());
                    AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
                    normalDialog.setIcon(R.mipmap.ic_launcher);
                    normalDialog.setTitle("提示");
                    normalDialog.setMessage("智能校验成功，您本次无需输入验证码");
                    normalDialog.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    bindPhone();
                                }
                            });
                    normalDialog.show();
                    break;

                //绑定手机号
                case 261:
                    // Runs first, so the spinner closes even when the HTTP call failed and nothing
                    // else happens.
                    progressDismiss();
                    okHttpBeanBind = (OkHttpBean) msg.obj;
                    if (!okHttpBeanBind.isHttpFaild()) {
                        contextBeanBind = okHttpUtil.contextToBean(okHttpBeanBind.getContext());
                        // Results are acted on only when dontGoLogin returns true.
                        if (contextBeanBind.dontGoLogin(BindPhoneUI.this)) {
                            LogUtil.e("绑定："+contextBeanBind.toString());
                            if (contextBeanBind.success) {
                                // The session id from the intent is persisted only after a
                                // successful bind, together with the login JSON, which is freshly
                                // read from preferences and given the new mobile.
                                PreferenceUtil.putString(BindPhoneUI.this,"sessionid",sessionId);
                                JSONObject loginData = OtherTools.creatJson(PreferenceUtil.getString(BindPhoneUI.this, "logincontext"));
                                try {
                                    loginData.put("mobile", phone);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                PreferenceUtil.putString(BindPhoneUI.this, "logincontext", loginData.toString());
                                showToast("绑定成功");
                                // Only the exact string student opens MainUI; any other value,
                                // including a different letter case, opens TeacherMainUI.
                                if(userType.equals("student")){
                                    openActivity(MainUI.class);
                                }else{
                                    openActivity(TeacherMainUI.class);
                                }
                                // Finishing removes this screen, so back navigation from the main
                                // screen does not return here.
                                finish();
                            } else {
                                // On failure the user stays here with the server message in a
                                // toast and can submit again.
                                showToast("提示：" + contextBeanBind.message);
                            }
                        }
                    }
                    break;
            }
        }
    };
    EventHandler eventHandler = new SmsEventHandler(handler);
    OkHttpUtil okHttpUtil;
    OkHttpBean okHttpBeanBind;
    OkHttpBean.ContextBean contextBeanBind;
    private String sessionId;

    @Override
    protected void initView() {
        setContentView(R.layout.ui_bindphone);
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        // Countdown of 60000 ms with 1000 ms ticks, tied to the get-code text and the code input,
        // and cancelled in onDestroy.
        time = new TimeCount(60000, 1000, tvGetcode, etCode);
        //注册短信回调
        SMSSDK.registerEventHandler(eventHandler);
        tvTopTitle.setText("绑定手机");
        okHttpUtil = new OkHttpUtil(this);
        // If the intent has no extras, getExtras returns null; the resulting exception is caught
        // and logged, and userType and sessionId stay null.
        try {
            //获取传递数据
            Bundle bundle = getIntent().getExtras();
            userType=bundle.getString("userType");
            sessionId=bundle.getString("sessionId");
        }catch (Exception e){
            LogUtil.e("BindPhone："+e);
        }

    }

    @Override
    protected void initEvent() {

    }

    @OnClick({R.id.rl_top_re, R.id.tv_getcode, R.id.btn_sure})
    public void onViewClicked(View view) {
        // Both inputs are read on every click, so bindPhone uses the phone text from the most
        // recent click.
        phone = etPhone.getText().toString().trim();
        code = etCode.getText().toString();
        switch (view.getId()) {
            case R.id.rl_top_re:
                finish();
                break;
            case R.id.tv_getcode:
                // A 10-character entry is rejected; 11 or more characters pass, since only a
                // minimum is checked.
                if (isNullStr(phone)||phone.length()<11) {
                    showToast("手机号码有误");
                    return;
                }
                time.start();
                // Locks the number so the code is verified for the phone it was sent to; nothing
                // in this class unlocks it.
                etPhone.setEnabled(false);
                SMSSDK.getVerificationCode("86", phone);
                break;
            case R.id.btn_sure:
                // Checked again because confirm can be pressed without ever requesting a code.
                if (isNullStr(phone)||phone.length()<11) {
                    showToast("手机号码有误");
                    return;
                }
                if (isNullStr(code)) {
                    showToast("请输入验证码");
                    return;
                }
                // The outcome arrives later as an SDK event, not as a return value.
                SMSSDK.submitVerificationCode("86", phone, code);
                break;
        }
    }

    /**
     * Builds a one-field body with the phone. The handler and 261 are passed to requestJson so the
     * reply reaches the 261 branch.
     */
    private void bindPhone() {
        JSONObject json = new JSONObject();
        try {
            json.put("mobile",phone );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (okHttpUtil.requestJson(sessionId, "https://www.service.example/user/update", json, handler, 261)) {
            // The spinner appears only when requestJson returns true.
            progressShow();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown; the SMS handler registered in initData is then removed.
        time.cancel();
        SMSSDK.unregisterEventHandler(eventHandler); //注销短信回调
    }
}
