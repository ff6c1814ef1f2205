/*
 * Puts one debounced click listener on each of two required views, back and tv_sub, both
 * forwarding to the target's onViewClicked, and keeps the views so unbind() can detach them.
 * Construction fails if either view is missing from the layout, and unbind() may be called only
 * once.
 */
package com.brivibex.caiyunguanjia.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.brivibex.caiyunguanjia.R;

/**
 * Routes the back and submit clicks of AddCommercialNew1Activity to onViewClicked; the activity
 * has no bound fields.
 */
public class AddCommercialNew1Activity_ViewBinding<T extends AddCommercialNew1Activity> implements Unbinder {
  protected T target;

  private View viewBack;

  private View viewTvSub;

  public AddCommercialNew1Activity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.back, "method 'onViewClicked'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_sub, "method 'onViewClicked'");
    viewTvSub = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind() finds target already null and throws rather than touching the cleared view
    // fields.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");

    viewBack.setOnClickListener(null);
    viewBack = null;
    viewTvSub.setOnClickListener(null);
    viewTvSub = null;

    this.target = null;
  }
}
