/*
 * Returns a ChargeAuditActivity_ViewBinding built from the target, finder and source, so
 * ButterKnife can bind this activity's views.
 */
package com.brivibex.caiyunguanjia.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ChargeAuditActivity_ViewBinder implements ViewBinder<ChargeAuditActivity> {
  @Override
  public Unbinder bind(Finder finder, ChargeAuditActivity target, Object source) {
    return new ChargeAuditActivity_ViewBinding<>(target, finder, source);
  }
}
