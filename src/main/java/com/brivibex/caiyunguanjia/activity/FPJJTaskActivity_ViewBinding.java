/*
 * Fills FPJJTaskActivity's bound fields from the source view hierarchy and routes clicks on four
 * views to onViewClicked. The constructor looks up each id as required, so a missing view or one
 * of the wrong type fails binding, and it keeps the clickable views so unbind can clear their
 * listeners later. unbind nulls the activity's fields, removes the listeners and drops the target,
 * so it works only once per binding.
 */
package com.brivibex.caiyunguanjia.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.brivibex.caiyunguanjia.R;

public class FPJJTaskActivity_ViewBinding<T extends FPJJTaskActivity> implements Unbinder {
    protected T target;
    /**
     * Views whose click listeners unbind must clear; back and fpjj_qd have no activity field, so
     * these are the only references kept to them.
     */
    private View jjrChooseView;
    private View fpChooseClickView;
    private View backView;
    private View fpjjQdView;

    public FPJJTaskActivity_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;
        target.fpjjTvTitle = finder.findRequiredViewAsType(source, R.id.fpjj_tv_title, "field 'fpjjTvTitle'", TextView.class);
        target.mgvGXR = finder.findRequiredViewAsType(source, R.id.fpjj_fzr_gridview, "field 'mgvGXR'", GridView.class);
        target.mrlGXR = finder.findRequiredViewAsType(source, R.id.fpjj_fzrs, "field 'mrlGXR'", RelativeLayout.class);
        target.fenpeiShow = finder.findRequiredViewAsType(source, R.id.fenpei_show, "field 'fenpeiShow'", LinearLayout.class);
        // jjr_choose is both a field and a click target, so it is found once as a View and then
        // cast, and the same View gets the listener.
        View view = finder.findRequiredView(source, R.id.jjr_choose, "field 'jjrChoose' and method 'onViewClicked'");
        target.jjrChoose = finder.castView(view, R.id.jjr_choose, "field 'jjrChoose'", TextView.class);
        this.jjrChooseView = view;
        // ButterKnife's debouncing listener drops rapid repeat clicks, which limits double picker
        // launches and double submits.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.jiaojieShow = finder.findRequiredViewAsType(source, R.id.jiaojie_show, "field 'jiaojieShow'", LinearLayout.class);
        target.jjfpTv = finder.findRequiredViewAsType(source, R.id.jjfp_tv, "field 'jjfpTv'", TextView.class);
        target.fpjjSm = finder.findRequiredViewAsType(source, R.id.fpjj_sm, "field 'fpjjSm'", EditText.class);
        view = finder.findRequiredView(source, R.id.fp_choose_click, "field 'fpChooseClick' and method 'onViewClicked'");
        target.fpChooseClick = finder.castView(view, R.id.fp_choose_click, "field 'fpChooseClick'", TextView.class);
        this.fpChooseClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // back and fpjj_qd are bound only for the click method, so no activity field is assigned
        // for them.
        view = finder.findRequiredView(source, R.id.back, "method 'onViewClicked'");
        this.backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.fpjj_qd, "method 'onViewClicked'");
        this.fpjjQdView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    /**
     * target is set null at the end, so a second call throws IllegalStateException here.
     */
    public void unbind() {
        T t = this.target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        t.fpjjTvTitle = null;
        t.mgvGXR = null;
        t.mrlGXR = null;
        t.fenpeiShow = null;
        t.jjrChoose = null;
        t.jiaojieShow = null;
        t.jjfpTv = null;
        t.fpjjSm = null;
        t.fpChooseClick = null;
        // Listeners are removed so the views stop holding references that lead back to the
        // activity.
        this.jjrChooseView.setOnClickListener(null);
        this.jjrChooseView = null;
        this.fpChooseClickView.setOnClickListener(null);
        this.fpChooseClickView = null;
        this.backView.setOnClickListener(null);
        this.backView = null;
        this.fpjjQdView.setOnClickListener(null);
        this.fpjjQdView = null;
        this.target = null;
    }
}
