/*
 * Teacher home screen: a banner carousel, a throttled pull-to-refresh, and buttons that fetch
 * course data before opening other screens. Every request goes through okHttpUtil with this
 * class's handler, and handleMessage branches on the request's code: 259 for the banner on launch,
 * 260 for today's courses and 280 for the teacher's course list. The three roll-call buttons share
 * one request and put a different "FROM" value into the shared bundle. The 280 reply then adds the
 * course list to that same bundle and opens the choice screen. Logout clears the stored session
 * and returns to login.
 */
package com.gallazo.lance.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.gallazo.lance.R;
import com.gallazo.lance.adapter.RollPagerLoopPagerAdapter;
import com.gallazo.lance.base.BaseActivity;
import com.gallazo.lance.bean.BannerBean;
import com.gallazo.lance.bean.OkHttpBean;
import com.gallazo.lance.utils.LogUtil;
import com.gallazo.lance.utils.OtherTools;
import com.gallazo.lance.utils.PreferenceUtil;
import com.gallazo.lance.utils.netutils.OkHttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师主页面
 */
public class TeacherMainUI extends BaseActivity {
    @BindView(R.id.rollpager)
    RollPagerView rollpager;
    @BindView(R.id.iv_banner)
    ImageView ivBanner;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @BindView(R.id.tv_qdqk)
    TextView tvQdqk;
    @BindView(R.id.tv_xskc)
    TextView tvXskc;
    @BindView(R.id.tv_bzzy)
    TextView tvBzzy;
    @BindView(R.id.tv_cdmd)
    TextView tvCdmd;
    @BindView(R.id.tv_kkmd)
    TextView tvKkmd;
    @BindView(R.id.tv_qjmd)
    TextView tvQjmd;
    @BindView(R.id.tv_exit)
    TextView tvExit;

    /**
     * contextBeanBanner and contextBeanCourse keep the last parsed banner and course replies.
     */
    RollPagerLoopPagerAdapter rollPagerLoopPagerAdapter;
    OkHttpBean.ContextBean contextBeanBanner;
    OkHttpBean.ContextBean contextBeanCourse;
    /**
     * This field hides the okHttpUtil inherited from BaseActivity, so requests here use the
     * instance created in initData.
     */
    OkHttpUtil okHttpUtil;
    private List<BannerBean> bannerDatas;
    /**
     * lastTime is the time of the last accepted refresh. It starts at 0, so the first pull is
     * always accepted.
     */
    private long lastTime;
    private long thisTime;
    private int[] colors = {R.color.red, R.color.blue, R.color.black};
    private long refreshTimeSuccess = 10 * 60 * 1000;
    /**
     * The shortest gap allowed between accepted refreshes: one minute, which is 60000 ms.
     */
    private long refreshTimeFaild = 1 * 60 * 1000;

    @Override
    protected void initView() {
        setContentView(R.layout.ui_teachermain);
        bind = ButterKnife.bind(this);

    }

    @Override
    protected void initData() {
        okHttpUtil = new OkHttpUtil(this);
        bannerDatas = new ArrayList<>();
        // The banner is fetched once on launch, with an empty JSON body, and its reply arrives as
        // code 259.
        if (okHttpUtil.requestJson(sessionId, "https://www.campus-app.example/common/banner/list", new JSONObject(), handler, 259)) {
            progressShow();
        }
    }

