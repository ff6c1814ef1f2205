/*
 * ButterKnife calls this factory to bind AuditStandingBookActivity; each bind call returns a new
 * binding, which the caller later unbinds.
 */
package com.brivibex.caiyunguanjia.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AuditStandingBookActivity_ViewBinder implements ViewBinder<AuditStandingBookActivity> {
  @Override
  public Unbinder bind(Finder finder, AuditStandingBookActivity target, Object source) {
    return new AuditStandingBookActivity_ViewBinding<>(target, finder, source);
  }
}
