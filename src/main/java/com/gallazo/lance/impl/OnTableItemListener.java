/*
 * Click callback that passes the clicked view and a day string.
 */
package com.gallazo.lance.impl;

import android.view.View;

public interface OnTableItemListener {
    void onItemClick(View view, String day);
}
