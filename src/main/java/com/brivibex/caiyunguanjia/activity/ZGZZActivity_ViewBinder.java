/*
 * Gives a ZGZZActivity_ViewBinding when ButterKnife binds a ZGZZActivity, and returns it as the
 * Unbinder.
 */
package com.brivibex.caiyunguanjia.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ZGZZActivity_ViewBinder implements ViewBinder<ZGZZActivity> {
  @Override public Unbinder bind(Finder finder, ZGZZActivity target, Object source) {
    return new ZGZZActivity_ViewBinding<>(target, finder, source);
  }
}
