/*
 * Builds an AddContractNActivity_ViewBinding for the given target and source and returns it as the
 * Unbinder that releases those bindings.
 */
package com.brivibex.caiyunguanjia.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AddContractNActivity_ViewBinder implements ViewBinder<AddContractNActivity> {
  @Override
  public Unbinder bind(Finder finder, AddContractNActivity target, Object source) {
    return new AddContractNActivity_ViewBinding<>(target, finder, source);
  }
}
