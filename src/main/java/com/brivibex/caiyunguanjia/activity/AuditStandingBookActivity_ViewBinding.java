/*
 * Binds AuditStandingBookActivity's views to its fields and sends clicks from three views to its
 * onViewClicked, then undoes both in unbind. The constructor looks up ten typed fields on target
 * through the Finder. It keeps its own references to the menu image, the show click area and the
 * audit menu entry, so unbind can detach their listeners after the fields are nulled. Any missing
 * required view makes the Finder fail during construction rather than leave a null field. A second
 * unbind finds target null and throws.
 */
package com.brivibex.caiyunguanjia.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.brivibex.caiyunguanjia.R;

public class AuditStandingBookActivity_ViewBinding<T extends AuditStandingBookActivity> implements Unbinder {
  protected T target;

  private View viewPcImgMenu;

  private View viewShowClick;

  private View viewPcMenuTvShenheClick;

  public AuditStandingBookActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.showIv = finder.findRequiredViewAsType(source, R.id.show_iv, "field 'showIv'", ImageView.class);
    target.itemChargeTvSubject = finder.findRequiredViewAsType(source, R.id.item_charge_tv_subject, "field 'itemChargeTvSubject'", TextView.class);
    target.itemChargeTvServeTime = finder.findRequiredViewAsType(source, R.id.item_charge_tv_serve_time, "field 'itemChargeTvServeTime'", TextView.class);
    target.itemChargeTvYsk = finder.findRequiredViewAsType(source, R.id.item_charge_tv_ysk, "field 'itemChargeTvYsk'", TextView.class);
    target.itemChargeTvSjsk = finder.findRequiredViewAsType(source, R.id.item_charge_tv_sjsk, "field 'itemChargeTvSjsk'", TextView.class);
    target.itemChargeZhuguankuaiji = finder.findRequiredViewAsType(source, R.id.item_charge_zhuguankuaiji, "field 'itemChargeZhuguankuaiji'", TextView.class);
    target.itemChargeKehujingli = finder.findRequiredViewAsType(source, R.id.item_charge_kehujingli, "field 'itemChargeKehujingli'", TextView.class);
    target.itemShow = finder.findRequiredViewAsType(source, R.id.item_show, "field 'itemShow'", LinearLayout.class);
    target.pcLlMenu = finder.findRequiredViewAsType(source, R.id.pc_ll_menu, "field 'pcLlMenu'", LinearLayout.class);
    // The menu image is both a field and a click source, so it is found once as a View, then cast
    // for the field and kept for unbind.
    view = finder.findRequiredView(source, R.id.pc_img_menu, "field 'pcImgMenu' and method 'onViewClicked'");
    target.pcImgMenu = finder.castView(view, R.id.pc_img_menu, "field 'pcImgMenu'", ImageView.class);
    viewPcImgMenu = view;
    // Every listener here calls the same onViewClicked with the clicked view, so that method has
    // to tell the three sources apart by that view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The show click area and the audit menu entry are click sources only; no target field holds
    // them, so only this binding keeps them.
    view = finder.findRequiredView(source, R.id.show_click, "method 'onViewClicked'");
    viewShowClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pc_menu_tv_shenhe_click, "method 'onViewClicked'");
    viewPcMenuTvShenheClick = view;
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
    // Clearing target at the end is what makes a repeated unbind fail here instead of touching
    // views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.showIv = null;
    target.itemChargeTvSubject = null;
    target.itemChargeTvServeTime = null;
    target.itemChargeTvYsk = null;
    target.itemChargeTvSjsk = null;
    target.itemChargeZhuguankuaiji = null;
    target.itemChargeKehujingli = null;
    target.itemShow = null;
    target.pcLlMenu = null;
    target.pcImgMenu = null;

    // Listeners go before the references, so none of these views can call back into a target whose
    // fields are now null.
    viewPcImgMenu.setOnClickListener(null);
    viewPcImgMenu = null;
    viewShowClick.setOnClickListener(null);
    viewShowClick = null;
    viewPcMenuTvShenheClick.setOnClickListener(null);
    viewPcMenuTvShenheClick = null;

    this.target = null;
  }
}
