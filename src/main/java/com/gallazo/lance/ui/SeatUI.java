/*
 * Shows today's seat map for one library room and lets the student pick a single seat and confirm
 * it. initData posts the room id from the "BEAN" extra to the seat endpoint, and the handler's
 * case 291 turns the reply into rows of tables with seats, which initUI draws. A tap on a seat
 * goes through notifyListAll, which changes that seat's status in the shared model, updates
 * currentNumber and the seat label, and redraws everything. The confirm button posts currentNumber
 * to the choose endpoint, and case 292 opens SeatSuccessOrFaildUI with the outcome.
 */
package com.gallazo.lance.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.gallazo.lance.R;
import com.gallazo.lance.base.BaseActivity;
import com.gallazo.lance.bean.NewTableBean;
import com.gallazo.lance.bean.OkHttpBean;
import com.gallazo.lance.bean.RoomBean;
import com.gallazo.lance.impl.OnTableItemListener;
import com.gallazo.lance.utils.LogUtil;
import com.gallazo.lance.utils.OtherTools;
import com.gallazo.lance.utils.netutils.OkHttpUtil;
import com.gallazo.lance.view.NewMyTableView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeatUI extends BaseActivity {

    @BindView(R.id.rl_top_re)
    RelativeLayout rlTopRe;
    @BindView(R.id.tv_top_title)
    TextView tvTopTitle;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_room)
    TextView tvRoom;
    @BindView(R.id.tv_seatnumber)
    TextView tvSeatnumber;
    @BindView(R.id.btn_sure)
    Button btnSure;
    @BindView(R.id.ll_root)
    LinearLayout llRoot;

    /**
     * Layout params shared by every table view, built once in initData before any call to initUI,
     * since initUI needs them.
     */
    LinearLayout.LayoutParams param;

    /**
     * Set to 2 only when the seat-map reply holds a seat already in "selected" status, and it is
     * never reset afterwards, so from then on the confirm button only shows a toast.
     */
    private int _flag = 0;//2表示已有座位

    /**
     * Serial number of the seat picked on screen, or empty when none is picked; the confirm button
     * sends it as serialNumber.
     */
    private String currentNumber;

    @Override
    protected void initView() {
        setContentView(R.layout.ui_seat);
        bind = ButterKnife.bind(this);
        //公共标题
        tvTopTitle.setText("图书馆选座");

    }

    @Override
    protected void initData() {
        param = new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.x90), getResources().getDimensionPixelOffset(R.dimen.x70));
        // 17 is the value of Gravity.CENTER, so each table view sits centred in its cell.
        param.gravity = 17;
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
        tvDate.setText(format.format(date));

        RoomBean bean = (RoomBean) getIntent().getSerializableExtra("BEAN");
        tvRoom.setText(bean.room_name);
        JSONObject json = new JSONObject();
        try {
            json.put("libraryId", bean.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The response comes back to handler with what 291, which drives case 291; the progress
        // dialog is shown only when requestJson returns true, and handleMessage dismisses it.
        if (okHttpUtil.requestJson(sessionId, "https://www.campus-seat.example/student/library/seat", json, handler, 291)) {
            progressShow();
        }
    }

    @Override
    protected void initEvent() {

    }

    /**
     * Clears llRoot and rebuilds it in full: each inner list becomes one horizontal row, and each
     * table in it becomes a NewMyTableView. notifyListAll calls this after every status change to
     * redraw the map.
     */
    private void initUI(List<List<NewTableBean>> mListAll) {
        llRoot.removeAllViews();
        for (int i = 0; i < mListAll.size(); i++) {
            List<NewTableBean> mListHang = mListAll.get(i);
            LinearLayout mLinear = new LinearLayout(this);
            mLinear.setOrientation(LinearLayout.HORIZONTAL);
            for (int j = 0; j < mListHang.size(); j++) {
                NewTableBean tableBean = mListHang.get(j);
                NewMyTableView tableView = new NewMyTableView(this, tableBean, new OnTableItemListener() {
                    @Override
                    public void onItemClick(View view, String number) {
                        // A tap that reports "0" leaves the model and the label unchanged.
                        if (number.equals("0")) {
                            LogUtil.e("该座位为空：" + number);
                            return;
                        }
                        LogUtil.e("该座位不为空：" + number);
                        notifyListAll(mListAll, number);
                    }
                });
                mLinear.addView(tableView, param);
            }
            llRoot.addView(mLinear);
        }
    }

    int table = 0;//第table桌
    int seat = 0;//第seat个座位

    /**
     * Walks every seat of every table so that the tapped seat changes state and any other seat in
     * "selected" goes back to "leisure", leaving at most one selected seat in the model.
     */
    private void notifyListAll(List<List<NewTableBean>> mListAll, String number) {
        // Characters at index 2 to 4 give the table and the rest give the seat; for example
        // "XY01203" gives table 12 and seat 3, shown as "12桌3座".
        table = Integer.valueOf(number.substring(2, 5));
        seat = Integer.valueOf(number.substring(5));
        LogUtil.e("第" + table + "桌，第" + seat + "座");
        for (int i = 0; i < mListAll.size(); i++) {
            List<NewTableBean> mListHang = mListAll.get(i);
            for (int j = 0; j < mListHang.size(); j++) {
                NewTableBean tableBean = mListHang.get(j);
                List<NewTableBean.NewSeatBean> mSeats = tableBean.mSeats;
                for (int k = 0; k < mSeats.size(); k++) {
                    if (mSeats.get(k).number.equals(number)) {
                        // A selected seat goes back to leisure and a leisure seat becomes
                        // selected. Any other status keeps its value, shows a toast and clears the
                        // current pick.
                        if (mSeats.get(k).status.equals("selected")) {
                            mSeats.get(k).status = "leisure";
                            currentNumber = "";
                            tvSeatnumber.setText("");
                        } else if (mSeats.get(k).status.equals("leisure")) {
                            mSeats.get(k).status = "selected";
                            currentNumber = number;
                            tvSeatnumber.setText(table + "桌" + seat + "座");
                        } else {
                            showToast("当前座位不可选");
                            currentNumber = "";
                            tvSeatnumber.setText("");
                        }
                    } else {
                        if (mSeats.get(k).status.equals("selected")) {
                            mSeats.get(k).status = "leisure";
                        }
                    }
                }
            }
        }
        initUI(mListAll);
    }

    @OnClick({R.id.rl_top_re, R.id.btn_sure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_top_re:
                this.finish();
                break;
            case R.id.btn_sure:
                // A seat already held on the server blocks a new pick, even if the student has
                // picked a different seat on screen.
                if (_flag == 2) {
                    showToast("您已有座位，请先退座后再重新选座");
                } else if (!isNullStr(currentNumber)) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("serialNumber", currentNumber);
                        json.put("reqType", "online");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The reply comes back as what 292 and is handled in case 292.
                    if (okHttpUtil.requestJson(sessionId, "https://www.campus-seat.example/student/library/chooseSeat", json, handler, 292)) {
                        progressShow();
                    }
                } else {
                    showToast("当前没有选择的座位");
                }
                break;
        }
    }

    /**
     * Counts up across every seat-map reply and is never reset, so table numbers keep rising if
     * case 291 runs more than once.
     */
    private int tableNumber = 0;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDismiss();
            switch (msg.what) {
                case 291:
                    OkHttpBean okHttpBeanSeat = (OkHttpBean) msg.obj;
                    if (okHttpBeanSeat.isHttpFaild()) {
                        showToast("网络异常，请重试！");
                        break;
                    }
                    OkHttpBean.ContextBean contextBeanSeat = OkHttpUtil.contextToBean(okHttpBeanSeat.getContext());
                    Logger.e("座位图返回：" + contextBeanSeat.toString());
                    // The reply is handled only when dontGoLogin returns true; otherwise nothing
                    // further happens here.
                    if (contextBeanSeat.dontGoLogin(SeatUI.this)) {
                        if (contextBeanSeat.success) {
                            // data is read as an array of rows, each row an array of table objects
                            // that carry a seatList array of seat objects.
                            JSONArray jsonArray = OtherTools.creatJsonArr(contextBeanSeat.data);
                            List<List<NewTableBean>> mListAll = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                List<NewTableBean> mListHang = new ArrayList<>();
                                JSONArray jsonArr = jsonArray.optJSONArray(i);
                                for (int j = 0; j < jsonArr.length(); j++) {
                                    JSONObject jsonTable = jsonArr.optJSONObject(j);
                                    JSONArray jsonArrSeat = jsonTable.optJSONArray("seatList");
                                    NewTableBean tableBean = new NewTableBean();
                                    tableBean.number = ++tableNumber;
                                    List<NewTableBean.NewSeatBean> mSeat = new ArrayList<>();
                                    for (int k = 0; k < jsonArrSeat.length(); k++) {
                                        JSONObject json = jsonArrSeat.optJSONObject(k);
                                        NewTableBean.NewSeatBean seatBean = new NewTableBean.NewSeatBean();
                                        seatBean.number = json.optString("serialNumber");
                                        seatBean.status = json.optString("status");//空闲leisure，已选择：selected
                                        // A seat already in "selected" status from the server sets
                                        // _flag and fills the seat label, reusing the same
                                        // index-2-to-5 split as notifyListAll.
                                        if (seatBean.status.equals("selected")) {
                                            _flag = 2;
                                            table = Integer.valueOf(seatBean.number.substring(2, 5));
                                            seat = Integer.valueOf(seatBean.number.substring(5));
                                            tvSeatnumber.setText(table + "桌" + seat + "座");
                                        }
                                        // Seats whose serial number isNullStr flags are left out
                                        // of the table.
                                        if (!isNullStr(seatBean.number)) {
                                            mSeat.add(seatBean);
                                        }
                                    }
                                    tableBean.mSeats = mSeat;
                                    mListHang.add(tableBean);
                                }
                                mListAll.add(mListHang);
                            }
                            initUI(mListAll);
                        } else {
                            showToast("提示：" + contextBeanSeat.message);
                        }
                    }
                    break;
                case 292://选座
                    OkHttpBean okHttpBeanChoose = (OkHttpBean) msg.obj;
                    if (okHttpBeanChoose.isHttpFaild()) {
                        showToast("网络异常，请重试！");
                        break;
                    }
                    OkHttpBean.ContextBean contextBeanChoose = OkHttpUtil.contextToBean(okHttpBeanChoose.getContext());
                    LogUtil.e("选座返回：" + contextBeanChoose.toString());
                    if (contextBeanChoose.dontGoLogin(SeatUI.this)) {
                        // The result screen opens whether or not the choice succeeded; only the
                        // extras differ.
                        intent = new Intent(SeatUI.this, SeatSuccessOrFaildUI.class);
                        if (contextBeanChoose.success) {
                            // NUMBERS joins the room name and the seat label text, for example a
                            // room name followed by "12桌3座".
                            intent.putExtra("NUMBERS", tvRoom.getText().toString() + tvSeatnumber.getText().toString().trim());
                            intent.putExtra("MESSAGE", "");
                            intent.putExtra("FROMSEAT", true);
                            startActivity(intent);
                            // Only on success does this screen close. On failure it stays open
                            // under the result screen, so the student can pick again.
                            SeatUI.this.finish();
                        } else {
                            intent.putExtra("NUMBERS", "");
                            intent.putExtra("MESSAGE", contextBeanChoose.message);
                            intent.putExtra("FROMSEAT", true);
                            startActivity(intent);
                        }
                    }
                    break;
            }
        }
    };
}
