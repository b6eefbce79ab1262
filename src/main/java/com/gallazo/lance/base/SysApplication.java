/*
 * Process-wide singleton that remembers each activity passed to addActivity, so exit can finish
 * them all and then empty the list.
 */
package com.gallazo.lance.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * desc: 保存打开过的Activity，用于退出应用
 */
public class SysApplication {

    private static SysApplication instance;
    private List<Activity> mList = new ArrayList<>();

    private SysApplication() {
    }

    /**
     * Created lazily; synchronized so concurrent first calls still share one instance.
     */
    public static synchronized SysApplication getInstance() {
        if (instance == null) {
            instance = new SysApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // Entries are removed only by exit, so each added activity stays listed until then.
        mList.add(activity);
    }

    /**
     * 关闭所有Activity，退出应用
     */
    public void exit() {
        for (Activity activity : mList) {
            activity.finish();
        }
        mList.clear();
    }
}
