/*
 * Hosts the home screen's three tabs in a RadioGroup, each backed by a fragment tagged "main",
 * "message" or "self" inside frame_content. Switching tabs hides all three and then shows or
 * lazily adds the selected one, so each fragment is created once and kept. After state is
 * restored, the fragments of unchecked tabs are hidden again. Fragments can call OnFragmentChange
 * to swap the tab bar for a layout of their own.
 */
package com.gallazo.lance.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallazo.lance.R;
import com.gallazo.lance.base.BaseActivity;
import com.gallazo.lance.fragment.MainFragment;
import com.gallazo.lance.fragment.MessageFragment;
import com.gallazo.lance.fragment.SelfFragment;
import com.gallazo.lance.impl.OnFragmentChangeListener;

public class MainUI extends BaseActivity implements OnFragmentChangeListener {
    @BindView(R.id.rg_menu)
    RadioGroup rgMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_main);
        bind = ButterKnife.bind(this);
        // The private initView takes the saved state so it can skip adding the first fragment when
        // the fragment manager restores one.
        initView(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Each child of rgMenu is cast to RadioButton and its tag is used as a fragment tag, so
        // every child must be a RadioButton whose tag names its fragment; each pass commits its
        // own transaction.
        for (int i = 0; i < rgMenu.getChildCount(); i++) {
            RadioButton mTab = (RadioButton) rgMenu.getChildAt(i);
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag((String)mTab.getTag());
            FragmentTransaction ft = fm.beginTransaction();
            // 隐藏未选中标签对应的 fragment
            if (fragment != null&&!mTab.isChecked()){
                ft.hide(fragment);
            }
            ft.commit();
        }
    }

    private void initView(Bundle savedInstanceState) {
        getSupportFragmentManager();
        rgMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                Fragment mainFragment = fm.findFragmentByTag("main");
                Fragment messageFragment = fm.findFragmentByTag("message");
                Fragment selfFragment = fm.findFragmentByTag("self");
                if (mainFragment != null) { ft.hide(mainFragment); }
                if (messageFragment != null) { ft.hide(messageFragment); }
                if (selfFragment != null) { ft.hide(selfFragment); }
                switch (checkedId) {
                    case R.id.rb_main:
                        // A missing fragment is created and added with its tag so later lookups
                        // find it; an existing one is only shown, which keeps its state.
                        if (mainFragment == null) {
                            mainFragment = new MainFragment();
                            ft.add(R.id.frame_content, mainFragment, "main");
                        } else {
                            ft.show(mainFragment);
                        }
                        break;
                    case R.id.rb_message:
                        if (messageFragment == null) {
                            messageFragment = new MessageFragment();
                            ft.add(R.id.frame_content, messageFragment, "message");
                        } else {
                            ft.show(messageFragment);
                        }
                        break;
                    case R.id.rb_self:
                        if (selfFragment == null) {
                            selfFragment = new SelfFragment();
                            ft.add(R.id.frame_content, selfFragment, "self");
                        } else {
                            ft.show(selfFragment);
                        }
                        break;
                }
                ft.commit();
            }
        });
        // On a fresh start the main fragment is added directly, because the check listener runs
        // only when the checked button changes; on recreation this step is skipped and the
        // restored fragments are reused.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = new MainFragment();
            fragmentManager.beginTransaction().replace(R.id.frame_content, fragment, "main").commit();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the whole task to the background instead of finishing, so the activity
            // and its fragments stay alive; other keys get the default handling.
            moveTaskToBack(true);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void OnFragmentChange(boolean show,RelativeLayout rl) {
        if (show) {
            rgMenu.setVisibility(View.VISIBLE);
            rl.setVisibility(View.GONE);
        } else {
            rgMenu.setVisibility(View.GONE);
            rl.setVisibility(View.VISIBLE);
        }
    }
}
