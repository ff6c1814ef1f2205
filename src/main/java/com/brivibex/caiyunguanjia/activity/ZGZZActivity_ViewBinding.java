/*
 * Links ZGZZActivity's bound fields and its onViewClicked method to views found in source. Four
 * views are stored in target fields, and the choose-type, back and confirm views each get a
 * DebouncingOnClickListener that forwards to onViewClicked. It keeps its own references to those
 * three views, so unbind can still remove their listeners after the target's fields are cleared.
 * After one unbind, a second call throws IllegalStateException.
 */
package com.brivibex.caiyunguanjia.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.brivibex.caiyunguanjia.R;

public class ZGZZActivity_ViewBinding<T extends ZGZZActivity> implements Unbinder {
  protected T target;

  private View viewZgzzChoosetype;

  private View viewBack;

  private View viewZgzzQd;

  public ZGZZActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.zgzzTitle = finder.findRequiredViewAsType(source, R.id.zgzz_title, "field 'zgzzTitle'", TextView.class);
    target.zgzzTvYuanyin = finder.findRequiredViewAsType(source, R.id.zgzz_tv_yuanyin, "field 'zgzzTvYuanyin'", TextView.class);
    // The choose-type view is both a field and a click target, so it is found once and then cast
    // for the field.
    view = finder.findRequiredView(source, R.id.zgzz_choosetype, "field 'zgzzChoosetype' and method 'onViewClicked'");
    target.zgzzChoosetype = finder.castView(view, R.id.zgzz_choosetype, "field 'zgzzChoosetype'", TextView.class);
    viewZgzzChoosetype = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.zgzzYysm = finder.findRequiredViewAsType(source, R.id.zgzz_yysm, "field 'zgzzYysm'", EditText.class);
    // The back view has no field; it is kept only in viewBack so that its listener can be removed.
    view = finder.findRequiredView(source, R.id.back, "method 'onViewClicked'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.zgzz_qd, "method 'onViewClicked'");
    viewZgzzQd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call fails here instead of touching
    // cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.zgzzTitle = null;
    target.zgzzTvYuanyin = null;
    target.zgzzChoosetype = null;
    target.zgzzYysm = null;

    viewZgzzChoosetype.setOnClickListener(null);
    viewZgzzChoosetype = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewZgzzQd.setOnClickListener(null);
    viewZgzzQd = null;

    this.target = null;
  }
}
