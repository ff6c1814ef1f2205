/*
 * Shows a date picker dialog with year, month and day wheels, docked to the bottom of the screen
 * at full width. It switches between a month mode, with the day wheel hidden, and a day mode that
 * picks a start date and an end date. onCreate builds parallel display and numeric lists and wires
 * up the wheels. Each wheel change updates the shared index fields and, through
 * setNumberChangeValue, the start or end indices in the NumberPickerBean and the matching label.
 * The start and end labels choose which side the wheels edit, and the getters return fixed
 * defaults until onCreate has built the lists.
 */
package com.brivibex.caiyunguanjia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.NumberPickerBean;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.CustomNumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 日期控件
 */
public class DateDialog extends Dialog implements NumberPicker.OnValueChangeListener
        , NumberPicker.OnScrollListener, NumberPicker.Formatter {

    private Context mContext;
    private CustomNumberPicker numberYear, numberMonth, numberDate;
    /**
     * The year, month and date fields hold the date passed to the constructor. The Index fields
     * hold wheel positions, which are the value minus the first value of its list, e.g. month 3
     * sits at index 2.
     */
    private int mYear = 0, mYearIndex = 0, mMonth = 0, mMonthIndex = 0, mDate = 0, mDateIndex = 0;//年月日索引
    private ArrayList<String> mYearList, mMonthList, mDateList;
    /**
     * The numeric lists run parallel to the display lists, so an index from a wheel or the bean
     * maps to the same entry in both.
     */
    private ArrayList<Integer> mIntYearList, mIntMonthList, mIntDateList;//年月日
    private TextView mtvType;//日期选择类型
    private TextView mtvStartTime;//起始时间
    private TextView mtvEndTime;//完结时间
    private RelativeLayout mrlTimeShow;//时间显示
    /**
     * 0 is month mode and 1 is day mode; each click on the type row flips it.
     */
    private int changeType = 0;
    /**
     * Shared with callers through getNumberPickerBean. It holds the mode, the start and end
     * indices, which side the wheels edit and whether an end has been set.
     */
    private NumberPickerBean mNumberPickerBean = null;


    /**
     * Leaves the year, month and date at 0, so no list entry matches them and every wheel starts
     * at index 0.
     */
    public DateDialog(Context context) {
        super(context);
        mContext = context;
        mNumberPickerBean = new NumberPickerBean();

    }

    /**
     * Month and date are 1-based. A value outside a wheel's range leaves that wheel at its first
     * entry.
     */
    public DateDialog(Context context, int style, int setYear, int setMonth, int setDate) {
        super(context, style);
        mContext = context;
        mYear = setYear;
        mMonth = setMonth;
        mDate = setDate;
        mNumberPickerBean = new NumberPickerBean();
    }

    /**
     * In day mode the year comes from the bean's saved start index; in month mode it comes from
     * the live wheel index. Before onCreate the list is null and 1970 is returned.
     */
    public Integer getYear() {
        if(mNumberPickerBean.isChoseType()){
            if (mIntYearList != null && mIntYearList.size() > 0) {
                return mIntYearList.get(mNumberPickerBean.getYearIndex());
            }
        }else{
            if (mIntYearList != null && mIntYearList.size() > 0) {
                return mIntYearList.get(mYearIndex);
            }
        }

        return 1970;
    }

    /**
     * Same lookup as getYear, with 1 as the fallback.
     */
    public Integer getMonth() {
        if(mNumberPickerBean.isChoseType()){
            if (mIntMonthList != null && mIntMonthList.size() > 0) {
                return mIntMonthList.get(mNumberPickerBean.getMonthIndex());
            }
        }else{
            if (mIntMonthList != null && mIntMonthList.size() > 0) {
                return mIntMonthList.get(mMonthIndex);
            }
        }
        return 1;
    }

    /**
     * Same lookup as getYear for the day, falling back to 1.
     */
    public Integer getDate() {
        if(mNumberPickerBean.isChoseType()){
            if (mIntDateList != null && mIntDateList.size() > 0) {
                return mIntDateList.get(mNumberPickerBean.getDayIndex());
            }
        }else{
            if (mIntDateList != null && mIntDateList.size() > 0) {
                return mIntDateList.get(mDateIndex);
            }
        }

        return 1;
    }

    /**
     * Reads only the bean's end index, whatever the mode, and returns 1970 before onCreate.
     */
    public Integer getEndYear() {
            if (mIntYearList != null && mIntYearList.size() > 0) {
                return mIntYearList.get(mNumberPickerBean.getEndYearIndex());
            }

        return 1970;
    }

    /**
     * Same as getEndYear for the month, falling back to 1.
     */
    public Integer getEndMonth() {
            if (mIntMonthList != null && mIntMonthList.size() > 0) {
                return mIntMonthList.get(mNumberPickerBean.getEndMonthIndex());
            }

        return 1;
    }

    /**
     * Same as getEndYear for the day, falling back to 1.
     */
    public Integer getEndDate() {
            if (mIntDateList != null && mIntDateList.size() > 0) {
                return mIntDateList.get(mNumberPickerBean.getEndDayIndex());
            }

        return 1;
    }

    /**
     * Returns the live instance that the dialog keeps updating, not a snapshot.
     */
    public NumberPickerBean getNumberPickerBean(){
        return mNumberPickerBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_xftj_date);

        // initNumberPicker fills these lists, and the getters return real values only once they
        // are non-empty.
        mIntYearList = new ArrayList<Integer>();
        mIntMonthList = new ArrayList<Integer>();
        mIntDateList = new ArrayList<Integer>();
        numberYear = (CustomNumberPicker) findViewById(R.id.xftj_number_year);
        numberMonth = (CustomNumberPicker) findViewById(R.id.xftj_number_month);
        numberDate = (CustomNumberPicker) findViewById(R.id.xftj_number_date);
        RelativeLayout rlChange = (RelativeLayout) findViewById(R.id.dialog_xftj_rl_date_change);
        mrlTimeShow = (RelativeLayout) findViewById(R.id.dialog_xftj_date_rl_time);

        mtvType = (TextView) findViewById(R.id.dialog_xftj_tv_type);
        mtvStartTime = (TextView) findViewById(R.id.dialog_xftj_date_tv_start);
        mtvEndTime = (TextView) findViewById(R.id.dialog_xftj_date_tv_end);
        rlChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between month mode (0) and day mode (1) and reapplies the layout for that
                // mode.
                changeType = changeType == 0 ? 1 : 0;
                changeType(changeType);
            }
        });
        mtvStartTime.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Points the wheels at the start side, so later wheel changes update the start
                // indices and the start label.
                mNumberPickerBean.setStartOrEnd(false);
                // Once an end has been chosen, the wheels may be showing the end date, so they are
                // moved back to the saved start. NumberPicker.setValue does not fire the change
                // listeners, so the index fields are copied by hand.
                if (mNumberPickerBean.isEndChose()) {
                    numberYear.setValue(mNumberPickerBean.getYearIndex());
                    numberMonth.setValue(mNumberPickerBean.getMonthIndex());
                    numberDate.setValue(mNumberPickerBean.getDayIndex());
                    mYearIndex = mNumberPickerBean.getYearIndex();
                    mMonthIndex = mNumberPickerBean.getMonthIndex();
                    mDateIndex = mNumberPickerBean.getDayIndex();
                }
                mtvStartTime.setTextColor(mContext.getResources().getColor(R.color.yellow));
                mtvEndTime.setTextColor(mContext.getResources().getColor(R.color.gray));
            }
        });
        mtvEndTime.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mNumberPickerBean.setStartOrEnd(true);
                // On the first switch to end, the end label and the saved end indices take the
                // pickers' current date. Later switches move the pickers back to the saved end
                // position.
                if (!mNumberPickerBean.isEndChose()) {//是否设置了end的值

                String strEndTime =mIntYearList.get(mYearIndex)+"-"+Constant.SJDY[mIntMonthList.get(mMonthIndex)-1]+"-"+Constant.SJDY_DAY[mIntDateList.get(mDateIndex)-1];
                    mtvEndTime.setText(strEndTime);
                    mNumberPickerBean.setEndYearIndex(mYearIndex);
                    mNumberPickerBean.setEndMonthIndex(mMonthIndex);
                    mNumberPickerBean.setEndDayIndex(mDateIndex);
                } else {
                    // setValue is silent here as well, so the index fields are updated by hand to
                    // match the wheels.
                    numberYear.setValue(mNumberPickerBean.getEndYearIndex());
                    numberMonth.setValue(mNumberPickerBean.getEndMonthIndex());
                    numberDate.setValue(mNumberPickerBean.getEndDayIndex());
                    mYearIndex = mNumberPickerBean.getEndYearIndex();
                    mMonthIndex = mNumberPickerBean.getEndMonthIndex();
                    mDateIndex = mNumberPickerBean.getEndDayIndex();
                }
                // Set after the branch, so the first click takes the initial-copy path and every
                // later click restores the saved end.
                mNumberPickerBean.setEndChose(true);//设置end初始值
                mtvEndTime.setTextColor(mContext.getResources().getColor(R.color.yellow));
                mtvStartTime.setTextColor(mContext.getResources().getColor(R.color.gray));
            }
        });
        // Runs before initNumberPicker. Mode 0 only hides the day wheel and the time row and reads
        // no indices.
        changeType(changeType);
        initNumberPicker();

        // Stretches the dialog to the full screen width and docks it to the bottom.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        //获取屏幕宽、高用
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        lp.gravity = Gravity.BOTTOM; // 此处可以设置dialog显示的位置
        window.setAttributes(lp);
    }

    /**
     * 切换类型
     *
     * @param type 日期选择类型，0：按月选择，1：按日选择
     */
    private void changeType(int type) {
        switch (type) {
            case 0:
                // Month mode hides the day wheel and the start/end row. getYear and getMonth then
                // read the live wheel indices.
                mNumberPickerBean.setChoseType(false);
                mtvType.setText("按月选择");
                numberDate.setVisibility(View.INVISIBLE);
                mrlTimeShow.setVisibility(View.INVISIBLE);
                break;
            case 1:
                // Day mode saves the current wheel position as the start and shows the start label
                // highlighted.
                mNumberPickerBean.setChoseType(true);
                mtvType.setText("按日选择");
                numberDate.setVisibility(View.VISIBLE);

                mrlTimeShow.setVisibility(View.VISIBLE);
                mNumberPickerBean.setYearIndex(mYearIndex);
                mNumberPickerBean.setMonthIndex(mMonthIndex);
                mNumberPickerBean.setDayIndex(mDateIndex);
                // The label uses the constructor's year, month and date, not the wheel position.
                // It subtracts 1 from month and date to index the 0-based label arrays, e.g. month
                // 3 reads SJDY[2].
                String strStartTime =mYear+"-"+Constant.SJDY[mMonth-1]+"-"+Constant.SJDY_DAY[mDate-1];
                mtvStartTime.setText(strStartTime);
                mtvStartTime.setTextColor(mContext.getResources().getColor(R.color.yellow));
                break;
        }
    }

    private void initNumberPicker() {
        mYearList = new ArrayList<>();
        // Years run from 1970 to ten past Util.getYear(), so a year's index is the year minus
        // 1970, e.g. 1975 sits at index 5. If mYear falls in that range, its index becomes the
        // starting wheel position.
        for (int i = 1970; i <= Util.getYear()+10; i++) {
            mIntYearList.add(i);
            mYearList.add(i + "年");
            if (i == mYear) {
                mYearIndex = mYearList.size() - 1;
            }
        }
        mMonthList = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            mIntMonthList.add(i);
            mMonthList.add(i + "月份");
            if (i == mMonth) {
                mMonthIndex = mMonthList.size() - 1;
            }
        }
        mDateList = new ArrayList<>();
        // The day list always has 31 entries whatever the month, so the day wheel never shortens.
        for (int i = 1; i <= 31; i++) {
            mIntDateList.add(i);
            mDateList.add(i + "日");
            if (i == mDate) {
                mDateIndex = mDateList.size() - 1;
            }
        }
        // The wheel range of 0 to size-1 matches the displayed array, one label per index.
        String[] displayedYearValues = mYearList.toArray(new String[mYearList.size()]);
        numberYear.setDisplayedValues(displayedYearValues);
        numberYear.setMinValue(0);
        numberYear.setMaxValue(mYearList.size() - 1);
        numberYear.setValue(mYearIndex);
        numberYear.setNumberPickerDividerColor(numberYear);//设置滚轮颜色
        numberYear.setNumberPickerDividerHight(numberYear);//设置滚轮高度
        numberYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Stores the new index and rewrites the start or end side from all three current
                // indices.
                mYearIndex = newVal;
                setNumberChangeValue();

            }
        });


        String[] displayedMonthValues = mMonthList.toArray(new String[mMonthList.size()]);
        numberMonth.setDisplayedValues(displayedMonthValues);
        numberMonth.setMinValue(0);
        // 11 here and 30 for days are the last indices of the 12-entry and 31-entry lists.
        numberMonth.setMaxValue(11);
        numberMonth.setValue(mMonthIndex);
        numberMonth.setNumberPickerDividerColor(numberMonth);//设置滚轮颜色
        numberMonth.setNumberPickerDividerHight(numberMonth);//设置滚轮高度
        numberMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mMonthIndex = newVal;
                setNumberChangeValue();
            }
        });
        String[] displayedDateValues = mDateList.toArray(new String[mDateList.size()]);
        numberDate.setDisplayedValues(displayedDateValues);
        numberDate.setMinValue(0);
        numberDate.setMaxValue(30);
        numberDate.setValue(mDateIndex);
        numberDate.setNumberPickerDividerColor(numberDate);//设置滚轮颜色
        numberDate.setNumberPickerDividerHight(numberDate);//设置滚轮高度
        numberDate.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                mDateIndex = newVal;
                setNumberChangeValue();
            }
        });
    }

    /**
     * Builds the label from all three wheel values and stores the indices on the side that
     * isStartOrEnd selects: false writes the start, true writes the end. E.g. indices 5, 2 and 9
     * give year 1975, month 3 and day 10, joined with dashes through SJDY[2] and SJDY_DAY[9].
     */
    private void setNumberChangeValue() {
        String strTime =mIntYearList.get(mYearIndex)+"-"+Constant.SJDY[mIntMonthList.get(mMonthIndex)-1]+"-"+Constant.SJDY_DAY[mIntDateList.get(mDateIndex)-1];
        if (!mNumberPickerBean.isStartOrEnd()) {
            mNumberPickerBean.setYearIndex(mYearIndex);
            mNumberPickerBean.setMonthIndex(mMonthIndex);
            mNumberPickerBean.setDayIndex(mDateIndex);

            mtvStartTime.setText(strTime);
        } else {
            mNumberPickerBean.setEndYearIndex(mYearIndex);
            mNumberPickerBean.setEndMonthIndex(mMonthIndex);
            mNumberPickerBean.setEndDayIndex(mDateIndex);
            mtvEndTime.setText(strTime);
        }
    }

    /**
     * Empty; the wheels use the anonymous listeners set in initNumberPicker.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

    }

    /**
     * Empty; the scroll state is not acted on.
     */
    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {

    }

    /**
     * Zero-pads values below 10 to two digits, e.g. 7 gives 07 and 12 stays 12.
     */
    @Override
    public String format(int value) {
        String tmpStr = String.valueOf(value);
        if (value < 10) {
            tmpStr = "0" + tmpStr;
        }
        return tmpStr;
    }

    /**
     * Empty, so the dialog offers no keyboard shortcut groups.
     */
    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
        // We are OK without the data
    }
}
