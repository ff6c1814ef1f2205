/*
 * Binds TaskFollowDetailNActivity's views and click handlers through ButterKnife, and clears them
 * again in unbind. The constructor assigns six view fields on the target and routes clicks on
 * three views to the one onViewClicked method. It keeps those three views so that unbind can
 * detach their listeners. unbind may run only once.
 */
package com.brivibex.caiyunguanjia.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.brivibex.caiyunguanjia.R;

public class TaskFollowDetailNActivity_ViewBinding<T extends TaskFollowDetailNActivity> implements Unbinder {
  protected T target;

  private View backView;

  private View hjWanchengdangqianView;

  private View hjBaocunView;

  /**
   * findRequiredView and findRequiredViewAsType fail if an id is absent or has the wrong type, so
   * binding either completes or throws.
   */
  public TaskFollowDetailNActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.hjMc = finder.findRequiredViewAsType(source, R.id.hj_mc, "field 'hjMc'", TextView.class);
    target.hjGjnr = finder.findRequiredViewAsType(source, R.id.hj_gjnr, "field 'hjGjnr'", EditText.class);
    target.hjAdd = finder.findRequiredViewAsType(source, R.id.hj_add, "field 'hjAdd'", LinearLayout.class);
    target.hjLv = finder.findRequiredViewAsType(source, R.id.hj_lv, "field 'hjLv'", ListView.class);
    target.llAll = finder.findRequiredViewAsType(source, R.id.ll_all, "field 'llAll'", LinearLayout.class);
    target.lalaBaocun = finder.findRequiredViewAsType(source, R.id.lala_baocun, "field 'lalaBaocun'", RelativeLayout.class);
    View view;
    // All three click targets share onViewClicked, so that method must tell them apart by the
    // clicked view. The debouncing listener drops repeated taps that come in quick succession.
    view = finder.findRequiredView(source, R.id.back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.hj_wanchengdangqian, "method 'onViewClicked'");
    hjWanchengdangqianView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.hj_baocun, "method 'onViewClicked'");
    hjBaocunView = view;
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
    // A null target means unbind already ran; a second call throws rather than silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.hjMc = null;
    target.hjGjnr = null;
    target.hjAdd = null;
    target.hjLv = null;
    target.llAll = null;
    target.lalaBaocun = null;

    // Listeners are removed before the view references are dropped, so the views no longer call
    // back into the activity after unbinding.
    backView.setOnClickListener(null);
    backView = null;
    hjWanchengdangqianView.setOnClickListener(null);
    hjWanchengdangqianView = null;
    hjBaocunView.setOnClickListener(null);
    hjBaocunView = null;

    this.target = null;
  }
}
