/*
 * Looks up the three tab labels and their underline views in source, stores them in the activity's
 * bound fields, and routes clicks on each label to onViewClicked through a
 * DebouncingOnClickListener. Each label view is also kept in its own field so unbind can still
 * detach its listener after the activity's fields are set to null.
 */
package com.brivibex.caiyunguanjia.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.brivibex.caiyunguanjia.R;

public class ContractExtensionActivity_ViewBinding<T extends ContractExtensionActivity> implements Unbinder {
  protected T target;

  private View viewCqTv;

  private View viewByTv;

  private View viewCyTv;

  public ContractExtensionActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.cqLine = finder.findRequiredView(source, R.id.cq_line, "field 'cqLine'");
    // The label is looked up once as a plain View, then cast to TextView for the field, and that
    // same view gets the click listener.
    view = finder.findRequiredView(source, R.id.cq_tv, "field 'cqTv' and method 'onViewClicked'");
    target.cqTv = finder.castView(view, R.id.cq_tv, "field 'cqTv'", TextView.class);
    viewCqTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.byLine = finder.findRequiredView(source, R.id.by_line, "field 'byLine'");
    view = finder.findRequiredView(source, R.id.by_tv, "field 'byTv' and method 'onViewClicked'");
    target.byTv = finder.castView(view, R.id.by_tv, "field 'byTv'", TextView.class);
    viewByTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.cyLine = finder.findRequiredView(source, R.id.cy_line, "field 'cyLine'");
    view = finder.findRequiredView(source, R.id.cy_tv, "field 'cyTv' and method 'onViewClicked'");
    target.cyTv = finder.castView(view, R.id.cy_tv, "field 'cyTv'", TextView.class);
    viewCyTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cqLine = null;
    target.cqTv = null;
    target.byLine = null;
    target.byTv = null;
    target.cyLine = null;
    target.cyTv = null;

    // Listeners are removed through the kept views because the activity's fields were already
    // cleared above.
    viewCqTv.setOnClickListener(null);
    viewCqTv = null;
    viewByTv.setOnClickListener(null);
    viewByTv = null;
    viewCyTv.setOnClickListener(null);
    viewCyTv = null;

    this.target = null;
  }
}
