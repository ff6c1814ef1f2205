/*
 * Hands Butterknife a ChargeSBActivity_ViewBinding for the given target and source; the returned
 * Unbinder later undoes the binding.
 */
package com.brivibex.caiyunguanjia.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ChargeSBActivity_ViewBinder implements ViewBinder<ChargeSBActivity> {
  @Override
  public Unbinder bind(Finder finder, ChargeSBActivity target, Object source) {
    return new ChargeSBActivity_ViewBinding<>(target, finder, source);
  }
}
