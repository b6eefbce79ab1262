/*
 * Shows a fixed-size, non-cancelable result dialog for a sign-in action. The icon and the hint
 * text switch on isSuccess, and the message line shows jifen. The dialog is shown first and only
 * then given its custom layout and window size, so the view lookups and sizing act on the live
 * window. The back button returns to MainUI unless the calling activity already is one.
 */
package com.gallazo.lance.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallazo.lance.R;
import com.gallazo.lance.listener.OnClickEvent;
import com.gallazo.lance.ui.MainUI;

public class DialogUtil {
    /**
     * 签到对话框
     */
    public static void showSignDialog(final Activity context, boolean isSuccess, String jifen, String str) {
        AlertDialog.Builder builer = new AlertDialog.Builder(context);
        final AlertDialog dialog = builer.create();
        dialog.setCancelable(false);
        // The views below come from the layout set on the window after show(), so they can be
        // found only once this line and the next have run.
        dialog.show();

        dialog.getWindow().setContentView(R.layout.dialog_sign);
        RelativeLayout ll_close = (RelativeLayout) dialog.findViewById(R.id.ll_close);
        ImageView iv_icon = (ImageView) dialog.findViewById(R.id.iv_icon);
        TextView tv_hint = (TextView) dialog.findViewById(R.id.tv_hint);
        TextView tv_message = (TextView) dialog.findViewById(R.id.tv_message);
        Button btn_comeback = (Button) dialog.findViewById(R.id.btn_comeback);

        if (isSuccess) {
            iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.popup_chenggong));
            // For example, str "签到" with isSuccess true gives "签到成功"; the else branch appends "失败"
            // instead.
            tv_hint.setText(str + "成功");
        } else {
            iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.popup_shibai));
            tv_hint.setText(str + "失败");
        }

        tv_message.setText(jifen);
        ll_close.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                dialog.dismiss();
            }
        });
        btn_comeback.setOnClickListener(new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                // Matches on the activity's toString, which by default starts with its class name.
                // From any screen other than MainUI this opens MainUI and finishes the current
                // one.
                if (!context.toString().contains("MainUI")) {
                    Intent intent = new Intent(context, MainUI.class);
                    context.startActivity(intent);
                    context.finish();
                }

                dialog.dismiss();
            }
        });

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = context.getResources().getDimensionPixelOffset(R.dimen.x230);
        params.height = context.getResources().getDimensionPixelOffset(R.dimen.y240);
        dialog.getWindow().setAttributes(params);
    }
}
