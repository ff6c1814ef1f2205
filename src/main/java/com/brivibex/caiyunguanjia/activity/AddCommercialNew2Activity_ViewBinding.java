/*
 * Looks up seven required views in AddCommercialNew2Activity's layout, writes four of them into
 * the activity's fields as TextView, EditText, ListView and LinearLayout, and gives four a
 * debounced listener that passes the clicked view to onViewClicked. The choosetype view is the
 * only one that is both a field and a click target. unbind() reverses this: fields are nulled,
 * then listeners are detached and their views dropped, and target is cleared last.
 */
package com.brivibex.caiyunguanjia.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.brivibex.caiyunguanjia.R;

/**
 * Binds the view fields of AddCommercialNew2Activity and routes its four clickable views to
 * onViewClicked; unbind() undoes both.
 */
public class AddCommercialNew2Activity_ViewBinding<T extends AddCommercialNew2Activity> implements Unbinder {
  protected T target;

  private View viewChoosetype;

  private View viewBack;

  private View viewCj;

  private View viewQd;

  public AddCommercialNew2Activity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.add_commercial_new_2_choosetype, "field 'addCommercialNew2Choosetype' and method 'onViewClicked'");
    // castView checks that the found view really is a TextView and throws, naming the field, if
    // the layout holds another type, so changing the widget in XML also means changing the field
    // type.
    target.addCommercialNew2Choosetype = finder.castView(view, R.id.add_commercial_new_2_choosetype, "field 'addCommercialNew2Choosetype'", TextView.class);
    viewChoosetype = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // findRequiredViewAsType does the lookup and the cast in one step; these three views are
    // fields only and get no listener.
    target.addCommercialNew2Num = finder.findRequiredViewAsType(source, R.id.add_commercial_new_2_num, "field 'addCommercialNew2Num'", EditText.class);
    target.addCommercialNew2KhLv = finder.findRequiredViewAsType(source, R.id.add_commercial_new_2_kh_lv, "field 'addCommercialNew2KhLv'", ListView.class);
    target.clickAddCommercialNew2Exitshow = finder.findRequiredViewAsType(source, R.id.click_add_commercial_new_2_exitshow, "field 'clickAddCommercialNew2Exitshow'", LinearLayout.class);
    // The remaining three views are click targets only, so the activity tells them apart by the id
    // of the view passed to onViewClicked.
    view = finder.findRequiredView(source, R.id.back, "method 'onViewClicked'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.click_add_commercial_new_2_cj, "method 'onViewClicked'");
    viewCj = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.click_add_commercial_new_2_qd, "method 'onViewClicked'");
    viewQd = view;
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

    // Fields are cleared before the listeners so that the activity holds no view references
    // afterwards; any later code in the activity that reads them sees null.
    target.addCommercialNew2Choosetype = null;
    target.addCommercialNew2Num = null;
    target.addCommercialNew2KhLv = null;
    target.clickAddCommercialNew2Exitshow = null;

    viewChoosetype.setOnClickListener(null);
    viewChoosetype = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewCj.setOnClickListener(null);
    viewCj = null;
    viewQd.setOnClickListener(null);
    viewQd = null;

    // Clearing target last is what makes the guard above throw on a repeated unbind().
    this.target = null;
  }
}
