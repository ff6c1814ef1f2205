/*
 * Lets ButterKnife bind FPJJTaskActivity by creating an FPJJTaskActivity_ViewBinding for the given
 * target and view source.
 */
package com.brivibex.caiyunguanjia.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FPJJTaskActivity_ViewBinder implements ViewBinder<FPJJTaskActivity> {
    public Unbinder bind(Finder finder, FPJJTaskActivity target, Object source) {
        return new FPJJTaskActivity_ViewBinding<>(target, finder, source);
    }
}
