/*
 * Binds sixteen views of a CommercialDetailsNActivity into its fields through ButterKnife. The
 * constructor looks each one up by resource id and checks its type. TextViews hold values, and
 * LinearLayouts are the rows that show or hide them, along with the menu action rows. No click
 * listeners are set here. unbind only sets the same sixteen fields to null, and it can be called
 * once.
 */
package com.brivibex.caiyunguanjia.activity;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.brivibex.caiyunguanjia.R;

public class CommercialDetailsNActivity_ViewBinding<T extends CommercialDetailsNActivity> implements Unbinder {
  protected T target;

  public CommercialDetailsNActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType both finds and casts. A missing id or a view of another class throws
    // at once with the field's name in the message, so layout and field types must stay in step.
    target.itemCmTvMp = finder.findRequiredViewAsType(source, R.id.item_cm_tv_mp, "field 'itemCmTvMp'", TextView.class);
    target.itemCmTvMpShow = finder.findRequiredViewAsType(source, R.id.item_cm_tv_mp_show, "field 'itemCmTvMpShow'", LinearLayout.class);
    target.itemCmTvTelShow = finder.findRequiredViewAsType(source, R.id.item_cm_tv_tel_show, "field 'itemCmTvTelShow'", LinearLayout.class);
    target.itemCmTvEmail = finder.findRequiredViewAsType(source, R.id.item_cm_tv_email, "field 'itemCmTvEmail'", TextView.class);
    target.itemCmTvEmailShow = finder.findRequiredViewAsType(source, R.id.item_cm_tv_email_show, "field 'itemCmTvEmailShow'", LinearLayout.class);
    target.itemCmTvWx = finder.findRequiredViewAsType(source, R.id.item_cm_tv_wx, "field 'itemCmTvWx'", TextView.class);
    target.itemCmTvWxShow = finder.findRequiredViewAsType(source, R.id.item_cm_tv_wx_show, "field 'itemCmTvWxShow'", LinearLayout.class);
    target.itemCmTvQq = finder.findRequiredViewAsType(source, R.id.item_cm_tv_qq, "field 'itemCmTvQq'", TextView.class);
    target.itemCmTvQqShow = finder.findRequiredViewAsType(source, R.id.item_cm_tv_qq_show, "field 'itemCmTvQqShow'", LinearLayout.class);
    target.pcMenuTvGenjinShow = finder.findRequiredViewAsType(source, R.id.pc_menu_tv_genjin_show, "field 'pcMenuTvGenjinShow'", LinearLayout.class);
    target.pcMenuTvChuangjianhetongShow = finder.findRequiredViewAsType(source, R.id.pc_menu_tv_chuangjianhetong_show, "field 'pcMenuTvChuangjianhetongShow'", LinearLayout.class);
    target.pcMenuTvEditShow = finder.findRequiredViewAsType(source, R.id.pc_menu_tv_edit_show, "field 'pcMenuTvEditShow'", LinearLayout.class);
    target.pcMenuTvGongxiangShow = finder.findRequiredViewAsType(source, R.id.pc_menu_tv_gongxiang_show, "field 'pcMenuTvGongxiangShow'", LinearLayout.class);
    target.pcMenuTvZhuanchuShow = finder.findRequiredViewAsType(source, R.id.pc_menu_tv_zhuanchu_show, "field 'pcMenuTvZhuanchuShow'", LinearLayout.class);
    target.pcMenuTvShixiaoShow = finder.findRequiredViewAsType(source, R.id.pc_menu_tv_shixiao_show, "field 'pcMenuTvShixiaoShow'", LinearLayout.class);
    // itemCmTvTell is bound last and on its own, apart from the rows above; it uses the same
    // required-view rule.
    target.itemCmTvTell = finder.findRequiredViewAsType(source, R.id.item_cm_tv_tell, "field 'itemCmTvTell'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The target is nulled at the end of unbind, so a second call throws here before any field is
    // touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.itemCmTvMp = null;
    target.itemCmTvMpShow = null;
    target.itemCmTvTelShow = null;
    target.itemCmTvEmail = null;
    target.itemCmTvEmailShow = null;
    target.itemCmTvWx = null;
    target.itemCmTvWxShow = null;
    target.itemCmTvQq = null;
    target.itemCmTvQqShow = null;
    target.pcMenuTvGenjinShow = null;
    target.pcMenuTvChuangjianhetongShow = null;
    target.pcMenuTvEditShow = null;
    target.pcMenuTvGongxiangShow = null;
    target.pcMenuTvZhuanchuShow = null;
    target.pcMenuTvShixiaoShow = null;
    target.itemCmTvTell = null;

    // Dropping the reference lets the activity be freed even if this binding object is still held.
    this.target = null;
  }
}
