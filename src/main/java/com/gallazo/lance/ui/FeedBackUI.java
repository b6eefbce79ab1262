/*
 * Collects free-text feedback and posts it to the feedback endpoint. The submit button is enabled
 * only while the text box holds at least one character. The click trims the text and sends it as
 * content. handler receives the reply under code 257 and closes the screen on success.
 */
package com.gallazo.lance.ui;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.gallazo.lance.bean.OkHttpBean;
import com.gallazo.lance.utils.LogUtil;
import com.gallazo.lance.utils.netutils.OkHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 意见反馈
 *
 */

public class FeedBackUI extends BaseActivity {
	@BindView(R.id.tv_top_title)
	TextView tvTopTitle;
	@BindView(R.id.rl_top_re)
	RelativeLayout rlTopRe;
	@BindView(R.id.et_content)
	EditText etContent;
	@BindView(R.id.btn_submit)
	Button btnSubmit;


	@Override
	protected void initView() {
		setContentView(R.layout.ui_feedback);
		bind = ButterKnife.bind(this);
		tvTopTitle.setText("意见反馈");


	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initEvent() {

		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

			}

			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count ) {

			}

			@Override
			public void afterTextChanged( Editable s ) {
				// Runs after every edit, so deleting the last character disables submit again; a
				// text of only spaces still counts as non-empty here, though the sent text is
				// trimmed.
				if(s.length()>0)
					btnSubmit.setEnabled(true);
				else
					btnSubmit.setEnabled(false);
			}
		});

	}

	@OnClick({R.id.rl_top_re, R.id.btn_submit})
	public void onViewClicked(View view) {
		switch( view.getId() ) {
			case R.id.rl_top_re:
				finish();
				break;
			case R.id.btn_submit:
				String content = etContent.getText().toString().trim();

				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("content",content);
				}catch ( JSONException e ){
					e.printStackTrace();
				}

				// Progress shows only if the request was started; the reply arrives on handler
				// with what = 257.
				if(okHttpUtil.requestJson(sessionId,"https://www.attendance-demo.example/common/feedback/save",jsonObject,handler,257)){
					progressShow();
				}

				break;
		}
	}

	Handler handler = new Handler(){
		@Override
		public void handleMessage( Message msg ) {
			// Dismissed before the code is checked, so the dialog closes for every reply.
			progressDismiss();
			switch( msg.what ) {
				case 257:
					OkHttpBean okHttpBean = (OkHttpBean) msg.obj;
					if(okHttpBean.isHttpFaild()) {
						showToast("网络异常，请重试！");
					}else{
						OkHttpBean.ContextBean contextBeanChoose = OkHttpUtil.contextToBean(okHttpBean.getContext());
						LogUtil.e("意见反馈返回："+contextBeanChoose.toString());
						// Nothing further happens when dontGoLogin returns false.
						if(contextBeanChoose.dontGoLogin(FeedBackUI.this)){
							if(contextBeanChoose.success){
								showToast("提交成功");
								// Only success closes the screen; otherwise the server message is
								// shown and the text remains for another try.
								finish();
							}else{
								showToast(contextBeanChoose.message);
							}
						}
					}
					break;
			}
		}
	};
}
