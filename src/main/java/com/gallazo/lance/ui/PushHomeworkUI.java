/*
 * Form for assigning homework: the user picks a lesson in ChoiceLessonUI, then a class in
 * ChoiceMajorUI, types the content and may attach one gallery picture. Picker results come back
 * through onActivityResult, which fills courseId, classId and courselist and sets the readiness
 * flags, while the text watcher keeps flag_content in step with the edit box. Submit runs
 * checkContent, builds a JSON body and posts it through okHttpUtil, whose reply comes back to
 * handler as message 257. The handler then hides the form and shows either the success panel with
 * the class name or the failure panel with the server message.
 */
package com.gallazo.lance.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gallazo.lance.R;
import com.gallazo.lance.base.BaseActivity;
import com.gallazo.lance.bean.OkHttpBean;
import com.gallazo.lance.utils.ImageUtil;
import com.gallazo.lance.utils.LogUtil;
import com.gallazo.lance.utils.OtherTools;
import com.gallazo.lance.utils.PreferenceUtil;
import com.gallazo.lance.utils.netutils.OkHttpUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushHomeworkUI extends BaseActivity {

    @BindView(R.id.tv_top_title)
    TextView tvTopTitle;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_choice_major)
    TextView tvChoiceMajor;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.tv_choice_lesson)
    TextView tvChoiceLesson;
    @BindView(R.id.ll_push)
    LinearLayout llPushhomework;
    @BindView(R.id.iv_pic)
    ImageView ivPic;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    @BindView(R.id.rl_top_re)
    RelativeLayout rlTopRe;
    @BindView(R.id.tv_success_major)
    TextView tvSuccessMajor;
    @BindView(R.id.btn_submit_success)
    Button btnSuccess;
    @BindView(R.id.btn_submit_faild)
    Button btnFaild;
    @BindView(R.id.tv_fail_message)
    TextView tvFailMessage;
    @BindView(R.id.ll_faild)
    LinearLayout llFaild;
    @BindView(R.id.ll_success)
    LinearLayout llSuccess;

    /**
     * major is the class name from the class picker; the success panel shows it again.
     */
    String courseDetail;
    String major;
    /**
     * checkContent needs all three flags and tests them in this order; picking a new lesson clears
     * flag_class, so a class chosen for an earlier lesson cannot be submitted.
     */
    private boolean flag_courseDeteil, flag_class, flag_content;
    private String content, classId, courseId;
    /**
     * Holds at most one image string, because each gallery pick empties the array first; it is
     * sent as attachmentList only when it is non-empty.
     */
    private JSONArray imgArray;
    /**
     * Created in initData; the same instance posts the request and parses the reply in handler.
     */
    OkHttpUtil okHttpUtil;

    /**
     * Created while the activity is built, so handleMessage runs on that thread's looper and can
     * change views directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before any branch, so the spinner from progressShow also closes on a
            // network failure.
            progressDismiss();
            switch (msg.what) {
                case 257: // homework submitted
                    OkHttpBean okHttpBeanHomework = (OkHttpBean) msg.obj;
                    LogUtil.e(okHttpBeanHomework.toString());
                    // On a transport failure the form stays visible, so the user can press submit
                    // again.
                    if (okHttpBeanHomework.isHttpFaild()) {
                        showToast("网络异常，请重试！");
                        break;
                    }
                    OkHttpBean.ContextBean contextBeanHomework = okHttpUtil.contextToBean(okHttpBeanHomework.getContext());
                    // The panels change only when dontGoLogin returns true; otherwise the form is
                    // left as it is.
                    if (contextBeanHomework.dontGoLogin(PushHomeworkUI.this)) {
                        // The form is hidden for both outcomes, and the buttons on each panel just
                        // call finish.
                        llPushhomework.setVisibility(View.GONE);
                        if (contextBeanHomework.success) {
                            llSuccess.setVisibility(View.VISIBLE);
                            tvSuccessMajor.setText(major);
                        } else {
                            llFaild.setVisibility(View.VISIBLE);
                            tvFailMessage.setText(contextBeanHomework.message);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.ui_pushhomework);
        bind = ButterKnife.bind(this);
        tvTopTitle.setText("布置作业");
    }

    @Override
    protected void initData() {
        // Reads the login JSON saved under "logincontext" and shows its name; optString yields an
        // empty string when the key is absent.
        JSONObject data = OtherTools.creatJson(PreferenceUtil.getString(context, "logincontext"));
        tvName.setText(data.optString("name"));
        imgArray = new JSONArray();
        okHttpUtil = new OkHttpUtil(this);
        btnSubmit.setEnabled(true);
    }

    @Override
    protected void initEvent() {
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input counts as empty, so typing "   " leaves flag_content
                // false.
                if (isNullStr(s.toString().trim())) {
                    flag_content = false;
                } else {
                    flag_content = true;
                }
            }
        });
    }

    /**
     * List string returned by the lesson picker and passed unchanged to the class picker as
     * CHOICE_CLASS_LIST; it stays empty until a lesson is picked.
     */
    String courselist = "";

    @OnClick({R.id.rl_top_re, R.id.tv_choice_lesson, R.id.tv_choice_major, R.id.iv_pic, R.id.btn_submit, R.id.btn_submit_success, R.id.btn_submit_faild})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                // checkContent also stores the typed text in content, so it must run before the
                // JSON is built.
                if (checkContent()) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("classId", classId);
                        json.put("courseId", courseId);
                        json.put("content", content);
                        if (imgArray.length() > 0)
                            json.put("attachmentList", imgArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The spinner is shown only when requestJson returns true; the reply arrives
                    // in handler as what 257.
                    if (okHttpUtil.requestJson(sessionId, "https://www.homework-portal.example/teacher/homework/update", json, handler, 257))
                        progressShow();
                }
                break;
            case R.id.rl_top_re:
                finish();
                break;
            case R.id.tv_choice_lesson:
                intent = new Intent(this, ChoiceLessonUI.class);
                // Both pickers receive FROM 3.
                intent.putExtra("FROM", 3);
                startActivityForResult(intent, REQUEST_CODE_CHOICE_LESSON);
                break;
            case R.id.tv_choice_major:
                // courseId is null until the first lesson result arrives, so the class picker
                // cannot open before a lesson is chosen.
                if (isNullStr(courseId)) {
                    LogUtil.e(classId + "-" + courseId);
                    showToast("请先选择科目");
                    return;
                }
                intent = new Intent(PushHomeworkUI.this, ChoiceMajorUI.class);
                intent.putExtra("FROM", 3);
                intent.putExtra("CHOICE_CLASS_LIST", courselist);
                startActivityForResult(intent, REQUEST_CODE_CHOICE_MAJOR);


                break;
            case R.id.iv_pic:
                // Declares a local Intent here, while the other branches reuse the inherited
                // intent field.
                Intent intent = new Intent();
                intent.setType("image/*");   //指定返回的类型为图片
                intent.setAction(Intent.ACTION_GET_CONTENT);//设置Action
                startActivityForResult(intent, REQUEST_CODE_GALLERY);//打开系统自带的图库

                break;
            case R.id.btn_submit_success:
            case R.id.btn_submit_faild:
                finish();
                break;
        }
    }

    /**
     * 检查是否完整
     */
    private boolean checkContent() {
        // Only the first missing item is reported; for example, with no lesson chosen the user
        // never sees the class or content prompts.
        if (!flag_courseDeteil) {
            showToast("请先选择科目");
        } else if (!flag_class) {
            showToast("请选择班级");
        } else if (!flag_content) {
            showToast("请填写作业内容");
        } else {
            // The text is taken untrimmed, even though only its trimmed form was checked for
            // emptiness.
            content = etContent.getText().toString();
            return true;
        }
        return false;
    }

    private static final int REQUEST_CODE_GALLERY = 100;
    private static final int REQUEST_CODE_CHOICE_LESSON = 101;
    private static final int REQUEST_CODE_CHOICE_MAJOR = 102;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers change nothing, so earlier choices and the attached image remain.
        if (resultCode == RESULT_OK) {  //如果成功才调用
            switch (requestCode) {
                case REQUEST_CODE_GALLERY:
                    Uri uri = data.getData();
                    ContentResolver cr = this.getContentResolver();//拿到内容解析者--->Content（内容提供者）
                    Bitmap bitmap = null;//内容转换成Bitmap
                    // try-with-resources closes the stream even when decoding fails.
                    try (InputStream in = cr.openInputStream(uri)) {
                        bitmap = BitmapFactory.decodeStream(in);//用cr把路径帮我们解析成一个流
                        // Emptying the array first means a second pick replaces the first image
                        // instead of adding another.
                        while (imgArray.length() > 0)
                            imgArray.remove(0);
                        // The image string from ImageUtil.getImgStr is logged by length only, not
                        // by content.
                        String base64 = ImageUtil.getImgStr(bitmap);
                        LogUtil.e("布置的长度：" + base64.length());
                        imgArray.put(base64);
                        ivPic.setImageBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_CODE_CHOICE_LESSON:
                    // A new lesson resets the class label and flag_class, but classId keeps its
                    // old value until a new class is picked.
                    flag_courseDeteil = true;
                    flag_class = false;
                    tvChoiceMajor.setText("请选择");
                    //课程名称
                    courseDetail = data.getStringExtra("LESSON");
                    //课程id
                    courseId = String.valueOf(data.getIntExtra("LESSONID", 0));
                    //课程列表
                    courselist = data.getStringExtra("CHOICE_CLASS_LIST");

                    tvChoiceLesson.setText(courseDetail);
                    LogUtil.e("101：" + courseDetail + "-" + courseId + "-" + courselist);
                    break;
                case REQUEST_CODE_CHOICE_MAJOR:
                    flag_class = true;
                    major = data.getStringExtra("MAJOR");
                    // As with the lesson, a missing MAJORID becomes "0".
                    classId = String.valueOf(data.getIntExtra("MAJORID", 0));
                    tvChoiceMajor.setText(major);
                    LogUtil.e("102：" + major + "-" + classId);
                    break;
            }
        }
        // The superclass is called for every result, including cancelled ones.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
