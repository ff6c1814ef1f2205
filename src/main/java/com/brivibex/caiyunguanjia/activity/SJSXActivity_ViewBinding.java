/*
 * Looks up the activity's five annotated views by id and casts each to its declared type. Clicks
 * on the reason picker, back and submit views are routed to onViewClicked through debouncing
 * listeners. The three clicked views are kept so that unbind can detach their listeners before
 * clearing the activity's fields and the target.
 */
package com.brivibex.caiyunguanjia.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.brivibex.caiyunguanjia.R;

public class SJSXActivity_ViewBinding<T extends SJSXActivity> implements Unbinder {
  protected T target;

  private View viewSjsxChoosetype;

  private View viewBack;

  private View viewSjsxQd;

  public SJSXActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The findRequired calls throw if an id is missing from the layout, and the description string
    // names the field or method in that error.
    target.sjsxYysm = finder.findRequiredViewAsType(source, R.id.sjsx_yysm, "field 'sjsxYysm'", EditText.class);
    // sjsx_choosetype is looked up once and serves both as the bound field and as a click source.
    view = finder.findRequiredView(source, R.id.sjsx_choosetype, "field 'sjsxChoosetype' and method 'onViewClicked'");
    target.sjsxChoosetype = finder.castView(view, R.id.sjsx_choosetype, "field 'sjsxChoosetype'", TextView.class);
    viewSjsxChoosetype = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.addStepTvTitle = finder.findRequiredViewAsType(source, R.id.add_step_tv_title, "field 'addStepTvTitle'", TextView.class);
    target.shixiaoyuanyin = finder.findRequiredViewAsType(source, R.id.shixiaoyuanyin, "field 'shixiaoyuanyin'", TextView.class);
    target.shixiaoshuoming = finder.findRequiredViewAsType(source, R.id.shixiaoshuoming, "field 'shixiaoshuoming'", TextView.class);
    view = finder.findRequiredView(source, R.id.back, "method 'onViewClicked'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sjsx_qd, "method 'onViewClicked'");
    viewSjsxQd = view;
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
    // A second unbind throws, because the first one sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.sjsxYysm = null;
    target.sjsxChoosetype = null;
    target.addStepTvTitle = null;
    target.shixiaoyuanyin = null;
    target.shixiaoshuoming = null;

    // Detaching the listeners first means the views no longer call back into the activity after
    // unbinding.
    viewSjsxChoosetype.setOnClickListener(null);
    viewSjsxChoosetype = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewSjsxQd.setOnClickListener(null);
    viewSjsxQd = null;

    this.target = null;
  }
}
