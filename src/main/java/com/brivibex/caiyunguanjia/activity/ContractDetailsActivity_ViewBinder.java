/*
 * ButterKnife binder for ContractDetailsActivity: bind passes target, finder and source to
 * ContractDetailsActivity_ViewBinding and returns that object as the Unbinder.
 */
package com.brivibex.caiyunguanjia.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ContractDetailsActivity_ViewBinder implements ViewBinder<ContractDetailsActivity> {
  @Override public Unbinder bind(Finder finder, ContractDetailsActivity target, Object source) {
    return new ContractDetailsActivity_ViewBinding<>(target, finder, source);
  }
}
