package com.gallazo.lance.ui;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gallazo.lance.R;

public class MainUI_ViewBinding implements Unbinder {
  private MainUI target;

  public MainUI_ViewBinding(MainUI target, View source) {
    this.target = target;

    target.rgMenu = Utils.findRequiredViewAsType(source, R.id.rg_menu, "field 'rgMenu'", RadioGroup.class);
  }

  @Override
  public void unbind() {
    MainUI target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rgMenu = null;
  }
}
