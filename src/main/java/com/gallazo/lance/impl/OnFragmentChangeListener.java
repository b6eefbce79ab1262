/*
 * Single-method callback that receives a boolean flag and a RelativeLayout.
 */
package com.gallazo.lance.impl;

import android.widget.RelativeLayout;

public interface OnFragmentChangeListener {
    void OnFragmentChange(boolean isflag , RelativeLayout group);
}
