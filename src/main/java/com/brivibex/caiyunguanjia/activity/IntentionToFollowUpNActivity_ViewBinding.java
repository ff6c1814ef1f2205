/*
 * Attaches an IntentionToFollowUpNActivity to its layout. The constructor fills ten view fields on
 * the activity, each required and type-checked, and routes clicks on five views through debounced
 * listeners to the single onViewClicked method. The five clicked views are also kept here, because
 * only one of them has an activity field and unbind needs all five to detach their listeners.
 * unbind must follow the constructor exactly once; it nulls the ten fields, removes the listeners
 * and clears target, and a second call throws.
 */
package com.brivibex.caiyunguanjia.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.brivibex.caiyunguanjia.R;

/**
 * Binds the view fields of IntentionToFollowUpNActivity and routes its five clickable views to
 * onViewClicked; unbind() undoes both.
 */
public class IntentionToFollowUpNActivity_ViewBinding<T extends IntentionToFollowUpNActivity> implements Unbinder {
  /**
   * Null once unbound; unbind checks it to refuse a second call.
   */
  protected T target;

  private View viewBlztClick;

  private View viewBack;

  private View viewFujianClick;

  private View viewAClick;

  private View viewSaveClick;

  public IntentionToFollowUpNActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredViewAsType finds and casts in one step. A missing id or wrong widget type
    // throws, with the quoted field name in the message.
    target.titleTv = finder.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.empty = finder.findRequiredViewAsType(source, R.id.empty, "field 'empty'", TextView.class);
    target.followUpLv = finder.findRequiredViewAsType(source, R.id.follow_up_lv, "field 'followUpLv'", ListView.class);
    target.mlvFJ = finder.findRequiredViewAsType(source, R.id.intention_to_follow_up_dialog_listview, "field 'mlvFJ'", ListView.class);
    target.intentionToFollowUpNewEtFollowContent = finder.findRequiredViewAsType(source, R.id.intention_to_follow_up_new_et_follow_content, "field 'intentionToFollowUpNewEtFollowContent'", EditText.class);
    // intention_to_follow_up_new_tv_blzt_click is both a field and a click target. It is found
    // once, cast to TextView for the field, and given the listener.
    view = finder.findRequiredView(source, R.id.intention_to_follow_up_new_tv_blzt_click, "field 'intentionToFollowUpNewTvBlztClick' and method 'onViewClicked'");
    target.intentionToFollowUpNewTvBlztClick = finder.castView(view, R.id.intention_to_follow_up_new_tv_blzt_click, "field 'intentionToFollowUpNewTvBlztClick'", TextView.class);
    viewBlztClick = view;
    // Every listener forwards the clicked view itself, so onViewClicked must branch on its id to
    // tell the five apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llAll = finder.findRequiredViewAsType(source, R.id.ll_all, "field 'llAll'", LinearLayout.class);
    target.addSjgjGridview = finder.findRequiredViewAsType(source, R.id.add_sjgj_gridview, "field 'addSjgjGridview'", GridView.class);
    target.addSjgjRlZxr = finder.findRequiredViewAsType(source, R.id.add_sjgj_rl_zxr, "field 'addSjgjRlZxr'", RelativeLayout.class);
    target.addShow = finder.findRequiredViewAsType(source, R.id.add_show, "field 'addShow'", LinearLayout.class);
    // back and the fujian, a and save clicks have no activity field, only a stored reference that
    // unbind uses.
    view = finder.findRequiredView(source, R.id.back, "method 'onViewClicked'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.intention_to_follow_up_dialog_fujian_click, "method 'onViewClicked'");
    viewFujianClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.intention_to_follow_up_dialog_a_click, "method 'onViewClicked'");
    viewAClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.intention_to_follow_up_new_tv_save_click, "method 'onViewClicked'");
    viewSaveClick = view;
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
    // Throws if already unbound, since target is cleared at the end of unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields leaves the activity holding none of the bound views once unbound.
    target.titleTv = null;
    target.empty = null;
    target.followUpLv = null;
    target.mlvFJ = null;
    target.intentionToFollowUpNewEtFollowContent = null;
    target.intentionToFollowUpNewTvBlztClick = null;
    target.llAll = null;
    target.addSjgjGridview = null;
    target.addSjgjRlZxr = null;
    target.addShow = null;

    // Detaching each listener drops the reference chain from view to listener to activity.
    viewBlztClick.setOnClickListener(null);
    viewBlztClick = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewFujianClick.setOnClickListener(null);
    viewFujianClick = null;
    viewAClick.setOnClickListener(null);
    viewAClick = null;
    viewSaveClick.setOnClickListener(null);
    viewSaveClick = null;

    this.target = null;
  }
}
