/*
 * Links ZXZJSFActivity's bound fields and its onViewClicked method to views found in source. Seven
 * views are stored in target fields, and five views get a DebouncingOnClickListener that forwards
 * to onViewClicked: the four clickable text views and back. The title, grid and text input are
 * stored in fields but get no listener. Each clickable view is also kept in a private field, so
 * unbind can remove its listener after the target's fields are nulled. A second unbind throws
 * IllegalStateException.
 */
package com.brivibex.caiyunguanjia.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.brivibex.caiyunguanjia.R;

public class ZXZJSFActivity_ViewBinding<T extends ZXZJSFActivity> implements Unbinder {
  protected T target;

  private View viewZxxjQdChoosetype;

  private View viewZxxjTimeChoose;

  private View viewZxxjTjsh;

  private View viewZxxjQrewm;

  private View viewBack;

  public ZXZJSFActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.zxsfTitle = finder.findRequiredViewAsType(source, R.id.zxsf_title, "field 'zxsfTitle'", TextView.class);
    // The grid is fetched as a GridView, so a view of any other type under noScrollgridview makes
    // binding fail.
    target.noScrollgridview = finder.findRequiredViewAsType(source, R.id.noScrollgridview, "field 'noScrollgridview'", GridView.class);
    // Views that are both fields and click targets are found once, cast for the field, and kept
    // for unbind.
    view = finder.findRequiredView(source, R.id.zxxj_qd_choosetype, "field 'zxxjQdChoosetype' and method 'onViewClicked'");
    target.zxxjQdChoosetype = finder.castView(view, R.id.zxxj_qd_choosetype, "field 'zxxjQdChoosetype'", TextView.class);
    viewZxxjQdChoosetype = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.zxxj_time_choose, "field 'zxxjTimeChoose' and method 'onViewClicked'");
    target.zxxjTimeChoose = finder.castView(view, R.id.zxxj_time_choose, "field 'zxxjTimeChoose'", TextView.class);
    viewZxxjTimeChoose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.zxxjSm = finder.findRequiredViewAsType(source, R.id.zxxj_sm, "field 'zxxjSm'", EditText.class);
    view = finder.findRequiredView(source, R.id.zxxj_tjsh, "field 'zxxjTjsh' and method 'onViewClicked'");
    target.zxxjTjsh = finder.castView(view, R.id.zxxj_tjsh, "field 'zxxjTjsh'", TextView.class);
    viewZxxjTjsh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.zxxj_qrewm, "field 'zxxjQrewm' and method 'onViewClicked'");
    target.zxxjQrewm = finder.castView(view, R.id.zxxj_qrewm, "field 'zxxjQrewm'", TextView.class);
    viewZxxjQrewm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The back view has no field on the target; viewBack is the only reference to it.
    view = finder.findRequiredView(source, R.id.back, "method 'onViewClicked'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Clears the target fields first, then removes the five listeners, then drops target, so a later
   * call fails the null check.
   */
  @Override public void unbind() {
    T target = this.target;
    // A null target means the bindings were already cleared, and a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.zxsfTitle = null;
    target.noScrollgridview = null;
    target.zxxjQdChoosetype = null;
    target.zxxjTimeChoose = null;
    target.zxxjSm = null;
    target.zxxjTjsh = null;
    target.zxxjQrewm = null;

    // Removing the listeners stops the views from calling onViewClicked on a target whose fields
    // are already null.
    viewZxxjQdChoosetype.setOnClickListener(null);
    viewZxxjQdChoosetype = null;
    viewZxxjTimeChoose.setOnClickListener(null);
    viewZxxjTimeChoose = null;
    viewZxxjTjsh.setOnClickListener(null);
    viewZxxjTjsh = null;
    viewZxxjQrewm.setOnClickListener(null);
    viewZxxjQrewm = null;
    viewBack.setOnClickListener(null);
    viewBack = null;

    this.target = null;
  }
}