    @Override
    protected void initEvent() {
        swipeRefresh.setColorSchemeResources(colors);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                thisTime = System.currentTimeMillis();
                // Refuses a pull that comes too soon. With lastTime at t, a pull at t+30000 gives
                // 30000 < 60000 and is refused, while one at t+70000 is accepted. The spinner is
                // stopped in both branches, and lastTime moves only when a pull is accepted.
                if (thisTime - lastTime < refreshTimeFaild) {
                    showToast("请稍后再进行刷新");
                    swipeRefresh.setRefreshing(false);
                    thisTime = System.currentTimeMillis();
                } else {
                    showToast("正在刷新");
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                        LogUtil.e("刷新完成");
                        lastTime = thisTime;
                        thisTime = System.currentTimeMillis();
                    }
                }

            }
        });
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.white);
        rollpager.setPlayDelay(3000);
        rollpager.setAnimationDurtion(500);
    }

    /**
     * Runs on the thread that created the activity. Each branch casts msg.obj to the OkHttpBean
     * reply for its request code.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDismiss();
            switch (msg.what) {
                case 260:
                    OkHttpBean okHttpBeanCourse = (OkHttpBean) msg.obj;
                    if (okHttpBeanCourse.isHttpFaild()) {
                        showToast("网络异常，请重试！");
                        return;
                    }
                    contextBeanCourse = okHttpUtil.contextToBean(okHttpBeanCourse.getContext());
                    LogUtil.e("Course：" + contextBeanCourse.toString());
                    // The course data is stored under "courselist" before the login and success
                    // checks, so any parsed reply overwrites the stored value.
                    PreferenceUtil.putString(TeacherMainUI.this, "courselist", contextBeanCourse.data);
                    // The schedule screen opens only when the reply neither sends the user to
                    // login nor reports failure.
                    if (contextBeanCourse.dontGoLogin(TeacherMainUI.this) && contextBeanCourse.isSuccess(TeacherMainUI.this)) {
                        intent = new Intent(TeacherMainUI.this, ScheduleTableUI.class);
                        startActivity(intent);
                    }
                    break;
                case 280:
                    OkHttpBean okHttpBeanCourseList = (OkHttpBean) msg.obj;
                    if (okHttpBeanCourseList.isHttpFaild()) {
                        showToast("网络异常，请重试！");
                        return;
                    }
                    OkHttpBean.ContextBean contextBeanCourseList = okHttpUtil.contextToBean(okHttpBeanCourseList.getContext());
                    LogUtil.e("COURSE_LIST：" + contextBeanCourseList);
                    if (contextBeanCourseList.dontGoLogin(TeacherMainUI.this) && contextBeanCourseList.isSuccess(TeacherMainUI.this)) {
                        // The bundle already holds the "FROM" value written by whichever roll-call
                        // button was pressed last.
                        bundle.putString("CHOICE_COURSE_LIST", contextBeanCourseList.data);
                        openActivity(ChoiceLessonUI.class, bundle);
                    }
                    break;
                case 259:
                    OkHttpBean okHttpBeanBanner = (OkHttpBean) msg.obj;
                    if (!okHttpBeanBanner.isHttpFaild()) {
                        contextBeanBanner = okHttpUtil.contextToBean(okHttpBeanBanner.getContext());
                        // The banner is built only if the session is still valid. An HTTP failure
                        // leaves the banner area as it was, with no toast.
                        if (contextBeanBanner.dontGoLogin(TeacherMainUI.this)) {
                            initBanner(contextBeanBanner);
                        }
                    }
                    break;
            }
        }
    };
    /**
     * One Bundle is shared by the click handler and the 280 reply, so keys from earlier clicks
     * stay in it.
     */
    Bundle bundle = new Bundle();

    @OnClick({R.id.tv_qdqk, R.id.tv_xskc, R.id.tv_bzzy, R.id.tv_cdmd, R.id.tv_kkmd, R.id.tv_qjmd, R.id.tv_exit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_qdqk:
                getCourseList();
                break;
            case R.id.tv_xskc:
                showToast("该功能尚未开放，敬请期待");
                break;
            case R.id.tv_bzzy:
                openActivity(PushHomeworkUI.class);
                break;
            case R.id.tv_cdmd:
                // These three buttons send the same request and differ only in the "FROM" value:
                // 1, 0 or 2.
                if (okHttpUtil.requestJson(sessionId, "https://www.campus-app.example/teacher/course/list", new JSONObject(), handler, 280)) {
                    progressShow();
                }
                bundle.putInt("FROM", 1);
                break;
            case R.id.tv_kkmd:
                if (okHttpUtil.requestJson(sessionId, "https://www.campus-app.example/teacher/course/list", new JSONObject(), handler, 280)) {
                    progressShow();
                }
                bundle.putInt("FROM", 0);
                break;
            case R.id.tv_qjmd:
                if (okHttpUtil.requestJson(sessionId, "https://www.campus-app.example/teacher/course/list", new JSONObject(), handler, 280)) {
                    progressShow();
                }
                bundle.putInt("FROM", 2);
                break;
            case R.id.tv_exit:
                // The logout request gets no handler, so its reply is not handled. The stored
                // session id is blanked and the login screen opened right away, and finish removes
                // this screen from the back stack.
                okHttpUtil.requestJson(sessionId,"https://www.campus-app.example/logout",new JSONObject(),null,257);
                PreferenceUtil.putString(this,"sessionid","");
                openActivity(LoginUI.class);
                finish();
                break;
        }
    }

    /**
     * Asks for courses with the current epoch milliseconds as "date". The reply is handled as code
     * 260.
     */
    private void getCourseList() {
        JSONObject json = new JSONObject();
        try {
            json.put("date", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (okHttpUtil.requestJson(sessionId, "https://www.campus-app.example/course/list", json, handler, 260)) {
            progressShow();
        }
    }

    /**
     * Runs only for a successful reply with a non-empty array. Each entry becomes a BannerBean of
     * image URL and link, appended to bannerDatas without clearing it, and the static banner image
     * is then swapped for the carousel.
     */
    private void initBanner(OkHttpBean.ContextBean contextBeanBanner) {
        if (contextBeanBanner.isSuccess(this)) {
            JSONArray jsonArr = OtherTools.creatJsonArr(contextBeanBanner.data);
            if (jsonArr.length() > 0) {
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject json = jsonArr.optJSONObject(i);
                    BannerBean bannerBean = new BannerBean(json.optString("imgUrl"), json.optString("href"));
                    bannerDatas.add(bannerBean);
                }
                if (bannerDatas != null && bannerDatas.size() > 0) {
                    ivBanner.setVisibility(View.GONE);
                    rollpager.setVisibility(View.VISIBLE);
                    rollPagerLoopPagerAdapter = new RollPagerLoopPagerAdapter(TeacherMainUI.this, rollpager, bannerDatas);
                    rollpager.setAdapter(rollPagerLoopPagerAdapter);
                    // The tapped page position indexes bannerDatas, and its link opens in WebUI as
                    // the "WEBURL" extra.
                    rollpager.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            String url = bannerDatas.get(position).url;
                            intent = new Intent(TeacherMainUI.this, WebUI.class);
                            intent.putExtra("WEBURL", url);
                            startActivity(intent);
                        }
                    });
                } else {
                    ivBanner.setVisibility(View.VISIBLE);
                    rollpager.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The back key is consumed and handed to exit() from BaseActivity instead of the default back
     * behaviour. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
