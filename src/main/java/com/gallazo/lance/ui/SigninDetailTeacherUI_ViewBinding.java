package com.gallazo.lance.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gallazo.lance.R;

public class SigninDetailTeacherUI_ViewBinding implements Unbinder {
  private SigninDetailTeacherUI target;

  private View view2131624135;

  private View view2131624307;

  private View view2131624300;

  private View view2131624308;

  public SigninDetailTeacherUI_ViewBinding(final SigninDetailTeacherUI target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rl_top_re, "field 'rlTopRe' and method 'onViewClicked'");
    target.rlTopRe = Utils.castView(view, R.id.rl_top_re, "field 'rlTopRe'", RelativeLayout.class);
    view2131624135 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvTopTitle = Utils.findRequiredViewAsType(source, R.id.tv_top_title, "field 'tvTopTitle'", TextView.class);
    target.tvCurriculum = Utils.findRequiredViewAsType(source, R.id.tv_curriculum, "field 'tvCurriculum'", TextView.class);
    target.tvRoom = Utils.findRequiredViewAsType(source, R.id.tv_room, "field 'tvRoom'", TextView.class);
    target.tvWeek = Utils.findRequiredViewAsType(source, R.id.tv_week, "field 'tvWeek'", TextView.class);
    target.tvLesson = Utils.findRequiredViewAsType(source, R.id.tv_lesson, "field 'tvLesson'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_edit, "field 'tvEdit' and method 'onViewClicked'");
    target.tvEdit = Utils.castView(view, R.id.tv_edit, "field 'tvEdit'", TextView.class);
    view2131624307 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivIcon1 = Utils.findRequiredViewAsType(source, R.id.iv_icon1, "field 'ivIcon1'", ImageView.class);
    target.ivIcon2 = Utils.findRequiredViewAsType(source, R.id.iv_icon2, "field 'ivIcon2'", ImageView.class);
    target.ivIcon3 = Utils.findRequiredViewAsType(source, R.id.iv_icon3, "field 'ivIcon3'", ImageView.class);
    target.tvStudentSize = Utils.findRequiredViewAsType(source, R.id.tv_student_size, "field 'tvStudentSize'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_kttx, "field 'llKttx' and method 'onViewClicked'");
    target.llKttx = Utils.castView(view, R.id.ll_kttx, "field 'llKttx'", LinearLayout.class);
    view2131624300 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_wdktx, "field 'tvWdktx' and method 'onViewClicked'");
    target.tvWdktx = Utils.castView(view, R.id.tv_wdktx, "field 'tvWdktx'", TextView.class);
    view2131624308 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SigninDetailTeacherUI target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlTopRe = null;
    target.tvTopTitle = null;
    target.tvCurriculum = null;
    target.tvRoom = null;
    target.tvWeek = null;
    target.tvLesson = null;
    target.tvEdit = null;
    target.ivIcon1 = null;
    target.ivIcon2 = null;
    target.ivIcon3 = null;
    target.tvStudentSize = null;
    target.llKttx = null;
    target.tvWdktx = null;

    view2131624135.setOnClickListener(null);
    view2131624135 = null;
    view2131624307.setOnClickListener(null);
    view2131624307 = null;
    view2131624300.setOnClickListener(null);
    view2131624300 = null;
    view2131624308.setOnClickListener(null);
    view2131624308 = null;
  }
}
