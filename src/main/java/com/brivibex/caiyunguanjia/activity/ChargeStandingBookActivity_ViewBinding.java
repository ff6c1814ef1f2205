/*
 * Binds a ChargeStandingBookActivity to its layout through ButterKnife. The constructor finds
 * three line views and three text views by resource id and stores them in the activity's fields.
 * Clicks on each of the three text views go to the activity's one onViewClicked method. The
 * clicked text views are also kept in this object's own fields so unbind can detach their
 * listeners later. unbind clears all of this and works only once, since a second call finds target
 * null and throws.
 */
package com.brivibex.caiyunguanjia.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.brivibex.caiyunguanjia.R;

public class ChargeStandingBookActivity_ViewBinding<T extends ChargeStandingBookActivity> implements Unbinder {
  protected T target;

  private View qbTvView;

  private View xjTvView;

  private View zxTvView;

  public ChargeStandingBookActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception naming the field when the id is absent, so a layout
    // missing any of these views fails here, not later.
    target.qbLine = finder.findRequiredView(source, R.id.qb_line, "field 'qbLine'");
    view = finder.findRequiredView(source, R.id.qb_tv, "field 'qbTv' and method 'onViewClicked'");
    target.qbTv = finder.castView(view, R.id.qb_tv, "field 'qbTv'", TextView.class);
    qbTvView = view;
    // DebouncingOnClickListener drops a repeat click that arrives before the first is handled. The
    // view is passed on so the shared onViewClicked can see which text view fired.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.xjLine = finder.findRequiredView(source, R.id.xj_line, "field 'xjLine'");
    view = finder.findRequiredView(source, R.id.xj_tv, "field 'xjTv' and method 'onViewClicked'");
    target.xjTv = finder.castView(view, R.id.xj_tv, "field 'xjTv'", TextView.class);
    xjTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.zxLine = finder.findRequiredView(source, R.id.zx_line, "field 'zxLine'");
    view = finder.findRequiredView(source, R.id.zx_tv, "field 'zxTv' and method 'onViewClicked'");
    target.zxTv = finder.castView(view, R.id.zx_tv, "field 'zxTv'", TextView.class);
    zxTvView = view;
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
    // A null target means unbind already ran, so repeat calls fail loudly instead of touching
    // released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.qbLine = null;
    target.qbTv = null;
    target.xjLine = null;
    target.xjTv = null;
    target.zxLine = null;
    target.zxTv = null;

    // Listeners are removed through this object's stored views because the activity's fields were
    // just set to null.
    qbTvView.setOnClickListener(null);
    qbTvView = null;
    xjTvView.setOnClickListener(null);
    xjTvView = null;
    zxTvView.setOnClickListener(null);
    zxTvView = null;

    this.target = null;
  }
}
