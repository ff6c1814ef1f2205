/*
 * Wires a TZFWActivity to its layout. tzfw_time_choose and tzfw_yy_choosetype are stored as
 * TextView fields and made clickable, while back and zxxj_baocun are made clickable without
 * fields. All four send their clicks to onViewClicked through debounced listeners. unbind clears
 * the two fields, detaches all four listeners and target, and may be called only once.
 */
package com.brivibex.caiyunguanjia.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.brivibex.caiyunguanjia.R;

/**
 * Binds the two choosers of TZFWActivity and routes them, back and save to onViewClicked;
 * unbind() undoes both.
 */
public class TZFWActivity_ViewBinding<T extends TZFWActivity> implements Unbinder {
  /**
   * Cleared by unbind; a null here means the binding is spent.
   */
  protected T target;

  private View viewTimeChoose;

  private View viewYyChoosetype;

  private View viewBack;

  private View viewBaocun;

  public TZFWActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // A missing view throws with the quoted description, so the layout must contain all four ids.
    view = finder.findRequiredView(source, R.id.tzfw_time_choose, "field 'tzfwTimeChoose' and method 'onViewClicked'");
    target.tzfwTimeChoose = finder.castView(view, R.id.tzfw_time_choose, "field 'tzfwTimeChoose'", TextView.class);
    viewTimeChoose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tzfw_yy_choosetype, "field 'tzfwYyChoosetype' and method 'onViewClicked'");
    target.tzfwYyChoosetype = finder.castView(view, R.id.tzfw_yy_choosetype, "field 'tzfwYyChoosetype'", TextView.class);
    viewYyChoosetype = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.back, "method 'onViewClicked'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // zxxj_baocun carries no tzfw_ prefix, unlike the other ids, yet it is still required in this
    // layout.
    view = finder.findRequiredView(source, R.id.zxxj_baocun, "method 'onViewClicked'");
    viewBaocun = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tzfwTimeChoose = null;
    target.tzfwYyChoosetype = null;

    // The fields are nulled before the listeners are detached. The order does not matter, since
    // both steps only drop references.
    viewTimeChoose.setOnClickListener(null);
    viewTimeChoose = null;
    viewYyChoosetype.setOnClickListener(null);
    viewYyChoosetype = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewBaocun.setOnClickListener(null);
    viewBaocun = null;

    this.target = null;
  }
}
