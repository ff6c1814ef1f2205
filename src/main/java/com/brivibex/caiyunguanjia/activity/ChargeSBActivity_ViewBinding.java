/*
 * Ties a ChargeSBActivity to its layout through Butterknife. The constructor fills ten view fields
 * on the target and attaches debouncing click listeners to five views, all of which call the one
 * onViewClicked method, so that method must branch on the clicked view. Four of those clickable
 * views have no field on the target, so this object keeps its own reference to every clicked view.
 * Unbind uses these references to remove the listeners after nulling the target's fields, and it
 * drops the target reference last.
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

public class ChargeSBActivity_ViewBinding<T extends ChargeSBActivity> implements Unbinder {
  protected T target;

  private View viewPcImgMenu;

  private View viewShowClick;

  private View viewXianjinClick;

  private View viewZaixianshoufeiClick;

  private View viewHuaizhangClick;

  /**
   * Every lookup is required. A missing id, or a view of another class in a typed lookup, stops
   * binding with an exception that names the field or method in the quoted text.
   */
  public ChargeSBActivity_ViewBinding(final T target, Finder finder, Object source) {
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
    // pcImgMenu is the only view that is both a target field and a click source. It therefore uses
    // the untyped lookup followed by castView, so the same View can be stored here for listener
    // removal.
    view = finder.findRequiredView(source, R.id.pc_img_menu, "field 'pcImgMenu' and method 'onViewClicked'");
    target.pcImgMenu = finder.castView(view, R.id.pc_img_menu, "field 'pcImgMenu'", ImageView.class);
    viewPcImgMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // This view and the three menu entries after it are not exposed on the target. Only the view
    // fields in this object hold them.
    view = finder.findRequiredView(source, R.id.show_click, "method 'onViewClicked'");
    viewShowClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pc_menu_tv_xianjin_click, "method 'onViewClicked'");
    viewXianjinClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pc_menu_tv_zaixianshoufei_click, "method 'onViewClicked'");
    viewZaixianshoufeiClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pc_menu_tv_huaizhang_click, "method 'onViewClicked'");
    viewHuaizhangClick = view;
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
    // Throws on a second call, because this.target is set to null only after all fields and
    // listeners are cleared.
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

    viewPcImgMenu.setOnClickListener(null);
    viewPcImgMenu = null;
    viewShowClick.setOnClickListener(null);
    viewShowClick = null;
    viewXianjinClick.setOnClickListener(null);
    viewXianjinClick = null;
    viewZaixianshoufeiClick.setOnClickListener(null);
    viewZaixianshoufeiClick = null;
    viewHuaizhangClick.setOnClickListener(null);
    viewHuaizhangClick = null;

    this.target = null;
  }
}
