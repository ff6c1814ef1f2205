/*
 * Connects a ChargeAuditActivity to its layout with Butterknife. The constructor fills three line
 * views and three TextViews on the target, and sends clicks on each of the three TextViews to the
 * target's single onViewClicked, which must tell them apart by the view passed in. The clickable
 * views are also kept in this object so that unbind can detach their listeners. Unbind then clears
 * the target's fields and, last of all, its own reference.
 */
package com.brivibex.caiyunguanjia.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.brivibex.caiyunguanjia.R;

public class ChargeAuditActivity_ViewBinding<T extends ChargeAuditActivity> implements Unbinder {
  protected T target;

  private View viewQbTv;

  private View viewXjTv;

  private View viewZxTv;

  /**
   * Each line view is looked up before its paired TextView. The TextView lookup is reused for both
   * the field cast and the click wiring, so a changed id breaks both at once.
   */
  public ChargeAuditActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.qbLine = finder.findRequiredView(source, R.id.qb_line, "field 'qbLine'");
    view = finder.findRequiredView(source, R.id.qb_tv, "field 'qbTv' and method 'onViewClicked'");
    target.qbTv = finder.castView(view, R.id.qb_tv, "field 'qbTv'", TextView.class);
    viewQbTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.xjLine = finder.findRequiredView(source, R.id.xj_line, "field 'xjLine'");
    view = finder.findRequiredView(source, R.id.xj_tv, "field 'xjTv' and method 'onViewClicked'");
    target.xjTv = finder.castView(view, R.id.xj_tv, "field 'xjTv'", TextView.class);
    viewXjTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.zxLine = finder.findRequiredView(source, R.id.zx_line, "field 'zxLine'");
    view = finder.findRequiredView(source, R.id.zx_tv, "field 'zxTv' and method 'onViewClicked'");
    target.zxTv = finder.castView(view, R.id.zx_tv, "field 'zxTv'", TextView.class);
    viewZxTv = view;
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
    // A second unbind finds target already null and throws, because this.target is cleared only as
    // the last step.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.qbLine = null;
    target.qbTv = null;
    target.xjLine = null;
    target.xjTv = null;
    target.zxLine = null;
    target.zxTv = null;

    viewQbTv.setOnClickListener(null);
    viewQbTv = null;
    viewXjTv.setOnClickListener(null);
    viewXjTv = null;
    viewZxTv.setOnClickListener(null);
    viewZxTv = null;

    this.target = null;
  }
}
