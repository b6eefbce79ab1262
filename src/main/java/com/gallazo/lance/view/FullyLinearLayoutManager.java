/*
 * Linear layout manager with the default vertical orientation, adding nothing beyond the context
 * constructor.
 */
package com.gallazo.lance.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 纵向列表布局管理器
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }
}
