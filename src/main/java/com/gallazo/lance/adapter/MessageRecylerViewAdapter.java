/*
 * Shows a list of `MessageBean` rows, each with an unread dot, a homework icon, the title, content
 * and formatted time, and a checkbox that appears in edit mode. Outside edit mode, a row tap hides
 * the dot and passes the position to the `OnItemListener`. A checkbox tap writes the checked state
 * back into the bean. That bean field is what a later bind restores, so the selection survives
 * view recycling.
 */
package com.gallazo.lance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallazo.lance.R;
import com.gallazo.lance.bean.MessageBean;
import com.gallazo.lance.impl.OnItemListener;
import com.gallazo.lance.listener.OnClickEvent;
import com.gallazo.lance.utils.OtherTools;

import java.util.List;

public class MessageRecylerViewAdapter extends RecyclerView.Adapter<MessageRecylerViewAdapter.ViewHodler> {
   /**
    * Set this through `setOnItemListener` before any row can be tapped outside edit mode, because
    * the tap handler calls it without a null check.
    */
   private OnItemListener mOnItemListener;
   public List<MessageBean> mDatas;
   /**
    * This is read in two places: when binding (checkbox visibility) and when tapping (whether the
    * tap is forwarded). After a change, taps react at once, but the checkboxes only appear or
    * disappear on the next rebind.
    */
   public boolean isEdit;
   public boolean selectAll;

   public Context context;

   public MessageRecylerViewAdapter(Context context, List<MessageBean> mDatas, boolean isEdit) {
      this.context = context;
      this.mDatas = mDatas;
      this.isEdit = isEdit;
   }

   @Override
   public MessageRecylerViewAdapter.ViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_message, parent, false);
      return new MessageRecylerViewAdapter.ViewHodler(view);
   }

   @Override
   public void onBindViewHolder(final MessageRecylerViewAdapter.ViewHodler holder, final int position) {
      // Every branch sets both states because recycled holders keep the previous row's settings.
      MessageBean message = this.mDatas.get(position);
      if(message.isReaded) {
         holder.viewPoint.setVisibility(View.GONE);
      } else {
         holder.viewPoint.setVisibility(View.VISIBLE);
      }

      if(this.isEdit) {
         holder.ckState.setVisibility(View.VISIBLE);
      } else {
         holder.ckState.setVisibility(View.GONE);
      }

      // Homework titles get the homework-reminder icon, other titles none.
      if(message.title.contains("作业")) {
         holder.ivImg.setImageDrawable(this.context.getResources().getDrawable(R.drawable.xxzx_jobreminder));
      } else {
         holder.ivImg.setImageDrawable(null);
      }

      // This is set before the click listener is attached. `setChecked` does not fire an
      // `OnClickListener`, so binding never writes back into the bean.
      holder.ckState.setChecked(message.isSelect);
      holder.tvMessageTitle.setText(message.title);
      holder.tvMessageContent.setText(message.content);
      holder.tvMessageTime.setText(OtherTools.messageLongToTime(message.time));
      holder.llRoot.setOnClickListener(new OnClickEvent() {
         @Override
         public void singleClick(View view) {
            if(!isEdit) {
               if(!mDatas.get(position).isReaded) {
                  // Only the view changes here. This adapter does not set `isReaded` on the bean,
                  // so a rebind shows the dot again unless the bean is updated elsewhere.
                  holder.viewPoint.setVisibility(View.GONE);
               }

               mOnItemListener.onItemClick(view, position);
            }

         }
      });
      holder.ckState.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // By the time `onClick` runs, the checkbox has already toggled, so its current state
            // is the new selection.
            if(holder.ckState.isChecked()) {
               mDatas.get(position).isSelect = true;
            } else {
               mDatas.get(position).isSelect = false;
            }

         }
      });
   }

   @Override
   public int getItemCount() {
      return this.mDatas.size();
   }

   public void setOnItemListener(OnItemListener onItemListener) {
      this.mOnItemListener = onItemListener;
   }

   /**
    * Looks up the row's child views once per inflated layout, so binding can skip the
    * `findViewById` calls.
    */
   static class ViewHodler extends RecyclerView.ViewHolder {
      LinearLayout llRoot;
      ImageView ivImg;
      CheckBox ckState;
      View viewPoint;
      TextView tvMessageTitle;
      TextView tvMessageContent;
      TextView tvMessageTime;

      public ViewHodler(View view) {
         super(view);
         this.llRoot = view.findViewById(R.id.ll_message_root);
         this.ivImg = view.findViewById(R.id.iv_message_img);
         this.ckState = view.findViewById(R.id.check_message);
         this.viewPoint = view.findViewById(R.id.view_message_point);
         this.tvMessageTitle = view.findViewById(R.id.tv_message_title);
         this.tvMessageContent = view.findViewById(R.id.tv_message_content);
         this.tvMessageTime = view.findViewById(R.id.tv_message_time);
      }
   }
}
