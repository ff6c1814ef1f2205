/*
 * Creates the AddLinkActivity_ViewBinding that wires AddLinkActivity's annotated views and click
 * handler, and returns it as the Unbinder.
 */
package com.brivibex.caiyunguanjia.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AddLinkActivity_ViewBinder implements ViewBinder<AddLinkActivity> {
  @Override
  public Unbinder bind(Finder finder, AddLinkActivity target, Object source) {
    return new AddLinkActivity_ViewBinding<>(target, finder, source);
  }
}
