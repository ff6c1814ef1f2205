/*
 * Binds three ImageViews of AddContractNActivity's layout into its fields and sets them back to
 * null in unbind(). There are no click handlers, and a second unbind() throws because target is
 * already cleared.
 */
package com.brivibex.caiyunguanjia.activity;

import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.brivibex.caiyunguanjia.R;

public class AddContractNActivity_ViewBinding<T extends AddContractNActivity> implements Unbinder {
  protected T target;

  public AddContractNActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup throws an exception naming the field if its id is missing from source or the
    // view there is not an ImageView.
    target.addCpTvCpmkClickImg = finder.findRequiredViewAsType(source, R.id.add_cp_tv_cpmk_click_img, "field 'addCpTvCpmkClickImg'", ImageView.class);
    target.addCpTvCpdlClickImg = finder.findRequiredViewAsType(source, R.id.add_cp_tv_cpdl_click_img, "field 'addCpTvCpdlClickImg'", ImageView.class);
    target.addCpTvCpmcClickImg = finder.findRequiredViewAsType(source, R.id.add_cp_tv_cpmc_click_img, "field 'addCpTvCpmcClickImg'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.addCpTvCpmkClickImg = null;
    target.addCpTvCpdlClickImg = null;
    target.addCpTvCpmcClickImg = null;

    this.target = null;
  }
}
