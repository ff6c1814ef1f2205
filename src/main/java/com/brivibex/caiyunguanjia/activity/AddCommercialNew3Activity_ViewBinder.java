/*
 * Binds AddCommercialNew3Activity's views by passing the finder, target and source to
 * AddCommercialNew3Activity_ViewBinding, which is returned as the Unbinder.
 */
package com.brivibex.caiyunguanjia.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AddCommercialNew3Activity_ViewBinder implements ViewBinder<AddCommercialNew3Activity> {
  @Override public Unbinder bind(Finder finder, AddCommercialNew3Activity target, Object source) {
    return new AddCommercialNew3Activity_ViewBinding<>(target, finder, source);
  }
}
