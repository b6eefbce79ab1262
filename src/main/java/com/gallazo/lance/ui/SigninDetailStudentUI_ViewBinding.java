package com.gallazo.lance.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;
import com.gallazo.lance.R;

public class SigninDetailStudentUI_ViewBinding implements Unbinder {
    private SigninDetailStudentUI target;

    private View tvTeacherView;
    private View rlTopReView;
    private View llKttxView;
    private View btnSignView;

    public SigninDetailStudentUI_ViewBinding(SigninDetailStudentUI target, View source) {
        this.target = target;

        target.mapview = Utils.findRequiredViewAsType(source, R.id.mapview, "field 'mapview'", MapView.class);
        target.tvCurriculum = Utils.findRequiredViewAsType(source, R.id.tv_curriculum, "field 'tvCurriculum'", TextView.class);
        target.tvRoom = Utils.findRequiredViewAsType(source, R.id.tv_room, "field 'tvRoom'", TextView.class);
        target.tvWeek = Utils.findRequiredViewAsType(source, R.id.tv_week, "field 'tvWeek'", TextView.class);
        target.tvLesson = Utils.findRequiredViewAsType(source, R.id.tv_lesson, "field 'tvLesson'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.tv_teacher, "field 'tvTeacher' and method 'onViewClicked'");
        target.tvTeacher = Utils.castView(view, R.id.tv_teacher, "field 'tvTeacher'", TextView.class);
        tvTeacherView = view;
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
        view = Utils.findRequiredView(source, R.id.rl_top_re, "field 'rlTopRe' and method 'onViewClicked'");
        target.rlTopRe = Utils.castView(view, R.id.rl_top_re, "field 'rlTopRe'", RelativeLayout.class);
        rlTopReView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.tvTopTitle = Utils.findRequiredViewAsType(source, R.id.tv_top_title, "field 'tvTopTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_kttx, "field 'llKttx' and method 'onViewClicked'");
        target.llKttx = Utils.castView(view, R.id.ll_kttx, "field 'llKttx'", LinearLayout.class);
        llKttxView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_sign, "field 'btnSign' and method 'onViewClicked'");
        target.btnSign = Utils.castView(view, R.id.btn_sign, "field 'btnSign'", Button.class);
        btnSignView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        SigninDetailStudentUI target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mapview = null;
        target.tvCurriculum = null;
        target.tvRoom = null;
        target.tvWeek = null;
        target.tvLesson = null;
        target.tvTeacher = null;
        target.ivIcon1 = null;
        target.ivIcon2 = null;
        target.ivIcon3 = null;
        target.tvStudentSize = null;
        target.rlTopRe = null;
        target.tvTopTitle = null;
        target.llKttx = null;
        target.btnSign = null;

        tvTeacherView.setOnClickListener(null);
        tvTeacherView = null;
        rlTopReView.setOnClickListener(null);
        rlTopReView = null;
        llKttxView.setOnClickListener(null);
        llKttxView = null;
        btnSignView.setOnClickListener(null);
        btnSignView = null;
    }
}
