/*
 * Connects the views of AddCommercialNew3Activity's layout to its fields and sends clicks on seven
 * views to its single onViewClicked(View) handler. The constructor looks up each view by resource
 * id, casts it to the declared widget class and assigns it to a field of target. Each clickable
 * view gets a DebouncingOnClickListener and is kept in one of the private view fields. unbind()
 * reverses this: it nulls the target's fields, detaches each stored listener and drops target, so
 * it can run only once per binding.
 */
package com.brivibex.caiyunguanjia.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.brivibex.caiyunguanjia.R;

public class AddCommercialNew3Activity_ViewBinding<T extends AddCommercialNew3Activity> implements Unbinder {
  protected T target;

  /**
   * These fields hold the clickable views only so unbind() can remove their listeners; pcImgMenu's
   * view is also stored in a target field, while the others, such as back, are click targets only.
   */
  private View viewPcImgMenu;

  private View viewBack;

  private View viewClickAddCommercialNew3B;

  private View viewClickAddCommercialNew3G;

  private View viewPcMenuTvChuangjianhetong;

  private View viewPcMenuTvSave;

  private View viewPcMenuTvQuxiao;

  public AddCommercialNew3Activity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception naming the quoted field when the id is missing
    // from source or the view is not of the given class, so a layout change that drops or retypes
    // one of these ids breaks construction.
    target.addCp3All = finder.findRequiredViewAsType(source, R.id.add_cp_3_all, "field 'addCp3All'", LinearLayout.class);
    target.addCommercialNew3Lis = finder.findRequiredViewAsType(source, R.id.add_commercial_new3_lis, "field 'addCommercialNew3Lis'", LinearLayout.class);
    target.addCommercialNew3Tjcp = finder.findRequiredViewAsType(source, R.id.add_commercial_new_3_tjcp, "field 'addCommercialNew3Tjcp'", RelativeLayout.class);
    target.pcMenuTvChuangjianhetongShow = finder.findRequiredViewAsType(source, R.id.pc_menu_tv_chuangjianhetong_show, "field 'pcMenuTvChuangjianhetongShow'", LinearLayout.class);
    // pcImgMenu is both a bound field and a click target, so it is fetched untyped, cast into the
    // field, then kept for listener removal; the description string names both uses for the error
    // message.
    view = finder.findRequiredView(source, R.id.pc_img_menu, "field 'pcImgMenu' and method 'onViewClicked'");
    target.pcImgMenu = finder.castView(view, R.id.pc_img_menu, "field 'pcImgMenu'", ImageView.class);
    viewPcImgMenu = view;
    // Every listener forwards to the same target.onViewClicked, which must tell the views apart by
    // their id; DebouncingOnClickListener ignores further clicks until it re-enables itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.addCpTvTitle = finder.findRequiredViewAsType(source, R.id.add_cp_tv_title, "field 'addCpTvTitle'", TextView.class);
    target.addCommercialNew3Lxr = finder.findRequiredViewAsType(source, R.id.add_commercial_new_3_lxr, "field 'addCommercialNew3Lxr'", EditText.class);
    target.addCommercialNew3BIv = finder.findRequiredViewAsType(source, R.id.add_commercial_new_3_b_iv, "field 'addCommercialNew3BIv'", ImageView.class);
    target.addCommercialNew3GIv = finder.findRequiredViewAsType(source, R.id.add_commercial_new_3_g_iv, "field 'addCommercialNew3GIv'", ImageView.class);
    target.addCommercialNew3Mp = finder.findRequiredViewAsType(source, R.id.add_commercial_new_3_mp, "field 'addCommercialNew3Mp'", EditText.class);
    target.addCommercialNew3Tel = finder.findRequiredViewAsType(source, R.id.add_commercial_new_3_tel, "field 'addCommercialNew3Tel'", EditText.class);
    target.addCommercialNew3Email = finder.findRequiredViewAsType(source, R.id.add_commercial_new_3_email, "field 'addCommercialNew3Email'", EditText.class);
    target.addCommercialNew3Wx = finder.findRequiredViewAsType(source, R.id.add_commercial_new_3_wx, "field 'addCommercialNew3Wx'", EditText.class);
    target.addCommercialNew3Qq = finder.findRequiredViewAsType(source, R.id.add_commercial_new_3_qq, "field 'addCommercialNew3Qq'", EditText.class);
    target.addCommercialNew3Lv = finder.findRequiredViewAsType(source, R.id.add_commercial_new_3_lv, "field 'addCommercialNew3Lv'", ListView.class);
    target.pcLlMenu = finder.findRequiredViewAsType(source, R.id.pc_ll_menu, "field 'pcLlMenu'", LinearLayout.class);
    target.addCommercialNew3QqLine = finder.findRequiredViewAsType(source, R.id.add_commercial_new_3_qq_line, "field 'addCommercialNew3QqLine'", ImageView.class);
    // From here on the views are only click targets with no field in the activity, so
    // findRequiredView is used without a cast.
    view = finder.findRequiredView(source, R.id.back, "method 'onViewClicked'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.click_add_commercial_new_3_b, "method 'onViewClicked'");
    viewClickAddCommercialNew3B = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.click_add_commercial_new_3_g, "method 'onViewClicked'");
    viewClickAddCommercialNew3G = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pc_menu_tv_chuangjianhetong, "method 'onViewClicked'");
    viewPcMenuTvChuangjianhetong = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pc_menu_tv_save, "method 'onViewClicked'");
    viewPcMenuTvSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pc_menu_tv_quxiao, "method 'onViewClicked'");
    viewPcMenuTvQuxiao = view;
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
    // A second unbind() finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.addCp3All = null;
    target.addCommercialNew3Lis = null;
    target.addCommercialNew3Tjcp = null;
    target.pcMenuTvChuangjianhetongShow = null;
    target.pcImgMenu = null;
    target.addCpTvTitle = null;
    target.addCommercialNew3Lxr = null;
    target.addCommercialNew3BIv = null;
    target.addCommercialNew3GIv = null;
    target.addCommercialNew3Mp = null;
    target.addCommercialNew3Tel = null;
    target.addCommercialNew3Email = null;
    target.addCommercialNew3Wx = null;
    target.addCommercialNew3Qq = null;
    target.addCommercialNew3Lv = null;
    target.pcLlMenu = null;
    target.addCommercialNew3QqLine = null;

    // Listeners are cleared before the references are dropped, so the views stop holding the
    // anonymous listeners, which capture target.
    viewPcImgMenu.setOnClickListener(null);
    viewPcImgMenu = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewClickAddCommercialNew3B.setOnClickListener(null);
    viewClickAddCommercialNew3B = null;
    viewClickAddCommercialNew3G.setOnClickListener(null);
    viewClickAddCommercialNew3G = null;
    viewPcMenuTvChuangjianhetong.setOnClickListener(null);
    viewPcMenuTvChuangjianhetong = null;
    viewPcMenuTvSave.setOnClickListener(null);
    viewPcMenuTvSave = null;
    viewPcMenuTvQuxiao.setOnClickListener(null);
    viewPcMenuTvQuxiao = null;

    this.target = null;
  }
}
