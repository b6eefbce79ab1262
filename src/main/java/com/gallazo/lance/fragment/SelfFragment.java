/*
 * Shows the signed-in user's profile from the login JSON stored in preferences and routes each
 * menu row to its own screen. initData reads the stored JSON once, fills in name, college, and
 * major with number, and picks male or female images; clicks then launch activities or, for exit,
 * send a logout request, blank the stored session and course list, and return to the login screen.
 */
package com.gallazo.lance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gallazo.lance.R;
import com.gallazo.lance.base.BaseFragment;
import com.gallazo.lance.ui.BindPhoneResetUI;
import com.gallazo.lance.ui.FeedBackUI;
import com.gallazo.lance.ui.LoginUI;
import com.gallazo.lance.ui.MyIntegralUI;
import com.gallazo.lance.ui.MyLearningStateUI;
import com.gallazo.lance.ui.StudyTimeUI;
import com.gallazo.lance.utils.OtherTools;
import com.gallazo.lance.utils.PreferenceUtil;
import com.gallazo.lance.utils.netutils.OkHttpUtil;

import org.json.JSONObject;

public class SelfFragment extends BaseFragment {
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.iv_sex)
    ImageView ivSex;
    @BindView(R.id.tv_college)
    TextView tvCollege;
    @BindView(R.id.tv_major_number)
    TextView tvMajorNumber;
    @BindView(R.id.ll_tsgxx)
    RelativeLayout llTsgxx;
    @BindView(R.id.ll_skxx)
    RelativeLayout llSkxx;
    @BindView(R.id.ll_wdjf)
    RelativeLayout llWdjf;
    @BindView(R.id.ll_yjfk)
    RelativeLayout llYjfk;
    @BindView(R.id.ll_xgbdsj)
    RelativeLayout llXgbdsj;
    @BindView(R.id.ll_exit)
    RelativeLayout llExit;
    @BindView(R.id.tv_top_title)
    TextView tvTopTitle;
    @BindView(R.id.rl_top_re)
    RelativeLayout rlTopRe;
    OkHttpUtil okHttpUtil;
    private JSONObject jsonLoginData;
    private String name;
    private String college;
    private String number;
    private String major;
    private boolean isMan;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_self, null);
        bind = ButterKnife.bind(this, view);
        rlTopRe.setVisibility(View.GONE);
        tvTopTitle.setText("个人中心");
        return view;
    }

    /**
     * Each field falls back to an empty string when its key is absent, since optString returns one
     * for a missing key.
     */
    @Override
    protected void initData() {
        okHttpUtil = new OkHttpUtil(mActivity);
        jsonLoginData = OtherTools.creatJson(PreferenceUtil.getString(mActivity, "logincontext"));
        name = jsonLoginData.optString("name");
        college = jsonLoginData.optString("departmentName");
        number = jsonLoginData.optString("username");
        major = jsonLoginData.optString("className");
        isMan = jsonLoginData.optString("sex").equals("male");
        tvName.setText(name);
        tvCollege.setText(college);
        // Example: className CS1 and username 42 display as CS1【42】.
        tvMajorNumber.setText(major + "【" + number + "】");
        // Any sex value other than male, including an absent one, selects the female images below.
        if (isMan) {
            ivIcon.setImageDrawable(getResources().getDrawable(R.drawable.personal_student_nan_default));
            ivSex.setImageDrawable(getResources().getDrawable(R.drawable.personal_student_nan));
        } else {
            ivIcon.setImageDrawable(getResources().getDrawable(R.drawable.personal_student_nv_default));
            ivSex.setImageDrawable(getResources().getDrawable(R.drawable.personal_student_nv));
        }
    }

    @Override
    protected void initEvent() {

    }

    /**
     * Each row reuses the shared intent field to open its activity; only the exit row also
     * finishes the host.
     */
    @OnClick({R.id.ll_tsgxx, R.id.ll_skxx, R.id.ll_wdjf, R.id.ll_yjfk, R.id.ll_xgbdsj, R.id.ll_exit, R.id.ll_wdzc})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_tsgxx:
                intent = new Intent(mActivity, StudyTimeUI.class);
                startActivity(intent);
                break;
            case R.id.ll_skxx:
                intent=new Intent(mActivity, MyLearningStateUI.class);
                startActivity(intent);
                break;
            case R.id.ll_wdjf:
                intent=new Intent(mActivity,MyIntegralUI.class);
                startActivity(intent);
                break;
            case R.id.ll_yjfk:
                intent=new Intent(mActivity, FeedBackUI.class);
                startActivity(intent);
                break;
            case R.id.ll_xgbdsj:
                intent=new Intent(mActivity, BindPhoneResetUI.class);
                startActivity(intent);
                break;
            // The logout request is passed a null handler and the code moves on at once; the
            // stored session id and course list are blanked before the login screen opens, and
            // finishing the host takes it off the back stack.
            case R.id.ll_exit:
                JSONObject json = new JSONObject();
                okHttpUtil.requestJson(sessionId, "https://www.app-host.example/logout", json, null, 257);
                PreferenceUtil.putString(mActivity, "sessionid", "");
                PreferenceUtil.putString(mActivity, "courselist", "");
                intent=new Intent(mActivity,LoginUI.class);
                startActivity(intent);
                mActivity.finish();
                break;

        }
    }
}
