/*
 * Tells ButterKnife how to bind an SJSXActivity by building an SJSXActivity_ViewBinding over the
 * given finder and source.
 */
package com.brivibex.caiyunguanjia.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SJSXActivity_ViewBinder implements ViewBinder<SJSXActivity> {
  @Override
  public Unbinder bind(Finder finder, SJSXActivity target, Object source) {
    return new SJSXActivity_ViewBinding<>(target, finder, source);
  }
}
