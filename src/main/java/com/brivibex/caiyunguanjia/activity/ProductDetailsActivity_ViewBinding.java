/*
 * Connects ProductDetailsActivity to its layout. The constructor finds each required view in
 * source, stores it in the target's fields, and sends clicks on the switch icon and the back view
 * to target.onViewClicked. unbind nulls those fields, removes both click listeners and forgets the
 * target, so it can run only once. A second call throws IllegalStateException.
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
import com.brivibex.caiyunguanjia.view.SuperListView;

public class ProductDetailsActivity_ViewBinding<T extends ProductDetailsActivity> implements Unbinder {
  /**
   * Cleared by unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Kept only so that unbind can remove the listener later.
   */
  private View productDetailIvSwitchView;

  /**
   * The back view has no field on the target, so this reference is the only way unbind can reach
   * it.
   */
  private View backView;

  public ProductDetailsActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.productDetailTvCpbk = finder.findRequiredViewAsType(source, R.id.product_detail_tv_cpbk, "field 'productDetailTvCpbk'", TextView.class);
    target.productDetailTvCpdl = finder.findRequiredViewAsType(source, R.id.product_detail_tv_cpdl, "field 'productDetailTvCpdl'", TextView.class);
    target.productDetailTvCpmc = finder.findRequiredViewAsType(source, R.id.product_detail_tv_cpmc, "field 'productDetailTvCpmc'", TextView.class);
    target.productDetailTvCpjg = finder.findRequiredViewAsType(source, R.id.product_detail_tv_cpjg, "field 'productDetailTvCpjg'", TextView.class);
    target.productDetailTvYwlx = finder.findRequiredViewAsType(source, R.id.product_detail_tv_ywlx, "field 'productDetailTvYwlx'", TextView.class);
    // One lookup serves both the productDetailIvSwitch field and the click listener. castView then
    // checks that the view is an ImageView.
    View view = finder.findRequiredView(source, R.id.product_detail_iv_switch, "field 'productDetailIvSwitch' and method 'onViewClicked'");
    target.productDetailIvSwitch = finder.castView(view, R.id.product_detail_iv_switch, "field 'productDetailIvSwitch'", ImageView.class);
    productDetailIvSwitchView = view;
    // ButterKnife's debouncing listener ignores a click that arrives right after another handled
    // click, so rapid taps call onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.productDetailTvCpms = finder.findRequiredViewAsType(source, R.id.product_detail_tv_cpms, "field 'productDetailTvCpms'", TextView.class);
    target.productDetailLinkLv = finder.findRequiredViewAsType(source, R.id.product_detail_link_lv, "field 'productDetailLinkLv'", SuperListView.class);
    target.productDetailFj = finder.findRequiredViewAsType(source, R.id.product_detail_fj, "field 'productDetailFj'", SuperListView.class);
    target.productDetailFjShow = finder.findRequiredViewAsType(source, R.id.product_detail_fj_show, "field 'productDetailFjShow'", LinearLayout.class);
    // Reuses the local view variable. The back view only gets a click handler, and no target field
    // is set.
    view = finder.findRequiredView(source, R.id.back, "method 'onViewClicked'");
    backView = view;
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
    // The check fails fast on a second call, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.productDetailTvCpbk = null;
    target.productDetailTvCpdl = null;
    target.productDetailTvCpmc = null;
    target.productDetailTvCpjg = null;
    target.productDetailTvYwlx = null;
    target.productDetailIvSwitch = null;
    target.productDetailTvCpms = null;
    target.productDetailLinkLv = null;
    target.productDetailFj = null;
    target.productDetailFjShow = null;

    // Removing the listeners means the views no longer hold a listener that points back to the
    // target.
    productDetailIvSwitchView.setOnClickListener(null);
    productDetailIvSwitchView = null;
    backView.setOnClickListener(null);
    backView = null;

    this.target = null;
  }
}
