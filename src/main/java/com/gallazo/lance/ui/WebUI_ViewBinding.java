package com.gallazo.lance.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gallazo.lance.R;
import com.gallazo.lance.view.ObservableWebView;

/**
 * Binds WebUI's three views by id; each lookup fails at bind time if its view is missing from the
 * layout.
 */
public class WebUI_ViewBinding implements Unbinder {
  private WebUI target;

  public WebUI_ViewBinding(WebUI target, View source) {
    this.target = target;

    target.mRlRe = Utils.findRequiredViewAsType(source, R.id.rl_top_re, "field 'mRlRe'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_top_title, "field 'tvTitle'", TextView.class);
    target.mWebview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebview'", ObservableWebView.class);
  }

  @Override
  public void unbind() {
    WebUI target = this.target;
    // A second unbind call throws, because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clears the target first, so a failure while clearing the fields below cannot leave it set
    // for another unbind.
    this.target = null;

    target.mRlRe = null;
    target.tvTitle = null;
    target.mWebview = null;
  }
}
