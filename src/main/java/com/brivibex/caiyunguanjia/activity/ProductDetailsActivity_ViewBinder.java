/*
 * Creates the ProductDetailsActivity_ViewBinding that fills and later clears the given
 * ProductDetailsActivity's view fields.
 */
package com.brivibex.caiyunguanjia.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ProductDetailsActivity_ViewBinder
    implements ViewBinder<ProductDetailsActivity> {
  @Override
  public Unbinder bind(Finder finder, ProductDetailsActivity target, Object source) {
    return new ProductDetailsActivity_ViewBinding<>(target, finder, source);
  }
}
