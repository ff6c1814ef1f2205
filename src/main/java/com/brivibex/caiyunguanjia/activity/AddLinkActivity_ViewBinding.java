/*
 * Binds AddLinkActivity's views to its fields and sends clicks from three views to its
 * onViewClicked, then undoes both in unbind. The constructor finds each required view in source
 * through the Finder and assigns the typed fields on target. It also keeps its own references to
 * the three clickable views, because unbind still needs them to detach listeners after the target
 * fields are cleared. unbind may run only once per binding: a second call sees target as null and
 * throws.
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

public class AddLinkActivity_ViewBinding<T extends AddLinkActivity> implements Unbinder {
  protected T target;

  private View viewAddLinkTvTitleShanchu;

  private View viewBack;

  private View viewAddLinkSave;

  public AddLinkActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.addLinkTvTitle = finder.findRequiredViewAsType(source, R.id.add_link_tv_title, "field 'addLinkTvTitle'", TextView.class);
    target.addLinkEtName = finder.findRequiredViewAsType(source, R.id.add_link_et_name, "field 'addLinkEtName'", EditText.class);
    target.addLinkHjms = finder.findRequiredViewAsType(source, R.id.add_link_hjms, "field 'addLinkHjms'", EditText.class);
    target.addStepFjListview = finder.findRequiredViewAsType(source, R.id.add_step_fj_listview, "field 'addStepFjListview'", ListView.class);
    target.addStepLlAll = finder.findRequiredViewAsType(source, R.id.add_step_ll_all, "field 'addStepLlAll'", LinearLayout.class);
    // The delete title view is both a field and a click source, so it is found once as a plain
    // View, cast for the field, and also kept for unbind.
    view = finder.findRequiredView(source, R.id.add_link_tv_title_shanchu, "field 'addLinkTvTitleShanchu' and method 'onViewClicked'");
    target.addLinkTvTitleShanchu = finder.castView(view, R.id.add_link_tv_title_shanchu, "field 'addLinkTvTitleShanchu'", TextView.class);
    viewAddLinkTvTitleShanchu = view;
    // All three listeners pass the clicked view to the same onViewClicked, so that method must
    // tell them apart by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Back and save only take clicks; no target field holds them, so only this binding keeps their
    // references.
    view = finder.findRequiredView(source, R.id.back, "method 'onViewClicked'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.add_link_save, "method 'onViewClicked'");
    viewAddLinkSave = view;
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

    target.addLinkTvTitle = null;
    target.addLinkEtName = null;
    target.addLinkHjms = null;
    target.addStepFjListview = null;
    target.addStepLlAll = null;
    target.addLinkTvTitleShanchu = null;

    // Listeners are removed before the references are dropped, so these views stop calling into a
    // target whose fields are already null.
    viewAddLinkTvTitleShanchu.setOnClickListener(null);
    viewAddLinkTvTitleShanchu = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewAddLinkSave.setOnClickListener(null);
    viewAddLinkSave = null;

    this.target = null;
  }
}
