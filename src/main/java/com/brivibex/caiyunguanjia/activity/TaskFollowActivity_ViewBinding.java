/*
 * ButterKnife binding for TaskFollowActivity, written out by hand as the class ButterKnife
 * generates. The constructor looks up every view it needs in the given source through the Finder,
 * stores them in the activity's package-visible fields, and attaches click listeners to eight
 * views. Every listener forwards to the single target.onViewClicked(View), so the activity tells
 * clicks apart by view id. unbind() undoes all of it and may run only once per instance: the
 * target, the activity fields and the listener views are cleared, and a second call throws.
 */
package com.brivibex.caiyunguanjia.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.brivibex.caiyunguanjia.R;

/**
 * The type parameter lets the same binder serve TaskFollowActivity or a subclass while still
 * reaching its fields without casts.
 */
public class TaskFollowActivity_ViewBinding<T extends TaskFollowActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind(); unbind() uses null here as the marker that bindings
   * were already cleared.
   */
  protected T target;

  /**
   * Each private View field below holds a view that received a click listener, so unbind() can
   * detach it later; the activity may have no field for some of them.
   */
  private View viewPcImgMenu;

  private View viewZanguaShowclick;

  private View viewQuxiaozanguaShowclick;

  private View viewChehuiClick;

  private View viewJiaojieClick;

  private View viewZhongzhiClick;

  private View viewQuerenClick;

  private View viewTuihuiClick;

  /**
   * Lookups run in order and each one is required, so a layout missing any of these ids makes the
   * constructor fail at that point and leaves the remaining fields unset; the quoted description
   * strings only appear in that error message.
   */
  public TaskFollowActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.itemTaskManagerStutas = finder.findRequiredViewAsType(source, R.id.item_task_manager_stutas, "field 'itemTaskManagerStutas'", ImageView.class);
    target.itemTaskManagerTvPoint = finder.findRequiredViewAsType(source, R.id.item_task_manager_tv_point, "field 'itemTaskManagerTvPoint'", TextView.class);
    target.itemTaskManagerTvZt = finder.findRequiredViewAsType(source, R.id.item_task_manager_tv_zt, "field 'itemTaskManagerTvZt'", TextView.class);
    target.includeTfTvKhmc = finder.findRequiredViewAsType(source, R.id.include_tf_tv_khmc, "field 'includeTfTvKhmc'", TextView.class);
    target.includeTfTvLxr = finder.findRequiredViewAsType(source, R.id.include_tf_tv_lxr, "field 'includeTfTvLxr'", TextView.class);
    target.includeTfTvLxfs = finder.findRequiredViewAsType(source, R.id.include_tf_tv_lxfs, "field 'includeTfTvLxfs'", TextView.class);
    target.includeTfTvCpmc = finder.findRequiredViewAsType(source, R.id.include_tf_tv_cpmc, "field 'includeTfTvCpmc'", TextView.class);
    target.pcLlMenu = finder.findRequiredViewAsType(source, R.id.pc_ll_menu, "field 'pcLlMenu'", LinearLayout.class);
    // findRequiredView followed by castView is used when the view is both stored in a field and
    // wired to a method; the description names both uses for error reporting.
    view = finder.findRequiredView(source, R.id.pc_img_menu, "field 'pcImgMenu' and method 'onViewClicked'");
    target.pcImgMenu = finder.castView(view, R.id.pc_img_menu, "field 'pcImgMenu'", ImageView.class);
    // Kept locally as well as in target.pcImgMenu because unbind() nulls the activity field before
    // it detaches the listener.
    viewPcImgMenu = view;
    // ButterKnife's DebouncingOnClickListener drops further clicks that arrive before the
    // already-accepted click has finished its main-thread post, so a double tap calls
    // onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.pcMenuTvChehuiShow = finder.findRequiredViewAsType(source, R.id.pc_menu_tv_chehui_show, "field 'pcMenuTvChehuiShow'", LinearLayout.class);
    view = finder.findRequiredView(source, R.id.pc_menu_tv_zangua_showclick, "field 'pcMenuTvZanguaShowclick' and method 'onViewClicked'");
    target.pcMenuTvZanguaShowclick = finder.castView(view, R.id.pc_menu_tv_zangua_showclick, "field 'pcMenuTvZanguaShowclick'", TextView.class);
    viewZanguaShowclick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pc_menu_tv_quxiaozangua_showclick, "field 'pcMenuTvQuxiaozanguaShowclick' and method 'onViewClicked'");
    target.pcMenuTvQuxiaozanguaShowclick = finder.castView(view, R.id.pc_menu_tv_quxiaozangua_showclick, "field 'pcMenuTvQuxiaozanguaShowclick'", TextView.class);
    viewQuxiaozanguaShowclick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.pcMenuTvFzrShow = finder.findRequiredViewAsType(source, R.id.pc_menu_tv_fzr_show, "field 'pcMenuTvFzrShow'", LinearLayout.class);
    target.pcMenuTvJjrShow = finder.findRequiredViewAsType(source, R.id.pc_menu_tv_jjr_show, "field 'pcMenuTvJjrShow'", LinearLayout.class);
    // These five views are bound only for their click handler; the activity gets no field for them
    // and the only reference is kept here.
    view = finder.findRequiredView(source, R.id.pc_menu_tv_chehui_click, "method 'onViewClicked'");
    viewChehuiClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pc_menu_tv_jiaojie_click, "method 'onViewClicked'");
    viewJiaojieClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pc_menu_tv_zhongzhi_click, "method 'onViewClicked'");
    viewZhongzhiClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pc_menu_tv_queren_click, "method 'onViewClicked'");
    viewQuerenClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pc_menu_tv_tuihui_click, "method 'onViewClicked'");
    viewTuihuiClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Throws on a second unbind(), because this.target is set to null at the end of the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the activity's view fields lets the views be collected even while the activity
    // object is still alive.
    target.itemTaskManagerStutas = null;
    target.itemTaskManagerTvPoint = null;
    target.itemTaskManagerTvZt = null;
    target.includeTfTvKhmc = null;
    target.includeTfTvLxr = null;
    target.includeTfTvLxfs = null;
    target.includeTfTvCpmc = null;
    target.pcLlMenu = null;
    target.pcImgMenu = null;
    target.pcMenuTvChehuiShow = null;
    target.pcMenuTvZanguaShowclick = null;
    target.pcMenuTvQuxiaozanguaShowclick = null;
    target.pcMenuTvFzrShow = null;
    target.pcMenuTvJjrShow = null;

    // The listeners are anonymous inner classes that hold target, so detaching them breaks the
    // view-to-activity reference chain.
    viewPcImgMenu.setOnClickListener(null);
    viewPcImgMenu = null;
    viewZanguaShowclick.setOnClickListener(null);
    viewZanguaShowclick = null;
    viewQuxiaozanguaShowclick.setOnClickListener(null);
    viewQuxiaozanguaShowclick = null;
    viewChehuiClick.setOnClickListener(null);
    viewChehuiClick = null;
    viewJiaojieClick.setOnClickListener(null);
    viewJiaojieClick = null;
    viewZhongzhiClick.setOnClickListener(null);
    viewZhongzhiClick = null;
    viewQuerenClick.setOnClickListener(null);
    viewQuerenClick = null;
    viewTuihuiClick.setOnClickListener(null);
    viewTuihuiClick = null;

    // Cleared last; this both releases the activity and arms the guard against a repeated
    // unbind().
    this.target = null;
  }
}
