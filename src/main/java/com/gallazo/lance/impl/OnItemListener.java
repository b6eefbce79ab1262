/*
 * Click callback that passes the clicked view and its integer position.
 */
package com.gallazo.lance.impl;

import android.view.View;

public interface OnItemListener {
    void onItemClick(View view, int position);
}
