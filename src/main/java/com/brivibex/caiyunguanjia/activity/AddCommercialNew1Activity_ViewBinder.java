/*
 * Lets ButterKnife bind AddCommercialNew1Activity by returning a new
 * AddCommercialNew1Activity_ViewBinding for the given target, finder and source.
 */
package com.brivibex.caiyunguanjia.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AddCommercialNew1Activity_ViewBinder implements ViewBinder<AddCommercialNew1Activity> {
  @Override
  public Unbinder bind(Finder finder, AddCommercialNew1Activity target, Object source) {
    return new AddCommercialNew1Activity_ViewBinding<>(target, finder, source);
  }
}
