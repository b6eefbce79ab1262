/*
 * Shows the message list, loads it from the push-list endpoint, and lets the user open a message
 * (marking it read on the server) or enter an edit mode to select, mark read and delete messages.
 * Every request goes through OkHttpUtil.requestJson with a code, 295 for the list and 305 for
 * status changes, and the shared handler switches on that code to parse the reply. Deletion is
 * optimistic: selected rows leave the list at once, a copy of the earlier list is kept in
 * dataBeforeDelete, and that copy is put back if sending fails or the reply reports failure. Edit
 * and select-all state live both here and in the adapter's public fields, and both are reset
 * together whenever the fragment is hidden or shown.
 */
package com.gallazo.lance.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gallazo.lance.R;
import com.gallazo.lance.adapter.MessageRecylerViewAdapter;
import com.gallazo.lance.base.BaseFragment;
import com.gallazo.lance.bean.MessageBean;
import com.gallazo.lance.bean.OkHttpBean;
import com.gallazo.lance.impl.OnFragmentChangeListener;
import com.gallazo.lance.impl.OnItemListener;
import com.gallazo.lance.ui.MessageDetailUI;
import com.gallazo.lance.utils.LogUtil;
import com.gallazo.lance.utils.OtherTools;
import com.gallazo.lance.utils.netutils.OkHttpUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends BaseFragment {
    @BindView(R.id.recycler_message)
    RecyclerView recyclerMessage;
    @BindView(R.id.message_selectall)
    TextView tvSelectAll;
    @BindView(R.id.message_readed)
    TextView tvReaded;
    @BindView(R.id.message_delete)
    TextView tvDelete;
    @BindView(R.id.rl_bottom)
    RelativeLayout rlBottom;
    @BindView(R.id.tv_top_title)
    TextView tvTopTitle;
    @BindView(R.id.tv_top_edit)
    TextView tvTopEdit;
    @BindView(R.id.rl_top_re)
    RelativeLayout rlTopRe;
    /**
     * Mirrors adapter.isEdit; edit() and onHiddenChanged always change both together.
     */
    private boolean isEdit = false;
    private List<MessageBean> mDatas;
    MessageRecylerViewAdapter adapter;
    OnFragmentChangeListener mMenuListener;
    /**
     * Mirrors adapter.selectAll; toggled by selectAll() and cleared by edit() and onHiddenChanged.
     */
    private boolean isSelectAll = false;
    private List<MessageBean> dataBeforeDelete;//删除请求返回前的列表，删除失败时恢复
    OkHttpUtil okHttpUtil;

    /**
     * The host activity must implement OnFragmentChangeListener, because edit mode reports
     * bottom-bar changes to it; any other host fails here with a ClassCastException that names the
     * context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mMenuListener = (OnFragmentChangeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implementOnArticleSelectedListener");
        }
    }

    /**
     * Any show or hide change leaves edit mode and clears every selection, so the fragment never
     * reappears mid-edit; becoming visible also reloads the list with code 295, showing progress
     * only when requestJson returns true.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isEdit) {
            adapter.isEdit = false;
            isEdit = false;
            tvTopEdit.setText("编辑");
            rlBottom.setVisibility(View.GONE);
            mMenuListener.OnFragmentChange(true, rlBottom);
        }
        List<MessageBean> dataSelectAll = adapter.mDatas;
        for (int i = 0; i < dataSelectAll.size(); i++) {
            dataSelectAll.get(i).isSelect = false;
        }
        isSelectAll = false;
        adapter.selectAll = false;
        adapter.notifyDataSetChanged();
        if (!hidden) {
            JSONObject json = new JSONObject();
            if (okHttpUtil.requestJson(sessionId, "https://www.app-host.example/common/message/pushList", json, handler, 295)) {
                progressShow();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, null);
        bind = ButterKnife.bind(this, view);
        tvTopTitle.setText("消息提醒");
        tvTopEdit.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Creates the HTTP helper and the empty list the adapter will wrap, then requests the message
     * list; setViewData later fills mDatas in place.
     */
    @Override
    protected void initData() {
        rlTopRe.setVisibility(View.GONE);
        okHttpUtil = new OkHttpUtil(mActivity);//要在这里出始化，否则空
        mDatas = new ArrayList<>();
        JSONObject json = new JSONObject();
        if (okHttpUtil.requestJson(sessionId, "https://www.app-host.example/common/message/pushList", json, handler, 295)) {
            progressShow();
        }
    }

    @Override
    protected void initEvent() {
        // The adapter gets mDatas and the current isEdit; later refreshes go through
        // notifyDataSetChanged after the list is refilled, not by building a new adapter.
        adapter = new MessageRecylerViewAdapter(mActivity, mDatas, isEdit);
        recyclerMessage.setAdapter(adapter);
        adapter.setOnItemListener(new OnItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                LogUtil.e("消息被点击----" + position);
                MessageBean bean = mDatas.get(position);
                // Only an unread message sends a status request; the flag is set locally before
                // sending so the row shows as read at once, and its 305 reply shares the delete
                // branch, where restoreDeleted only refreshes because no snapshot is held.
                if (!bean.isReaded) {
                    JSONObject json = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(bean.id);
                    bean.isReaded = true;
                    try {
                        json.put("ids", jsonArray);
                        json.put("status", "read");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (okHttpUtil.requestJson(sessionId, "https://www.app-host.example/common/message/changeStatus", json, handler, 305)) {
                        progressShow();
                    }
                }
                // The detail screen opens whether or not a status request was sent, carrying the
                // bean as a Serializable extra under the key BEAN.
                intent = new Intent(mActivity, MessageDetailUI.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("BEAN", bean);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        recyclerMessage.setLayoutManager(new LinearLayoutManager(mActivity));
    }

    /**
     * Clears and rebuilds mDatas from the array: missing strings become empty, a missing
     * createdDate becomes 0, and isReaded is true only when status equals read, so
     * {"id":"9","status":"unread"} gives an unread bean with empty title and content.
     */
    private void setViewData(JSONArray jsonArray) {
        mDatas.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.optJSONObject(i);
            MessageBean bean = new MessageBean(
                    json.optString("id")
                    , json.optString("businessId")
                    , json.optString("title")
                    , json.optString("content")
                    , json.optLong("createdDate")
                    , json.optString("status").equals("read"));
            mDatas.add(bean);
        }
        adapter.notifyDataSetChanged();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message dismisses progress first, whichever code it carries.
            progressDismiss();
            switch (msg.what) {
                case 305:
                    OkHttpBean okHttpBean = (OkHttpBean) msg.obj;
                    if (okHttpBean.isHttpFaild()) {
                        showToast("网络异常，请重试！");
                        restoreDeleted();
                        return;
                    }
                    OkHttpBean.ContextBean contextBean = OkHttpUtil.contextToBean(okHttpBean.getContext());
                    LogUtil.e("状态改变返回：" + contextBean.toString());
                    if (contextBean.success) {
                        // Dropping the snapshot on success means a later 305 failure only
                        // refreshes instead of bringing deleted rows back.
                        dataBeforeDelete = null;
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast("提示：" + contextBean.message);
                        restoreDeleted();
                    }
                    break;
                case 295:
                    OkHttpBean okHttpBeanPush = (OkHttpBean) msg.obj;
                    if (okHttpBeanPush.isHttpFaild()) {
                        showToast("网络异常，请重试！");
                        return;
                    }
                    OkHttpBean.ContextBean contextBeanPush = OkHttpUtil.contextToBean(okHttpBeanPush.getContext());
                    LogUtil.e("消息中心返回：" + contextBeanPush.toString());
                    // When dontGoLogin returns false the reply is ignored and the current list
                    // stays as it is.
                    if (!contextBeanPush.dontGoLogin(mActivity)) {
                        return;
                    }
                    // The data field is turned into an array from which setViewData rebuilds the
                    // whole list.
                    JSONArray jsonArray = OtherTools.creatJsonArr(contextBeanPush.data);
                    setViewData(jsonArray);
                    break;
            }
        }
    };

    @OnClick({R.id.message_selectall, R.id.message_readed, R.id.message_delete, R.id.tv_top_edit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.message_selectall:
                selectAll();
                break;
            case R.id.message_readed:
                readed();
                break;
            case R.id.message_delete:
                delete();
                break;
            case R.id.tv_top_edit:
                edit();
                break;
        }
    }

    /**
     * Returns early when antiShake.check() is true. Each toggle clears every selection and
     * select-all, then flips edit mode, passing true with the bottom bar to the host when leaving
     * and false when entering.
     */
    private void edit() {
        if (antiShake.check()) {
            return;
        }
        List<MessageBean> dataEdit = adapter.mDatas;
        for (int i = 0; i < dataEdit.size(); i++) {
            dataEdit.get(i).isSelect = false;
        }
        isSelectAll = false;
        adapter.selectAll = false;
        if (isEdit) {
            adapter.isEdit = false;
            tvTopEdit.setText("编辑");
            mMenuListener.OnFragmentChange(true, rlBottom);
        } else {
            adapter.isEdit = true;
            tvTopEdit.setText("取消");
            mMenuListener.OnFragmentChange(false, rlBottom);
        }
        isEdit = !isEdit;
        adapter.notifyDataSetChanged();
    }

    /**
     * Example: rows A (selected, id 7), B, and C (selected, id rejected by isNullStr) send ids [7]
     * with status delete, while A and C both leave the list at once; the three-row snapshot is put
     * back if requestJson returns false or the 305 reply fails.
     */
    private void delete() {
        JSONObject json = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        List<MessageBean> dataDelete = adapter.mDatas;
        Set<MessageBean> valueSet = new HashSet<MessageBean>();
        // Copied before any removal so restoreDeleted can put back the full list, unselected rows
        // included.
        dataBeforeDelete = new ArrayList<>(dataDelete);
        for (int i = 0; i < dataDelete.size(); i++) {
            if (dataDelete.get(i).isSelect) {
                valueSet.add(dataDelete.get(i));
                if (!isNullStr(dataDelete.get(i).id)) {
                    jsonArray.put(dataDelete.get(i).id);
                }
            }
        }
        // Removing after the scan keeps the index loop above from skipping rows as the list
        // shrinks.
        for (MessageBean bean : valueSet) {
            dataDelete.remove(bean);
        }
        adapter.notifyDataSetChanged();
        try {
            json.put("ids", jsonArray);
            json.put("status", "delete");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (okHttpUtil.requestJson(sessionId, "https://www.app-host.example/common/message/changeStatus", json, handler, 305)) {
            progressShow();
        } else {
            restoreDeleted();
        }

    }

    /**
     * 删除失败时恢复删除前的列表
     */
    private void restoreDeleted() {
        // Restoring only when a snapshot exists lets the shared 305 failure path also run after
        // read-status requests, where it just refreshes the rows.
        if (dataBeforeDelete != null) {
            adapter.mDatas.clear();
            adapter.mDatas.addAll(dataBeforeDelete);
            dataBeforeDelete = null;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks selected rows read in the list only; no request is sent here and the selections stay
     * set.
     */
    private void readed() {
        List<MessageBean> dataReaded = adapter.mDatas;
        for (int i = 0; i < dataReaded.size(); i++) {
            if (dataReaded.get(i).isSelect) {
                dataReaded.get(i).isReaded = true;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Toggles all rows together: the first press selects every row and sets isSelectAll, the next
     * clears them all; adapter.selectAll follows the new value.
     */
    private void selectAll() {
        List<MessageBean> dataSelectAll = adapter.mDatas;
        for (int i = 0; i < dataSelectAll.size(); i++) {
            if (isSelectAll) {
                dataSelectAll.get(i).isSelect = false;
            } else {
                dataSelectAll.get(i).isSelect = true;
            }
        }
        isSelectAll = !isSelectAll;
        adapter.selectAll = isSelectAll;
        adapter.notifyDataSetChanged();
    }

}
