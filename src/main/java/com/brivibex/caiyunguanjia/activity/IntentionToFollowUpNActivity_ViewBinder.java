/*
 * Hands ButterKnife a fresh binding for each bind call. The returned Unbinder must be kept, since
 * that call's fields and listeners are released only through it.
 */
package com.brivibex.caiyunguanjia.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * ButterKnife entry point; each bind creates a new IntentionToFollowUpNActivity_ViewBinding.
 */
public final class IntentionToFollowUpNActivity_ViewBinder implements ViewBinder<IntentionToFollowUpNActivity> {
  @Override
  public Unbinder bind(Finder finder, IntentionToFollowUpNActivity target, Object source) {
    return new IntentionToFollowUpNActivity_ViewBinding<>(target, finder, source);
  }
}
