/*
 * Lists `StudentBean` entries with a gender-based default icon, the name and "number-major". Each
 * row takes one of three layouts. In `isWdk` mode, an operate button forwards the position to the
 * `OnItemListener`. Otherwise, a nonzero `times` shows a count. Failing both, a details area
 * appears and a row tap opens `ClassMateDetailUI` with the bean.
 */
package com.gallazo.lance.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallazo.lance.R;
import com.gallazo.lance.bean.StudentBean;
import com.gallazo.lance.impl.OnItemListener;
import com.gallazo.lance.listener.OnClickEvent;
import com.gallazo.lance.ui.ClassMateDetailUI;
import com.gallazo.lance.utils.LogUtil;
import com.gallazo.lance.view.XCRoundImageView;

import java.util.List;

public class StudentRecylerViewAdapter extends RecyclerView.Adapter<StudentRecylerViewAdapter.ViewHodler> {
   Context context;
   List<StudentBean> mDatas;
   /**
    * This is fixed at construction. The two-argument constructor leaves it false, so those rows
    * never show the operate button.
    */
   boolean isWdk;
   /**
    * This may stay null. The operate tap checks it before calling.
    */
   OnItemListener mOnItemListener;

   public StudentRecylerViewAdapter(Context context, List<StudentBean> mDatas) {
      this.mDatas = mDatas;
      this.context = context;
   }

   public StudentRecylerViewAdapter(Context context, List<StudentBean> mDatas, boolean isWdk) {
      this.mDatas = mDatas;
      this.context = context;
      this.isWdk = isWdk;
   }

   @Override
   public StudentRecylerViewAdapter.ViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_student, parent, false);
      return new StudentRecylerViewAdapter.ViewHodler(view);
   }

   @Override
   public void onBindViewHolder(StudentRecylerViewAdapter.ViewHodler holder, final int position) {
      final StudentBean student = this.mDatas.get(position);
      if(student.isMan) {
         holder.ivIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.personal_student_nan_default));
      } else {
         holder.ivIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.personal_student_nv_default));
      }

      holder.tvName.setText(student.name);
      // An example: number 2018001 and major "Math" display as "2018001-Math".
      holder.tvNumberMajor.setText(student.number + "-" + student.major);
      // Each branch sets all three visibilities, because a recycled holder may still show another
      // layout.
      if(this.isWdk) {
         holder.tvTimes.setVisibility(View.GONE);
         holder.rlDetail.setVisibility(View.GONE);
         holder.tvOperate.setVisibility(View.VISIBLE);
         holder.llRoot.setOnClickListener(null);
         holder.tvOperate.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View view) {
               // Without a listener, tapping the operate button does nothing.
               if(mOnItemListener != null) {
                  mOnItemListener.onItemClick(view, position);
               }

            }
         });
      } else if(student.times != 0) {
         holder.tvTimes.setVisibility(View.VISIBLE);
         holder.tvOperate.setVisibility(View.GONE);
         holder.rlDetail.setVisibility(View.GONE);
         // For example, `times` 3 displays as "3次". A `times` of 0 falls through to the details
         // layout instead.
         holder.tvTimes.setText(student.times + "次");
         holder.llRoot.setOnClickListener(null);
      } else {
         holder.tvTimes.setVisibility(View.GONE);
         holder.tvOperate.setVisibility(View.GONE);
         holder.rlDetail.setVisibility(View.VISIBLE);
         // Only this branch sets the row click; the other branches clear it, so a recycled
         // holder never opens the student it was bound to before.
         holder.llRoot.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View view) {
               Bundle bundle = new Bundle();
               // `StudentBean` must be `Serializable`. `ClassMateDetailUI` reads it back under the
               // "BEAN" key.
               bundle.putSerializable("BEAN", student);
               LogUtil.e("..." + student);
               // The activity is started from the `Context` given at construction.
               Intent intent = new Intent(context, ClassMateDetailUI.class);
               intent.putExtras(bundle);
               context.startActivity(intent);
            }
         });
      }
   }

   @Override
   public int getItemCount() {
      return this.mDatas.size();
   }

   public void setOnItemListener(OnItemListener onItemListener) {
      this.mOnItemListener = onItemListener;
   }

   static class ViewHodler extends RecyclerView.ViewHolder {
      XCRoundImageView ivIcon;
      LinearLayout llRoot;
      TextView tvName;
      TextView tvNumberMajor;
      TextView tvTimes;
      RelativeLayout rlDetail;
      TextView tvOperate;

      public ViewHodler(View view) {
         super(view);
         this.ivIcon = view.findViewById(R.id.iv_icon);
         this.llRoot = view.findViewById(R.id.ll_root);
         this.tvName = view.findViewById(R.id.tv_name);
         this.tvNumberMajor = view.findViewById(R.id.tv_number_major);
         this.tvTimes = view.findViewById(R.id.tv_times);
         this.rlDetail = view.findViewById(R.id.rl_details);
         this.tvOperate = view.findViewById(R.id.tv_operate);
      }
   }
}
