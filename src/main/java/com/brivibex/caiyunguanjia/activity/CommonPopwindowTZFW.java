/*
 * Shows a drop-down popup, as wide as the anchor view, that lists CommonBean items through a
 * CommonAdapter and has an input row for typing a reason. Creating the object displays it at once
 * under the anchor. Item taps go to the caller's listener. A saved reason is passed to the owning
 * TZFWActivity through khtzyy. Touches released above the list area close the popup.
 */
package com.brivibex.caiyunguanjia.activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.CommonAdapter;
import com.brivibex.caiyunguanjia.bean.CommonBean;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.view.MsgToast;

import java.util.List;

class CommonPopwindowTZFW extends PopupWindow {

    private View mMenuView;
    private Activity mContext;
    private ListView mlvCommon;
    private CommonAdapter mAdapter;
    private TZFWActivity tzfwActivity;
    private LinearLayout mAddYYShow;
    private EditText addYYet;
    private TextView addYYSave;

    public CommonAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * The context must be a TZFWActivity because it is cast to one for the save callback, so any
     * other Activity throws ClassCastException here. The caller does not need to show the popup
     * afterwards, since the constructor ends by showing it.
     */
    public CommonPopwindowTZFW(Activity context, View parent, AdapterView.OnItemClickListener itemsOnClick, List<CommonBean> mList) {
        super(context);
        mContext = context;
        tzfwActivity = (TZFWActivity) context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popwindow_common_list, null);
        mlvCommon = (ListView) mMenuView.findViewById(R.id.pop_common_list);
        mAddYYShow = (LinearLayout) mMenuView.findViewById(R.id.add_yy);
        addYYet = (EditText) mMenuView.findViewById(R.id.add_yy_et);
        addYYSave = (TextView) mMenuView.findViewById(R.id.add_yy_save);

        // The reason input row is made visible here, so it appears every time this popup is built.
        mAddYYShow.setVisibility(View.VISIBLE);

        mAdapter = new CommonAdapter(mContext, mList);
        mlvCommon.setAdapter(mAdapter);
        mlvCommon.setOnItemClickListener(itemsOnClick);
        this.setContentView(mMenuView);
        this.setBackgroundDrawable(null);
        // Uses the anchor's current measured width, which is 0 if the anchor has not been laid out
        // yet.
        this.setWidth(parent.getWidth());
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the reason field can receive keyboard input.
        this.setFocusable(true);
        this.showAsDropDown(parent, 0, 0);

        // Dismiss when the touch is released above the popup's content area
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // getTop is relative to mMenuView, the same frame as event.getY, so the comparison
                // tells whether the finger lifted above the list container. Returning true
                // consumes every touch that reaches the root view.
                int height = mMenuView.findViewById(R.id.pop_ll_all).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        addYYSave.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The text is trimmed first, so input of only spaces counts as empty. The length
                // check then allows 1 to 10 characters: a 10-character reason goes to khtzyy,
                // while an 11-character one only shows a toast. The popup stays open in every
                // case.
                String yy = addYYet.getText().toString().trim();
                if (yy == null || yy.length() <= 0) {
                    MsgToast.toast(mContext, "请输入原因", "s");
                } else {
                    if (yy.length() <= 10) {
                        tzfwActivity.khtzyy(yy);
                    } else {
                        MsgToast.toast(mContext, "停止原因不能超过10个字", "s");
                    }
                }
            }
        });
    }
}
