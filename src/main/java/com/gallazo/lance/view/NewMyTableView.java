/*
 * Builds one table of a seat map in code: a top row of seats, the table number in the middle and a
 * bottom row, each a third of the height. Seats are split in order, with the first half rounded up
 * going on top. Each seat is a plain colored view whose click reports that seat's number to the
 * listener.
 */
package com.gallazo.lance.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallazo.lance.R;
import com.gallazo.lance.bean.NewTableBean;
import com.gallazo.lance.impl.OnTableItemListener;

/**
 * 选座图中的一张桌子：桌号居中，座位分列上下两排，按状态着色（空闲绿、已选蓝、其他红），点击座位回调其编号
 */
public class NewMyTableView extends LinearLayout {

    public NewMyTableView(Context context, NewTableBean table, OnTableItemListener listener) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout top = new LinearLayout(context);
        LinearLayout bottom = new LinearLayout(context);
        TextView tvNumber = new TextView(context);
        tvNumber.setText(String.valueOf(table.number));
        tvNumber.setGravity(Gravity.CENTER);
        tvNumber.setBackgroundColor(getResources().getColor(R.color.schedule_c1));
        // Rounds up, so an odd count puts the extra seat on top; for example, 5 seats give half 3,
        // so seats 0 to 2 go on top and 3 to 4 below.
        int half = (table.mSeats.size() + 1) / 2;
        for (int i = 0; i < table.mSeats.size(); i++) {
            final NewTableBean.NewSeatBean seat = table.mSeats.get(i);
            View vSeat = new View(context);
            // status must be non-null; leisure and selected get their own colors, and any other
            // value is red.
            if (seat.status.equals("leisure")) {
                vSeat.setBackgroundColor(getResources().getColor(android.R.color.holo_green_light));
            } else if (seat.status.equals("selected")) {
                vSeat.setBackgroundColor(getResources().getColor(R.color.blue));
            } else {
                vSeat.setBackgroundColor(getResources().getColor(R.color.red));
            }
            vSeat.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener captures its own seat, so the callback reports the number of
                    // the seat that was tapped.
                    listener.onItemClick(v, seat.number);
                }
            });
            // Zero width with weight 1 gives every seat an equal share of its row; the margins are
            // 2 pixels, not dp.
            LayoutParams param = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            param.setMargins(2, 2, 2, 2);
            (i < half ? top : bottom).addView(vSeat, param);
        }
        // Equal weights split the height into three bands: top row, number, bottom row.
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(tvNumber, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }
}
