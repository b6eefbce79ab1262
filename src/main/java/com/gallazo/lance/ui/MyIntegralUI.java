/*
 * Shows the student's point balance and a history of point log entries, grouped by date, in an
 * ExpandableListView whose groups are all expanded. initData resets mDatas and fires one request
 * tagged 257. The handler fills the summary text views, rebuilds mDatas from the nested pointLogs
 * array, attaches the adapter built in initEvent and expands each group. MyAdapter reads mDatas
 * directly, so the list and the adapter share that state, and the adapter is attached only once
 * the data is in place.
 */
package com.gallazo.lance.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gallazo.lance.R;
import com.gallazo.lance.base.BaseActivity;
import com.gallazo.lance.bean.MyIntegralBean;
import com.gallazo.lance.bean.OkHttpBean;
import com.gallazo.lance.utils.LogUtil;
import com.gallazo.lance.utils.OtherTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyIntegralUI extends BaseActivity {

    @BindView(R.id.rl_top_re)
    RelativeLayout rlTopRe;
    @BindView(R.id.tv_top_title)
    TextView tvTopTitle;
    @BindView(R.id.tv_yesterday)
    TextView tvYesterday;
    @BindView(R.id.tv_total)
    TextView tvTotal;
    @BindView(R.id.tv_integral)
    TextView tvIntegral;
    @BindView(R.id.listview)
    ExpandableListView listview;
    /**
     * Holds one entry per date group, each with its own list of log lines. It is created empty in
     * initData and rebuilt on a successful reply that has logs.
     */
    private List<MyIntegralBean> mDatas;
    MyAdapter adapter;

    @Override
    protected void initView() {
        setContentView(R.layout.ui_myintegral);
        bind = ButterKnife.bind(this);
        tvTopTitle.setText("我的积分");
    }

    @Override
    protected void initData() {
        mDatas = new ArrayList<>();
        // The progress dialog is shown only when requestJson reports that the request was started,
        // which pairs it with the dismiss in the handler.
        if (okHttpUtil.requestJson(
                sessionId,
                "https://www.campus-app.example/student/point/detail",
                new JSONObject(),
                handler,
                257)) {
            progressShow();
        }
    }

    @Override
    protected void initEvent() {
        adapter = new MyAdapter();
    }

    Handler handler = new Handler() {
        OkHttpBean okHttpBean;
        OkHttpBean.ContextBean contextBean;

        @Override
        public void handleMessage(Message msg) {
            // Dismissed for every message. On an HTTP failure the handler returns without a
            // message and the screen stays as initialised.
            progressDismiss();
            switch (msg.what) {
                case 257:
                    okHttpBean = (OkHttpBean) msg.obj;
                    if (okHttpBean.isHttpFaild()) {
                        return;
                    }
                    contextBean = okHttpUtil.contextToBean(okHttpBean.getContext());
                    LogUtil.e("我的积分返回：" + contextBean.toString());
                    // There are two gates: dontGoLogin must return true, and then success chooses
                    // between filling the screen and showing the server message as a toast.
                    if (contextBean.dontGoLogin(MyIntegralUI.this)) {
                        if (contextBean.success) {
                            JSONObject json = OtherTools.creatJson(contextBean.data);
                            tvYesterday.setText("昨日获得：" + json.optString("yesterday"));
                            tvTotal.setText("累计已获得：" + json.optString("amount"));
                            tvIntegral.setText(json.optString("point"));
                            JSONArray jsonArray = OtherTools.creatJsonArr(json.optString("pointLogs"));
                            // An empty pointLogs array leaves mDatas and the list untouched, and
                            // in that case the adapter is not attached.
                            if (jsonArray.length()>0){
                                mDatas.clear();
                                // Each pointLogs element becomes one group, with its date string
                                // as the header and its list array as the children. Each child's
                                // createdDate is converted from a long to display text before it
                                // is stored. For example, two dates with 3 and 1 entries give an
                                // mDatas of size 2 whose datas sizes are 3 and 1.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObj = jsonArray.optJSONObject(i);
                                    MyIntegralBean bean = new MyIntegralBean();
                                    bean.date = jsonObj.optString("date");
                                    bean.datas = new ArrayList<>();
                                    JSONArray jsonArr = OtherTools.creatJsonArr(jsonObj.optString("list"));
                                    for (int j = 0; j < jsonArr.length(); j++) {
                                        JSONObject jsonObject = jsonArr.optJSONObject(j);
                                        // IntegralLogs is an inner class, so it is created through
                                        // the owning bean instance.
                                        MyIntegralBean.IntegralLogs integralLogs = bean.new IntegralLogs();
                                        integralLogs.createdDate = OtherTools.longToTimes(jsonObject.optLong("createdDate"));
                                        integralLogs.remark = jsonObject.optString("remark");
                                        bean.datas.add(integralLogs);
                                    }
                                    mDatas.add(bean);
                                }
                                // The groups are expanded only after the adapter is attached, with
                                // one expandGroup call for each index from 0 to size minus 1.
                                listview.setAdapter(adapter);

                                for (int i = 0; i < mDatas.size(); i++) {
                                    listview.expandGroup(i);
                                }
                                // Returning true consumes every group click, so the user cannot
                                // collapse the groups expanded above.
                                listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                                    public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                                        return true;
                                    }
                                });
                            }
                        } else {
                            showToast(contextBean.message);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @OnClick(R.id.rl_top_re)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_top_re:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Reads mDatas in place and uses positions as ids, with hasStableIds false. Group rows show
     * the month derived from the date string, child rows show the time and the remark, and no
     * child is selectable.
     */
    private class MyAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mDatas.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mDatas.get(groupPosition).datas.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mDatas.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mDatas.get(groupPosition).datas.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled group view is reused as it is; only its tags and month text are
                // rewritten.
                convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_myintegral_group, null);
            }
            ((View) convertView).setTag(R.layout.item_myintegral_group, groupPosition);
            ((View) convertView).setTag(R.layout.item_myintegral_child, -1);
            TextView tv = (TextView) convertView.findViewById(R.id.tv_month);
            tv.setText(OtherTools.dataToMonth(mDatas.get(groupPosition).date));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // The layout is chosen from isLastChild only when a view is inflated. getChildType
            // keeps recycled views matched, because the list hands back only a convertView of the
            // same child type.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (!isLastChild) {
                    convertView = inflater.inflate(R.layout.item_myintegral_child, null);
                } else {
                    convertView = inflater.inflate(R.layout.item_myintegral_child2, null);
                }

            }
            convertView.setTag(R.layout.item_myintegral_group, groupPosition);
            convertView.setTag(R.layout.item_myintegral_child, childPosition);
            TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            TextView tvRemark = (TextView) convertView.findViewById(R.id.tv_remark);
            tvTime.setText(mDatas.get(groupPosition).datas.get(childPosition).createdDate);
            tvRemark.setText(mDatas.get(groupPosition).datas.get(childPosition).remark);
            return convertView;
        }

        /**
         * Two child types, one for each child layout.
         */
        @Override
        public int getChildTypeCount() {
            return 2;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            // Type 1 marks the last child of a group and 0 marks every other child. With three
            // children, positions 0 and 1 give 0 and position 2 gives 1, matching the
            // item_myintegral_child2 layout inflated for the last row.
            return childPosition == getChildrenCount(groupPosition) - 1 ? 1 : 0;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }
}
