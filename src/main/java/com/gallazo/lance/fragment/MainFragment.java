/*
 * Builds the app's home screen: a banner carousel, a list of library rooms with pull-to-refresh,
 * sign-in and sign-out buttons, and shortcuts that open the QR scanner or return a seat. Every
 * network call goes through okHttpUtil.requestJson with the shared handler and a message code, and
 * handleMessage dispatches each reply by that code (259 banner, 260 course list, 279 sign-out, 290
 * library list, 293 seat return). The isSignin flag, set by the button tap, decides whether a
 * course-list reply opens the timetable or continues into sign-out. A location client started in
 * initData keeps the latitude, longitude and radius fields current so a sign-out request can send
 * them.
 */
package com.gallazo.lance.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.gallazo.lance.R;
import com.gallazo.lance.adapter.RollPagerLoopPagerAdapter;
import com.gallazo.lance.adapter.RoomRecylerViewAdapter;
import com.gallazo.lance.base.BaseFragment;
import com.gallazo.lance.bean.BannerBean;
import com.gallazo.lance.bean.OkHttpBean;
import com.gallazo.lance.bean.RoomBean;
import com.gallazo.lance.impl.OnFragmentChangeListener;
import com.gallazo.lance.listener.onRoomListTouchListener;
import com.gallazo.lance.ui.ScanQRUI;
import com.gallazo.lance.ui.ScheduleTableUI;
import com.gallazo.lance.ui.WebUI;
import com.gallazo.lance.utils.DialogUtil;
import com.gallazo.lance.utils.LogUtil;
import com.gallazo.lance.utils.OtherTools;
import com.gallazo.lance.utils.PreferenceUtil;
import com.gallazo.lance.utils.netutils.OkHttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends BaseFragment {


    @BindView(R.id.rollpager)
    RollPagerView rollpager;
    @BindView(R.id.tv_signin)
    TextView tvSignin;
    @BindView(R.id.tv_signout)
    TextView tvSignout;
    @BindView(R.id.tv_homework)
    TextView tvHomework;
    @BindView(R.id.tv_others)
    TextView tvOthers;
    @BindView(R.id.tv_report)
    TextView tvReport;
    @BindView(R.id.tv_libin)
    TextView tvLibin;
    @BindView(R.id.tv_comein)
    TextView tvComein;
    @BindView(R.id.tv_comeout)
    TextView tvComeout;
    @BindView(R.id.iv_banner)
    ImageView ivBanner;
    @BindView(R.id.recycler_room)
    RecyclerView recyclerRoom;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    /**
     * Created in initData; all request and parse calls in this fragment use this one instance.
     */
    OkHttpUtil okHttpUtil;
    OkHttpBean.ContextBean contextBeanBanner;
    OkHttpBean.ContextBean contextBeanCourse;
    /**
     * Filled by initBanner; the carousel's click listener indexes into it by position, so its
     * order must match the adapter's pages.
     */
    private List<BannerBean> bannerDatas;
    /**
     * Colour resources passed to the refresh spinner; one entry gives a single-colour spinner.
     */
    private int colors[] = {R.color.text_color};
    /**
     * Backs the room adapter; the library-list reply clears and refills it in place, so the
     * adapter and this list must stay the same object.
     */
    private List<RoomBean> mDatas;
    RoomRecylerViewAdapter adpter;
    /**
     * Minimum gap in milliseconds between two accepted pull-to-refresh requests.
     */
    private long refreshTime = 5000;


    /**
     * Start time of the last accepted refresh, copied from thisTime when that refresh's reply
     * arrives; it stays 0 until then, so the first pull always passes the throttle.
     */
    private long lastTime;
    private long thisTime;

    /**
     * Receives every network reply on the main thread; msg.what picks the request and msg.obj
     * carries the OkHttpBean.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs first for every code, so the progress dialog closes even on the early returns
            // below.
            progressDismiss();
            switch (msg.what) {
                // Banner reply: a network failure is silently ignored and the plain image view
                // stays as it is.
                case 259:
                    OkHttpBean okHttpBeanBanner = (OkHttpBean) msg.obj;
                    if (!okHttpBeanBanner.isHttpFaild()) {
                        contextBeanBanner = okHttpUtil.contextToBean(okHttpBeanBanner.getContext());
                        if (contextBeanBanner.dontGoLogin(mActivity)) {
                            initBanner(contextBeanBanner);
                        }
                    }
                    break;
                // Sign-out reply, sent by goSignout; success and failure both show the same dialog
                // type, with the server message on failure.
                case 279:
                    OkHttpBean okHttpBeanSign = (OkHttpBean) msg.obj;
                    if (okHttpBeanSign.isHttpFaild()) {
                        showToast("网络异常，请重试！");
                        return;
                    }

                    OkHttpBean.ContextBean contextBeanSign = okHttpUtil.contextToBean(okHttpBeanSign.getContext());
                    LogUtil.e("签退返回：" + contextBeanSign.toString());
                    if (contextBeanSign.dontGoLogin(mActivity)) {
                        if (contextBeanSign.success) {
                            DialogUtil.showSignDialog(mActivity, true, "请不要移动超过100m", "签退");
                        } else  {
                            DialogUtil.showSignDialog(mActivity, false, contextBeanSign.message, "签退");
                        }
                    }
                    break;
                // Course-list reply, which both the sign-in and sign-out buttons request through
                // getCourseList.
                case 260:
                    OkHttpBean okHttpBeanCOURSE = (OkHttpBean) msg.obj;
                    if (okHttpBeanCOURSE.isHttpFaild()) {
                        showToast("网络异常，请重试！");
                        return;
                    }

                    contextBeanCourse = okHttpUtil.contextToBean(okHttpBeanCOURSE.getContext());
                    LogUtil.e("Course：" + contextBeanCourse.toString());
                    if (contextBeanCourse.dontGoLogin(mActivity) && contextBeanCourse.isSuccess(mActivity)) {
                        // Saves the raw course data under "courselist" before branching, so it is
                        // stored whichever button started the request.
                        PreferenceUtil.putString(mActivity, "courselist", contextBeanCourse.data);
                        // isSignin was set by the button that was tapped; sign-in only opens the
                        // timetable screen, while sign-out searches this same data for a course to
                        // sign out of.
                        if (isSignin) {
                            intent = new Intent(mActivity, ScheduleTableUI.class);
                            startActivity(intent);
                        } else {
                            String  course = contextBeanCourse.data;
                            goSignout(course);
                        }
                    }

                    break;
                // Library-list reply, from initData or from a pull-to-refresh; it also needs
                // adpter from initEvent to exist when it arrives.
                case 290:
                    OkHttpBean okHttpBeanLibList = (OkHttpBean) msg.obj;
                    if (okHttpBeanLibList.isHttpFaild()) {
                        showToast("网络异常，请重试！");
                        return;
                    }

                    OkHttpBean.ContextBean contextLibList = okHttpUtil.contextToBean(okHttpBeanLibList.getContext());
                    LogUtil.e("图书馆列表返回：" + contextLibList.toString());
                    if (contextLibList.dontGoLogin(mActivity)) {
                        if (contextLibList.success) {
                            // Only a user refresh updates the throttle times. Example: a pull
                            // accepted at t=10000 ms whose reply comes at 10300 sets
                            // lastTime=10000 and thisTime=10300, so a pull at 13000 is refused
                            // (3000 < 5000) and one at 16000 is accepted.
                            if (swipeRefresh.isRefreshing()) {
                                swipeRefresh.setRefreshing(false);
                                lastTime = thisTime;
                                thisTime = System.currentTimeMillis();
                            }
                            // Clears first so a refresh replaces the rooms rather than appending
                            // duplicates.
                            mDatas.clear();
                            // Missing keys in an entry become empty strings via optString, and
                            // missing times become 0 via optLong before being formatted.
                            JSONArray jsonArray = OtherTools.creatJsonArr(contextLibList.data);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.optJSONObject(i);
                                RoomBean room = new RoomBean(json.optString("id"), json.optString("name"), json.optString("total"),
                                        json.optString("leisure"), OtherTools.longToTime(json.optLong("timeBegin")), OtherTools.longToTime(json.optLong("timeEnd")));
                                mDatas.add(room);
                            }
                            adpter.notifyDataSetChanged();
                        } else {
                            // A failed refresh still stops the spinner and counts toward the
                            // throttle.
                            if (swipeRefresh.isRefreshing()) {
                                swipeRefresh.setRefreshing(false);
                                lastTime = thisTime;
                                thisTime = System.currentTimeMillis();
                            }
                        }
                    }
                    break;

                // Seat-return reply from the tv_comeout button; it only shows a toast and does not
                // reload the room list.
                case 293:
                    OkHttpBean okHttpBeanReturn = (OkHttpBean) msg.obj;
                    if (okHttpBeanReturn.isHttpFaild()) {
                        showToast("网络异常，请重试！");
                        return;
                    }

                    OkHttpBean.ContextBean contextBeanReturn = okHttpUtil.contextToBean(okHttpBeanReturn.getContext());
                    LogUtil.e("退座返回：" + contextBeanReturn.toString());
                    if (contextBeanReturn.dontGoLogin(mActivity)) {
                        if (contextBeanReturn.success) {
                            showToast("退座成功");
                        } else {
                            showToast("提示：" + contextBeanReturn.message);
                        }
                    }
                    break;

            }
        }
    };

    OnFragmentChangeListener mGoListener;

    /**
     * Casts the host to OnFragmentChangeListener and rethrows with a message if it is not one, so
     * the fragment fails as soon as it is attached to an unsuitable host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mGoListener = (OnFragmentChangeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement"
                    + "OnArticleSelectedListener");
        }
    }

    /**
     * Written only by the sign-in and sign-out taps and read when the course-list reply arrives; a
     * second tap before the reply changes which branch runs.
     */
    boolean isSignin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the views with ButterKnife right after inflating, so the @BindView fields exist
        // before initEvent uses them.
        View view = inflater.inflate(R.layout.fragment_main, null);
        bind = ButterKnife.bind(this, view);

        // Seeds thisTime so a refresh reply that arrives before any pull has a start time to copy.
        thisTime = System.currentTimeMillis();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the location updates started in initLocation when the view goes away.
        mLocationClient.stop();
    }

    @Override
    protected void initData() {
        // The device id read here is sent as "device" in the sign-out request.
        android_id = Settings.System.getString(this.mActivity.getContentResolver(), Settings.System.ANDROID_ID);
        // Starts location updates early so a position may already be known by the time the user
        // signs out.
        initLocation();
        okHttpUtil = new OkHttpUtil(mActivity);
        bannerDatas = new ArrayList<>();
        // The progress dialog is shown only when requestJson returns true.
        if (okHttpUtil.requestJson(sessionId, "https://www.campus-app.example/common/banner/list", new JSONObject(), handler, 259)) {
            progressShow();
        }

        // Created before the request is sent and before initEvent hands it to the adapter;
        // initEvent relies on it already existing.
        mDatas = new ArrayList<>();
        if (okHttpUtil.requestJson(sessionId, "https://www.campus-app.example/student/library/list", new JSONObject(), handler, 290)) {
            progressShow();
        }
    }

    @Override
    protected void initEvent() {
        swipeRefresh.setColorSchemeResources(colors);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Overwrites thisTime with the pull time; a refused pull sets it again, but only
                // the reply of an accepted pull moves lastTime, so refused pulls do not extend the
                // wait.
                thisTime = System.currentTimeMillis();
                if (thisTime - lastTime < refreshTime) {
                    showToast("请稍后再进行刷新");
                    swipeRefresh.setRefreshing(false);
                    thisTime = System.currentTimeMillis();
                } else {
                    // Same request and code as in initData, so the reply goes through the same
                    // list-rebuild path.
                    if (okHttpUtil.requestJson(sessionId, "https://www.campus-app.example/student/library/list", new JSONObject(), handler, 290)) {
                        progressShow();
                    }
                }
            }
        });
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.white);
        // Carousel advances every 3000 ms with a 500 ms transition.
        rollpager.setPlayDelay(3000);
        rollpager.setAnimationDurtion(500);

        adpter = new RoomRecylerViewAdapter(mActivity, mDatas);
        recyclerRoom.setAdapter(adpter);
        recyclerRoom.setLayoutManager(new LinearLayoutManager(mActivity));
        // The touch listener gets the refresh layout so it can act on it while the room list is
        // being touched.
        recyclerRoom.setOnTouchListener(new onRoomListTouchListener(swipeRefresh));
    }

    /**
     * Written by the location callback and read by goSignout; they stay at 0 until the first fix
     * arrives.
     */
    double mCurrentLat;
    double mCurrentLon;

    String android_id;

    LocationClientOption option;
    /**
     * Sets up a high-accuracy client in the bd09ll coordinate system that reports every 1000 ms
     * and starts it at once.
     */
    private void initLocation() {
        mLocationClient = new LocationClient(mActivity.getApplicationContext());// 定位初始化
        option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
        option.setCoorType("bd09ll");// 返回百度经纬度坐标
        option.setScanSpan(1000 * 1);// 定位请求间隔1000ms
        option.setIsNeedAddress(true);// 设置定位结果包含地址信息；
        option.setOpenGps(true);// 打开gps进行定位
        option.setLocationNotify(true);// GPS有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);// 需要位置描述信息
        option.setIsNeedLocationPoiList(true);// 设置是否需要POI结果，可以在BDLocation.getPoiList()中获得
        option.setIgnoreKillProcess(false);// stop时杀死定位服务进程
        option.SetIgnoreCacheException(false);// 收集crash信息
        option.setEnableSimulateGps(false);

        mLocationClient.setLocOption(option);

        mLocationClient.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(final BDLocation location) {
                // Overwrites the shared fields on each report, so goSignout always sends the
                // latest known fix.
                mCurrentLat = location.getLatitude();
                mCurrentLon = location.getLongitude();
                mCurrentRadius = location.getRadius();
            }

            @Override
            public void onConnectHotSpotMessage(String arg0, int arg1) {

            }

        });

        mLocationClient.start();
    }
    LocationClient mLocationClient = null;
    float mCurrentRadius;

    /**
     * Parses the banner array into bannerDatas and, when it has entries, swaps the static image
     * for the carousel; with an empty array or an unsuccessful reply the views keep their current
     * visibility.
     */
    private void initBanner(OkHttpBean.ContextBean contextBeanBanner) {

        if (contextBeanBanner.isSuccess(mActivity)) {
            JSONArray jsonArr = OtherTools.creatJsonArr(contextBeanBanner.data);
            if (jsonArr.length() > 0) {
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject json = jsonArr.optJSONObject(i);
                    BannerBean bannerBean = new BannerBean( json.optString("imgUrl"), json.optString("href"));
                    bannerDatas.add(bannerBean);
                }
                if (bannerDatas == null || bannerDatas.size() <= 0) {
                    ivBanner.setVisibility(View.VISIBLE);
                    rollpager.setVisibility(View.GONE);
                } else {
                    ivBanner.setVisibility(View.GONE);
                    rollpager.setVisibility(View.VISIBLE);
                    // The adapter gets the same bannerDatas list that the click listener below
                    // reads.
                    rollPagerLoopPagerAdapter = new RollPagerLoopPagerAdapter(mActivity, rollpager, bannerDatas);

                    rollpager.setAdapter(rollPagerLoopPagerAdapter);

                    rollpager.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // The tapped page's url is opened in WebUI through the "WEBURL" extra.
                            String url = bannerDatas.get(position).url;
                            intent = new Intent(mActivity, WebUI.class);
                            intent.putExtra("WEBURL", url);
                            startActivity(intent);
                        }
                    });
                }

            }
        }

    }

    RollPagerLoopPagerAdapter rollPagerLoopPagerAdapter;

    /**
     * Single handler for all eight buttons bound by ButterKnife; the view id picks the action.
     */
    @OnClick({R.id.tv_signin, R.id.tv_signout, R.id.tv_homework, R.id.tv_others, R.id.tv_report, R.id.tv_libin, R.id.tv_comein, R.id.tv_comeout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Sign-in and sign-out both fetch the course list first; the flag tells the reply
            // handler which way to continue.
            case R.id.tv_signin:
                isSignin = true;
                getCourseList();
                break;
            case R.id.tv_signout:
                isSignin = false;
                getCourseList();
                break;
            case R.id.tv_homework:

                break;
            case R.id.tv_others:

                break;
            // The three QR buttons open the same scanner screen and differ only in the "set_qr"
            // extra.
            case R.id.tv_report:
                intent = new Intent(mActivity, ScanQRUI.class);
                intent.putExtra("set_qr", "举报占座");
                startActivity(intent);
                break;
            case R.id.tv_libin:
                intent = new Intent(mActivity, ScanQRUI.class);
                intent.putExtra("set_qr", "图书馆签到");
                startActivity(intent);
                break;
            case R.id.tv_comein:
                intent = new Intent(mActivity, ScanQRUI.class);
                intent.putExtra("set_qr", "到馆选座");
                startActivity(intent);
                break;
            // Sends an empty JSON body; the reply is handled under code 293.
            case R.id.tv_comeout:
                if (okHttpUtil.requestJson(sessionId, "https://www.campus-app.example/student/library/returnSeat", new JSONObject(), handler, 293)) {
                    progressShow();
                }

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Requests the course list with the current time in milliseconds as "date".
     */
    private void getCourseList() {
        JSONObject json = new JSONObject();
        try {
            // The put can only fail in theory here, so the exception is just printed and the
            // request is sent anyway.
            json.put("date", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (okHttpUtil.requestJson(sessionId, "https://www.campus-app.example/course/list", json, handler, 260)) {
            progressShow();
        }
    }

    /**
     * Finds a course marked for sign-out in the weekly course data and posts the current location
     * and device id for it.
     */
    private void goSignout(String course) {
        JSONObject jsonCourseList = OtherTools.creatJson(course);
        LogUtil.e(jsonCourseList.toString());
        List<JSONArray> jsonArrList = new ArrayList<>();
        // Collects one array per weekday key; a missing day yields null, which the inner loop
        // skips.
        jsonArrList.add(jsonCourseList.optJSONArray("一"));
        jsonArrList.add(jsonCourseList.optJSONArray("二"));
        jsonArrList.add(jsonCourseList.optJSONArray("三"));
        jsonArrList.add(jsonCourseList.optJSONArray("四"));
        jsonArrList.add(jsonCourseList.optJSONArray("五"));
        jsonArrList.add(jsonCourseList.optJSONArray("六"));
        jsonArrList.add(jsonCourseList.optJSONArray("日"));
        String courseDetailId = "";
        // Scans every day in order and keeps the id of the last entry whose attendanceType is
        // "goSignOut", so with two matches the later one is used.
        for (int i = 0; i < jsonArrList.size(); i++) {
            JSONArray jsonArray = jsonArrList.get(i);
            for (int j = 0; jsonArray != null && j < jsonArray.length(); j++) {
                JSONObject json = jsonArray.optJSONObject(j);
                if (json.optString("attendanceType").equals("goSignOut")) {
                    courseDetailId = json.optString("id");
                }
            }
        }
        // No matching entry means sign-out is not open yet, so a toast is shown and nothing is
        // sent.
        if (isNullStr(courseDetailId)) {
            showToast("还未到签退时间");
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("courseDetailId", courseDetailId);
                // Coordinates come from the location callback and accuracy is sent as a string of
                // the radius.
                json.put("longitude", mCurrentLon);
                json.put("latitude", mCurrentLat);
                json.put("accuracy", String.valueOf(mCurrentRadius));// 精度
                json.put("device", android_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The reply comes back to the handler under code 279.
            if (okHttpUtil.requestJson(sessionId, "https://www.campus-app.example/student/sign/signout", json, handler, 279)) {
                progressShow();
            }
        }

    }
}
