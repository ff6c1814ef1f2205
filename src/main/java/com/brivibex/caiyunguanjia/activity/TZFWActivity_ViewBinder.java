/*
 * Lets ButterKnife bind TZFWActivity's annotated views and click handlers by creating a
 * TZFWActivity_ViewBinding for the target.
 */
package com.brivibex.caiyunguanjia.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TZFWActivity_ViewBinder implements ViewBinder<TZFWActivity> {
  @Override public Unbinder bind(Finder finder, TZFWActivity target, Object source) {
    return new TZFWActivity_ViewBinding<>(target, finder, source);
  }
}
