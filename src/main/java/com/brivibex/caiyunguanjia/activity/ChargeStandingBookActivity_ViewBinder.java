/*
 * Gives ButterKnife a binder that builds a ChargeStandingBookActivity_ViewBinding for the
 * activity, the finder and the source.
 */
package com.brivibex.caiyunguanjia.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ChargeStandingBookActivity_ViewBinder implements ViewBinder<ChargeStandingBookActivity> {
  @Override public Unbinder bind(Finder finder, ChargeStandingBookActivity target, Object source) {
    return new ChargeStandingBookActivity_ViewBinding<>(target, finder, source);
  }
}
