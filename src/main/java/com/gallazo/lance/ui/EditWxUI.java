/*
 * Shows a teacher's name, phone and WeChat ID fetched from the server, and lets non-student users
 * change the WeChat ID. The teacher comes from a ClassScheduleBean in the intent. initData posts
 * its teacherId to the detail endpoint (code 288), and the save button posts the new ID to the
 * update endpoint (code 261); handler answers both. The loaded ID is kept in wx so a save can
 * reject an unchanged value.
 */
package com.gallazo.lance.ui;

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

import com.gallazo.lance.R;
import com.gallazo.lance.base.BaseActivity;
import com.gallazo.lance.bean.ClassScheduleBean;
import com.gallazo.lance.bean.OkHttpBean;
import com.gallazo.lance.utils.LogUtil;
import com.gallazo.lance.utils.OtherTools;
import com.gallazo.lance.utils.netutils.OkHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 修改教师微信
 *
 */

public class EditWxUI extends BaseActivity {

	@BindView(R.id.tv_top_title)
	TextView tvTopTitle;
	@BindView(R.id.rl_top_re)
	RelativeLayout rlTopRe;

	@BindView(R.id.tv_name)
	TextView tvName;
	@BindView(R.id.tv_tel)
	TextView tvTel;
	@BindView(R.id.et_wx)
	EditText etWx;
	@BindView(R.id.btn_save)
	Button btnSave;

	private ClassScheduleBean bean;

	private String name, wx, newWx;


	@Override
	protected void initView() {
		setContentView(R.layout.ui_editwx);
		bind = ButterKnife.bind(this);
		tvTopTitle.setText("授课老师");

		try {
			bean = (ClassScheduleBean) getIntent().getExtras().getSerializable("BEAN");
		} catch( Exception e ) {
			LogUtil.e(e.toString());
			// A missing or wrong extra falls back to an empty bean, so initData still runs and
			// requests with that bean's default teacherId.
			bean = new ClassScheduleBean();
		}

	}

	@Override
	protected void initData() {
		okHttpUtil = new OkHttpUtil(this);


		name = bean.teacherName;
		int teacherId = bean.teacherId;

		JSONObject json = new JSONObject();
		try {
			json.put("id", teacherId);
		}catch ( JSONException e ){
			e.printStackTrace();
		}
		if(okHttpUtil.requestJson(sessionId,"https://www.attendance-demo.example/user/detail",json,handler,288)) {
			progressShow();
		}

		// Students may view but not edit: the field is disabled and the save button is hidden.
		if(userType.equals("student")) {
			etWx.setEnabled(false);
			etWx.setHint("");
			btnSave.setVisibility(View.GONE);
		}


	}

	@Override
	protected void initEvent() {

	}

	@OnClick({R.id.rl_top_re, R.id.btn_save})
	public void onViewClicked(View view) {
		switch( view.getId() ) {
			case R.id.rl_top_re:
				finish();
				break;
			case R.id.btn_save:
				newWx = etWx.getText().toString().trim();
				// If the detail reply has not arrived yet, wx is still null, equals returns false
				// and this check does not block.
				if(newWx.equals(wx)){
					showToast("请修改后再保存");
					return;
				}
				if(isNullStr(newWx)) {
					showToast("微信号不能为空");
					return;
				}
				JSONObject jsonObject = new JSONObject();
				try {
					// The body holds only wxUsername, with no user id sent alongside sessionId.
					jsonObject.put("wxUsername",newWx);
				}catch ( JSONException e ){
					e.printStackTrace();
				}

				if(okHttpUtil.requestJson(sessionId,"https://www.attendance-demo.example/user/update",jsonObject,handler,261)){
					progressShow();
				}
				break;
		}
	}

	Handler handler = new Handler(){
		@Override
		public void handleMessage( Message msg ) {
			progressDismiss();
			switch( msg.what ) {
				case 288:
					OkHttpBean okHttpBean = (OkHttpBean) msg.obj;
					// A failed detail request is ignored without a message, leaving the fields
					// empty and wx null.
					if(!okHttpBean.isHttpFaild()) {
						OkHttpBean.ContextBean contextBeanTr = okHttpUtil.contextToBean(okHttpBean.getContext());
						JSONObject json = OtherTools.creatJson(contextBeanTr.data);

						tvName.setText(getFilterNu(json.optString("name")));
						tvTel.setText(getFilterNu(json.optString("mobile")));
						// remember the loaded value so an unchanged save can be detected
						wx = getFilterNu(json.optString("wxUsername"));
						etWx.setText(getFilterNu(json.optString("wxUsername")));
					}
					break;
				case 261:
					okHttpBeanWx = (OkHttpBean) msg.obj;
					if(!okHttpBeanWx.isHttpFaild()) {
						contextBeanWx = okHttpUtil.contextToBean(okHttpBeanWx.getContext());
						if(contextBeanWx.dontGoLogin(EditWxUI.this)){
							LogUtil.e("微信："+contextBeanWx.toString());
							if(contextBeanWx.success){
								showToast("修改成功");
								// The screen closes only on success; a refusal shows the server
								// message and keeps the edited text.
								finish();
							}else{
								showToast(contextBeanWx.message);
							}
						}
					}
					break;
			}
		}
	};
	OkHttpUtil okHttpUtil;
	OkHttpBean okHttpBeanWx;
	OkHttpBean.ContextBean contextBeanWx;
}
