/*
 * Binds AddCommercialNew2Activity's views by passing the finder, target and source to
 * AddCommercialNew2Activity_ViewBinding, which is returned as the Unbinder.
 */
package com.brivibex.caiyunguanjia.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AddCommercialNew2Activity_ViewBinder implements ViewBinder<AddCommercialNew2Activity> {
  @Override public Unbinder bind(Finder finder, AddCommercialNew2Activity target, Object source) {
    return new AddCommercialNew2Activity_ViewBinding<>(target, finder, source);
  }
}
