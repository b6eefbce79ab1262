/*
 * Sends the launch straight on by the inherited userType: MainUI for "student", TeacherMainUI for
 * any other non-blank value, LoginUI when isNullStr reports it blank, then closes the splash.
 */
package com.gallazo.lance.ui;

import android.content.Intent;

import com.gallazo.lance.R;
import com.gallazo.lance.base.BaseActivity;

public class SplashUI extends BaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.ui_splash);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        if (!isNullStr(userType)){
            if (userType.equals("student")){
                intent = new Intent(SplashUI.this, MainUI.class);
            }else{
                intent = new Intent(SplashUI.this, TeacherMainUI.class);
            }
        }else{
            intent = new Intent(SplashUI.this, LoginUI.class);
        }
        startActivity(intent);
        finish();
    }
}
