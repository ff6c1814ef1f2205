package com.brivibex.caiyunguanjia.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Gives a ZXZJSFActivity_ViewBinding when ButterKnife binds a ZXZJSFActivity, and returns it as
 * the Unbinder.
 */
public final class ZXZJSFActivity_ViewBinder implements ViewBinder<ZXZJSFActivity> {
  @Override public Unbinder bind(Finder finder, ZXZJSFActivity target, Object source) {
    return new ZXZJSFActivity_ViewBinding<>(target, finder, source);
  }
}
