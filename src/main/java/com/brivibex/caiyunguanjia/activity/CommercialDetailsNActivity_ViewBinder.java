/*
 * Lets ButterKnife bind a CommercialDetailsNActivity: bind creates the view binding, whose
 * constructor does all view lookups at once and returns it for unbinding.
 */
package com.brivibex.caiyunguanjia.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CommercialDetailsNActivity_ViewBinder implements ViewBinder<CommercialDetailsNActivity> {
  @Override
  public Unbinder bind(Finder finder, CommercialDetailsNActivity target, Object source) {
    return new CommercialDetailsNActivity_ViewBinding<>(target, finder, source);
  }
}
