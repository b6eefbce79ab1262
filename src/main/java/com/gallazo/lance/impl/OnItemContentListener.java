/*
 * Click callback that passes the clicked view along with a content string.
 */
package com.gallazo.lance.impl;

import android.view.View;

public interface OnItemContentListener {
    void onItemClick(View view, String content);
}
