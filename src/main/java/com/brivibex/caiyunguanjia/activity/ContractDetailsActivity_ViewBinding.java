/*
 * Connects a ContractDetailsActivity to its layout. The constructor looks up four required views,
 * stores three of them in the activity's fields, and gives all four a debouncing click listener
 * that forwards to onViewClicked. Each view is also kept in its own field so unbind can reach it
 * later. unbind must run exactly once after the constructor; a second call throws
 * IllegalStateException.
 */
package com.brivibex.caiyunguanjia.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.brivibex.caiyunguanjia.R;

/**
 * Binds the edit, sign and delete buttons of ContractDetailsActivity and routes them and the back
 * button to onViewClicked; unbind() undoes both.
 */
public class ContractDetailsActivity_ViewBinding<T extends ContractDetailsActivity> implements Unbinder {
  /**
   * Activity being bound. It is null after unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  private View viewBianjiClick;

  private View viewQiandingClick;

  private View viewShanchuClick;

  private View viewBack;

  public ContractDetailsActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the source, and the quoted description
    // names the field and method in the message. castView then checks that the view is a
    // RelativeLayout.
    view = finder.findRequiredView(source, R.id.contract_details_bianji_click, "field 'contractDetailsBianjiClick' and method 'onViewClicked'");
    target.contractDetailsBianjiClick = finder.castView(view, R.id.contract_details_bianji_click, "field 'contractDetailsBianjiClick'", RelativeLayout.class);
    viewBianjiClick = view;
    // DebouncingOnClickListener ignores clicks that arrive before the main thread has handled the
    // previous one, so a quick double tap calls onViewClicked once. The activity tells the views
    // apart by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.contract_details_qianding_click, "field 'contractDetailsQiandingClick' and method 'onViewClicked'");
    target.contractDetailsQiandingClick = finder.castView(view, R.id.contract_details_qianding_click, "field 'contractDetailsQiandingClick'", RelativeLayout.class);
    viewQiandingClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.contract_details_shanchu_click, "field 'contractDetailsShanchuClick' and method 'onViewClicked'");
    target.contractDetailsShanchuClick = finder.castView(view, R.id.contract_details_shanchu_click, "field 'contractDetailsShanchuClick'", RelativeLayout.class);
    viewShanchuClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // back has only a click handler and no activity field, so unbind clears its listener but
    // assigns nothing on the target.
    view = finder.findRequiredView(source, R.id.back, "method 'onViewClicked'");
    viewBack = view;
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
    // Throws on a second call because target was set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.contractDetailsBianjiClick = null;
    target.contractDetailsQiandingClick = null;
    target.contractDetailsShanchuClick = null;

    // Removing each listener drops the anonymous listener, and with it the captured reference to
    // target, from the view.
    viewBianjiClick.setOnClickListener(null);
    viewBianjiClick = null;
    viewQiandingClick.setOnClickListener(null);
    viewQiandingClick = null;
    viewShanchuClick.setOnClickListener(null);
    viewShanchuClick = null;
    viewBack.setOnClickListener(null);
    viewBack = null;

    this.target = null;
  }
}
