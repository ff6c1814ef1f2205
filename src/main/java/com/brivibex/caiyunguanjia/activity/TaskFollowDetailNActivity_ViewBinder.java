/*
 * Implements the ButterKnife ViewBinder contract for TaskFollowDetailNActivity by creating the
 * matching ViewBinding, which does all field and click binding.
 */
package com.brivibex.caiyunguanjia.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TaskFollowDetailNActivity_ViewBinder implements ViewBinder<TaskFollowDetailNActivity> {
  @Override
  public Unbinder bind(Finder finder, TaskFollowDetailNActivity target, Object source) {
    return new TaskFollowDetailNActivity_ViewBinding<>(target, finder, source);
  }
}
