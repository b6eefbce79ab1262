/*
 * Signs a user in against a chosen school. initData loads the school list with request code 257;
 * the handler fills listSchool for the popup and jsonSchoolId to map each name to its id, and
 * picking a name sets schoolId. Pressing login validates the fields and posts them with the push
 * registration id under code 256. On success the handler stores the remembered fields, user type
 * and login data in preferences, then either asks the user to bind a phone or stores the session
 * id and opens the student or teacher home screen.
 */
package com.gallazo.lance.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.gallazo.lance.R;
import com.gallazo.lance.base.BaseActivity;
import com.gallazo.lance.bean.OkHttpBean;
import com.gallazo.lance.impl.OnItemContentListener;
import com.gallazo.lance.listener.OnClickEvent;
import com.gallazo.lance.utils.LogUtil;
import com.gallazo.lance.utils.OtherTools;
import com.gallazo.lance.utils.PreferenceUtil;
import com.gallazo.lance.utils.RegexUtil;
import com.gallazo.lance.utils.StatusBarDarkMode;
import com.gallazo.lance.utils.netutils.OkHttpUtil;
import com.gallazo.lance.view.LineClearEditText;
import com.gallazo.lance.view.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 *
 */

public class LoginUI extends BaseActivity {
    @BindView(R.id.tv_school)
    TextView tvSchool;
    @BindView(R.id.view_school)
    View viewSchool;
    @BindView(R.id.rl_school)
    RelativeLayout rlSchool;
    @BindView(R.id.et_username)
    LineClearEditText etUsername;
    @BindView(R.id.et_pwd)
    LineClearEditText etPwd;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.tv_forget)
    TextView tvForget;
    @BindView(R.id.ck_remember)
    CheckBox ckRemember;
    /**
     * schoolId starts from the remembered preference in initView and is replaced whenever a school
     * is picked; mobile and userType come from the login reply.
     */
    private String mobile, username, password, schoolId, userType;
    String registrationID;
    /**
     * Map from school name to school id, rebuilt on every successful school-list reply; a name
     * that appears twice keeps the id of its last entry, while listSchool lists it twice.
     */
    private JSONObject jsonSchoolId;
    /**
     * Created in initData; both the school-list and login requests go through it with an empty
     * session id.
     */
    OkHttpUtil okHttpUtil;
    private LoginPopupWindow mPopupWindow;//自定义PopupWindow
    private List<String> listSchool;
    /**
     * Kept as a field because the bind-phone dialog later reads its session id.
     */
    OkHttpBean okHttpBeanLogin;
    OkHttpBean.ContextBean contextBeanLogin;
    /**
     * Both replies are routed by the request code passed to requestJson, and every reply first
     * dismisses the progress dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDismiss();
            switch (msg.what) {
                case 256:
                    okHttpBeanLogin = (OkHttpBean) msg.obj;
                    if (okHttpBeanLogin.isHttpFaild()) {
                        showToast("网络异常，请重试！");
                    } else {
                        contextBeanLogin = OkHttpUtil.contextToBean(okHttpBeanLogin.getContext());
                        LogUtil.e("Login ：" + contextBeanLogin.toString());
                        // The reply is acted on only when isSuccess returns true; otherwise
                        // nothing more happens here.
                        if (contextBeanLogin.isSuccess(LoginUI.this)) {
                            JSONObject json = OtherTools.creatJson(okHttpBeanLogin.getContext());
                            // With the box ticked, the username, school name and id are saved for
                            // the next launch; unticked, they are overwritten with empty strings,
                            // so initView restores nothing.
                            if (ckRemember.isChecked()) {
                                PreferenceUtil.putString(LoginUI.this, "username", username);
                                PreferenceUtil.putString(LoginUI.this, "school", tvSchool.getText().toString().trim());
                                PreferenceUtil.putString(LoginUI.this, "schoolid", schoolId);
                            } else {
                                PreferenceUtil.putString(LoginUI.this, "username", "");
                                PreferenceUtil.putString(LoginUI.this, "school", "");
                                PreferenceUtil.putString(LoginUI.this, "schoolid", "");
                            }
                            // The user details sit as a string under "data", so they are parsed a
                            // second time; optString gives an empty string for any missing key.
                            JSONObject data = OtherTools.creatJson(json.optString("data"));
                            mobile = data.optString("mobile");
                            userType = data.optString("userType");
                            // userType and the raw data are stored whether or not a phone is
                            // bound.
                            PreferenceUtil.putString(LoginUI.this, "userType", userType);
                            PreferenceUtil.putString(LoginUI.this, "logincontext", json.optString("data"));
                            // If the account has no mobile number, the session id is not saved and
                            // no home screen opens; the dialog passes the session id to
                            // BindPhoneUI instead.
                            if (isNullStr(mobile)){
                                showBindPhoneDialog();
                            }else {
                                PreferenceUtil.putString(LoginUI.this, "sessionid", okHttpBeanLogin.getSessionId());
                                // Any user type other than "student", including an empty one, goes
                                // to TeacherMainUI.
                                if (userType.equals("student")) {
                                    openActivity(MainUI.class);
                                } else {
                                    openActivity(TeacherMainUI.class);
                                }
                                finish();
                            }
                        }
                    }
                    break;
                case 257:
                    OkHttpBean okHttpBeanSchool = (OkHttpBean) msg.obj;
                    if (okHttpBeanSchool.isHttpFaild()) {
                        showToast("网络异常，请重试！");
                    } else {
                        OkHttpBean.ContextBean contextBeanSchool = OkHttpUtil.contextToBean(okHttpBeanSchool.getContext());
                        LogUtil.e("School ：" + contextBeanSchool.toString());
                        // listSchool and the popup are created only on a successful reply, so
                        // after a failure a view_school click only shows a toast.
                        if (contextBeanSchool.isSuccess(LoginUI.this)) {
                            listSchool = new ArrayList<>();
                            jsonSchoolId = new JSONObject();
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
                            // The popup's own click listener only dismisses it; the chosen name
                            // reaches this screen through the item listener set in onViewClicked.
                            mPopupWindow = new LoginPopupWindow(LoginUI.this, listSchool, new OnClickEvent() {
                                @Override
                                public void singleClick(View v) {
                                    mPopupWindow.dismiss();
                                }
                            });
                        }
                    }
                    break;
            }
        }
    };


    @Override
    protected void initView() {
        StatusBarDarkMode.myStatusBar(this);
        setContentView(R.layout.ui_login);
        bind = ButterKnife.bind(this);
        String spUsername = PreferenceUtil.getString(context, "username");
        String spSchool = PreferenceUtil.getString(context, "school");
        schoolId = PreferenceUtil.getString(context, "schoolid");
        // Saved values are restored only when a username was remembered; schoolId is read either
        // way and may be empty.
        if (!isNullStr(spUsername)) {
            tvSchool.setText(spSchool);
            etUsername.setText(spUsername);
            ckRemember.setChecked(true);
        }
    }

    @Override
    protected void initData() {
        okHttpUtil = new OkHttpUtil(this);
        // Sent with an empty JSON body and no session; the reply is handled under code 257.
        if (okHttpUtil.requestJson("", "https://www.app-server.example/school/list", new JSONObject(), handler, 257)) { progressShow(); }
    }

    @Override
    protected void initEvent() {

    }

    @OnClick({R.id.rl_school, R.id.tv_school, R.id.view_school, R.id.btn_login, R.id.tv_forget})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.view_school:
                // listSchool stays null until the first successful school-list reply, and it can
                // also be empty if the server returned no schools.
                if (listSchool == null || listSchool.size() < 1) {
                    showToast("获取学校信息失败，请重试");
                } else {
                    mPopupWindow.showAtLocation((View) findViewById(R.id.ll_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    // The item listener is set again each time the popup opens; a pick shows the
                    // name and looks up its id, which comes back as an empty string for a name not
                    // in the map.
                    mPopupWindow.setOnItemContentListener(new OnItemContentListener() {
                        @Override
                        public void onItemClick(View view, String content) {
                            tvSchool.setText(content);
                            schoolId = jsonSchoolId.optString(content);
                        }
                    });
                }
                break;
            case R.id.btn_login:
                // The login request is built only when antiShake.check() returns false.
                if (!antiShake.check()) {
                    registrationID = JPushInterface.getRegistrationID(context);
                    username = etUsername.getText().toString().trim();
                    password = etPwd.getText().toString().trim();
                    if (checkInput(username, password)) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("pushId", registrationID);
                            // schoolId may still be empty if no school was remembered or picked;
                            // it is sent as it is.
                            json.put("schoolId", schoolId);
                            json.put("username", username);
                            json.put("password", password);
                            json.put("platform", "android");
                        } catch (JSONException e) { e.printStackTrace(); }
                        // The reply is handled under code 256; the progress dialog shows only when
                        // requestJson returns true.
                        if (okHttpUtil.requestJson("", "https://www.app-server.example/login", json, handler, 256)) {
                            progressShow();
                        }
                    }
                }
                break;
            case R.id.tv_forget:
                if (!antiShake.check()) {
                    openActivity(ResetPwdUI.class);
                }
                break;
        }
    }

    /**
     * Checks run in order: empty username, then empty password, each with its own toast, then
     * RegexUtil.isPassword, whose false result is returned here without a toast.
     */
    private boolean checkInput(String username, String password) {
        if (isNullStr(username)) {
            showToast("用户名不能为空");
            return false;
        } else if (isNullStr(password)) {
            showToast("密码不能为空");
            return false;
        } else if (!RegexUtil.isPassword(this, password)) {
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, and exit() is called instead of the default close.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Shows a fixed-size dialog that cannot be cancelled; its button opens BindPhoneUI with the
     * user type and the login session id, then dismisses the dialog.
     */
    private void showBindPhoneDialog() {
        AlertDialog.Builder builer = new AlertDialog.Builder(context);
        final AlertDialog dialog = builer.create();
        dialog.setCancelable(false);
        dialog.show();
        // The custom layout is set on the window after show(), and the button is looked up only
        // after that, so it comes from this layout.
        dialog.getWindow().setContentView(R.layout.dialog_bindphone);
        Button btnBindphone = (Button) dialog.findViewById(R.id.btn_bind);
        btnBindphone.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                intent = new Intent(LoginUI.this, BindPhoneUI.class);
                intent.putExtra("userType", userType);
                intent.putExtra("sessionId", okHttpBeanLogin.getSessionId());
                startActivity(intent);
                dialog.dismiss();
            }
        });
        // Width and height come from dimension resources and are applied after the content is set.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = getResources().getDimensionPixelOffset(R.dimen.x260);
        params.height = getResources().getDimensionPixelOffset(R.dimen.y280);
        dialog.getWindow().setAttributes(params);
    }
}
