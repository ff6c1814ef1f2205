/*
 * Lets ButterKnife bind a TaskFollowActivity by creating its TaskFollowActivity_ViewBinding from
 * the given finder, target and source object.
 */
package com.brivibex.caiyunguanjia.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TaskFollowActivity_ViewBinder implements ViewBinder<TaskFollowActivity> {
  @Override public Unbinder bind(Finder finder, TaskFollowActivity target, Object source) {
    return new TaskFollowActivity_ViewBinding<>(target, finder, source);
  }
}
