/*
 * Factory that returns a new ContractExtensionActivity_ViewBinding for the target and source,
 * which does the view lookups and the click wiring.
 */
package com.brivibex.caiyunguanjia.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ContractExtensionActivity_ViewBinder implements ViewBinder<ContractExtensionActivity> {
  @Override public Unbinder bind(Finder finder, ContractExtensionActivity target, Object source) {
    return new ContractExtensionActivity_ViewBinding<>(target, finder, source);
  }
}
