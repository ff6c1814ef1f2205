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

  /**
   * Kept only so that unbind can detach its click listener.
   */
  private View view2131494009;

  private View view2131494010;

  private View view2131494012;

  private View view2131494013;

  private View view2131492986;

  public ZXZJSFActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Each required lookup throws if the layout lacks the id or the view is not of the requested
    // type, for example a noScrollgridview that is not a GridView.
    target.zxsfTitle = finder.findRequiredViewAsType(source, R.id.zxsf_title, "field 'zxsfTitle'", TextView.class);
    target.noScrollgridview = finder.findRequiredViewAsType(source, R.id.noScrollgridview, "field 'noScrollgridview'", GridView.class);
    // Five views share target.onViewClicked, so the activity has to tell them apart by view id.
    view = finder.findRequiredView(source, R.id.zxxj_qd_choosetype, "field 'zxxjQdChoosetype' and method 'onViewClicked'");
    target.zxxjQdChoosetype = finder.castView(view, R.id.zxxj_qd_choosetype, "field 'zxxjQdChoosetype'", TextView.class);
    view2131494009 = view;
    // The debouncing listener ignores further clicks until the next frame, so one fast double tap
    // triggers the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.zxxj_time_choose, "field 'zxxjTimeChoose' and method 'onViewClicked'");
    target.zxxjTimeChoose = finder.castView(view, R.id.zxxj_time_choose, "field 'zxxjTimeChoose'", TextView.class);
    view2131494010 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.zxxjSm = finder.findRequiredViewAsType(source, R.id.zxxj_sm, "field 'zxxjSm'", EditText.class);
    view = finder.findRequiredView(source, R.id.zxxj_tjsh, "field 'zxxjTjsh' and method 'onViewClicked'");
    target.zxxjTjsh = finder.castView(view, R.id.zxxj_tjsh, "field 'zxxjTjsh'", TextView.class);
    view2131494012 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.zxxj_qrewm, "field 'zxxjQrewm' and method 'onViewClicked'");
    target.zxxjQrewm = finder.castView(view, R.id.zxxj_qrewm, "field 'zxxjQrewm'", TextView.class);
    view2131494013 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.back, "method 'onViewClicked'");
    view2131492986 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override public void unbind() {
    T target = this.target;
    // Calling unbind twice throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After unbind these fields are null, so any later use of them in the activity fails.
    target.zxsfTitle = null;
    target.noScrollgridview = null;
    target.zxxjQdChoosetype = null;
    target.zxxjTimeChoose = null;
    target.zxxjSm = null;
    target.zxxjTjsh = null;
    target.zxxjQrewm = null;

    // Each stored click view has its listener removed before the reference is dropped, so the
    // views stop pointing back at the activity.
    view2131494009.setOnClickListener(null);
    view2131494009 = null;
    view2131494010.setOnClickListener(null);
    view2131494010 = null;
    view2131494012.setOnClickListener(null);
    view2131494012 = null;
    view2131494013.setOnClickListener(null);
    view2131494013 = null;
    view2131492986.setOnClickListener(null);
    view2131492986 = null;

    this.target = null;
  }
}
