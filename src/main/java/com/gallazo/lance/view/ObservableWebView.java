/*
 * WebView subclass with only the XML inflation constructor, adding no behavior to WebView.
 */
package com.gallazo.lance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 网页控件
 */
public class ObservableWebView extends WebView {

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
