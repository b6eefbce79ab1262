/*
 * Lists `RoomBean` entries, showing each room's name, occupancy and opening hours. The choice
 * button of each row opens `SeatUI` for that room, passing the whole bean as the "BEAN" extra.
 */
package com.gallazo.lance.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallazo.lance.R;
import com.gallazo.lance.bean.RoomBean;
import com.gallazo.lance.listener.OnClickEvent;
import com.gallazo.lance.ui.SeatUI;
import com.gallazo.lance.utils.LogUtil;

import java.util.List;

public class RoomRecylerViewAdapter extends RecyclerView.Adapter<RoomRecylerViewAdapter.ViewHodler> {
   private Activity activity;
   List<RoomBean> mDatas;

   public RoomRecylerViewAdapter(Activity activity, List<RoomBean> list) {
      this.mDatas = list;
      this.activity = activity;
   }

   @Override
   public RoomRecylerViewAdapter.ViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_room, parent, false);
      return new RoomRecylerViewAdapter.ViewHodler(view);
   }

   @Override
   public void onBindViewHolder(RoomRecylerViewAdapter.ViewHodler holder, final int position) {
      final RoomBean room = this.mDatas.get(position);
      holder.tvRoomName.setText(room.room_name);
      holder.tvRoomSize.setText(room.room_user + "/" + room.room_size);
      holder.tvRoomTime.setText(room.room_start + "-" + room.room_end);
      // The bean is captured as a final local, so the tap opens the room this holder was bound to,
      // not one read from `mDatas` later.
      holder.tvChoice.setOnClickListener(new OnClickEvent() {
         @Override
         public void singleClick(View view) {
            LogUtil.e("Recycler 去选座---》" + position);
            Bundle bundle = new Bundle();
            // `putSerializable` needs `RoomBean` to be `Serializable`. `SeatUI` must read the
            // extra under the same "BEAN" key.
            bundle.putSerializable("BEAN", room);
            // The `Activity` passed at construction is used both as the intent's context and to
            // launch the activity.
            Intent intent = new Intent(activity, SeatUI.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
         }
      });
   }

   @Override
   public int getItemCount() {
      return this.mDatas.size();
   }

   static class ViewHodler extends RecyclerView.ViewHolder {
      TextView tvRoomName;
      TextView tvRoomSize;
      TextView tvRoomTime;
      TextView tvChoice;

      public ViewHodler(View view) {
         super(view);
         this.tvRoomName = view.findViewById(R.id.tv_name);
         this.tvRoomSize = view.findViewById(R.id.tv_size);
         this.tvRoomTime = view.findViewById(R.id.tv_time);
         this.tvChoice = view.findViewById(R.id.tv_choice);
      }
   }
}
