/*
 * Bottom-anchored dialog with year, month and day wheels that records a start date and an end date
 * and shows each as text. The constructors only store the initial year, month and day. onCreate
 * finds the views, wires taps on the start and end texts, and has initNumberPicker fill the wheels
 * and turn the initial values into list positions. Each wheel change goes through
 * setNumberChangeValue, which writes the current positions into the start or end slot of the
 * shared NumberPickerBean, chosen by its start-or-end flag. The getters read those positions back
 * and fall back to fixed defaults until onCreate has built the lists.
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
 * @描述 时间选择框
 */
public class NoChangeDateDialog extends Dialog implements NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener, NumberPicker.Formatter {

    private Context mContext;

    /**
     * Wheel values are positions in the label lists, not year, month or day numbers.
     */
    private CustomNumberPicker numberYear, numberMonth, numberDate;

    private RelativeLayout mrlTimeShow;
    private TextView mtvType, mtvStartTime, mtvEndTime;
    //选择项值
    private ArrayList<String> mYearList, mMonthList, mDateList;
    /**
     * Integer twins of the label lists, in the same order, so one position gives both the label
     * and the number.
     */
    private ArrayList<Integer> mIntYearList, mIntMonthList, mIntDateList;
    /**
     * Year, month and day hold the initial values from the constructor; the index fields are
     * positions computed in initNumberPicker and then kept current by the wheel listeners and the
     * start and end taps.
     */
    private int mYear = 0;
    private int mYearIndex = 0;
    private int mMonth = 0;
    private int mMonthIndex = 0;
    private int mDate = 0;
    private int mDateIndex = 0;
    private int changeType = 0;
    /**
     * Shared state with the start and end positions plus the start-or-end, end-chosen and
     * chose-type flags; getNumberPickerBean hands out this same instance.
     */
    private NumberPickerBean mNumberPickerBean = null;
    private boolean isAddContractSeverTimeEnd = false; // 为true时时间文本只显示年月，不含日







    /**
     * Opens on today's date, as the other constructors' callers pass it.
     */
    public NoChangeDateDialog(Context context) {
        super(context);
        this.mContext = context;
        this.mYear = Util.getYear();
        this.mMonth = Util.getMonth();
        this.mDate = Util.getDay();

        mNumberPickerBean = new NumberPickerBean();
    }


    public NoChangeDateDialog(Context context, int theme, int setYear, int setMonth, int setDate) {
        super(context, theme);
        this.mContext = context;
        this.mYear = setYear;
        this.mMonth = setMonth;
        this.mDate = setDate;

        mNumberPickerBean = new NumberPickerBean();
    }

    public NoChangeDateDialog(Context context, int theme, int setYear, int setMonth, int setDate, NumberPickerBean numberPickerBean) {
        super(context, theme);
        this.mContext = context;
        this.mYear = setYear;
        this.mMonth = setMonth;
        this.mDate = setDate;

        // A null bean is replaced so later code can call mNumberPickerBean without checks.
        if(numberPickerBean != null){
            this.mNumberPickerBean = numberPickerBean;
        }else {
            this.mNumberPickerBean = new NumberPickerBean();
        }

    }

    public NoChangeDateDialog(Context context, int theme, int setYear, int setMonth, int setDate, boolean isAddContractSeverTimeEnd) {
        super(context, theme);
        this.mContext = context;
        this.mYear = setYear;
        this.mMonth = setMonth;
        this.mDate = setDate;

        mNumberPickerBean = new NumberPickerBean();
        this.isAddContractSeverTimeEnd = isAddContractSeverTimeEnd;
    }

    /**
     * 设置时间选择形式
     * @param changeType  0 为月 1为 日
     */
    public void setChangeType(int changeType) {
        // changeType uses mtvType, numberDate and mrlTimeShow, which are only looked up in
        // onCreate, so this must run after the dialog has been created.
        changeType(changeType);
    }

    /**
     * 不关心几号 隐藏
     */
    public void hideDay(){
        // The null check makes a call before onCreate do nothing; GONE also frees the wheel's
        // space in the layout.
        if(numberDate != null){
            numberDate.setVisibility(View.GONE);
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_xftj_date);
        // Lists are built here rather than in the constructors, so the getters return their
        // defaults until the dialog is created.
        mIntYearList = new ArrayList<>();
        mIntMonthList = new ArrayList<>();
        mIntDateList = new ArrayList<>();

        //设置title不可见 分为单月选择和时间段选择
        RelativeLayout mrlTitle = (RelativeLayout) findViewById(R.id.dialog_xftj_date_rl_title);
        mrlTitle.setVisibility(View.GONE);

        numberYear = (CustomNumberPicker) findViewById(R.id.xftj_number_year);
        numberMonth = (CustomNumberPicker) findViewById(R.id.xftj_number_month);

        numberDate = (CustomNumberPicker) findViewById(R.id.xftj_number_date);
        RelativeLayout mrlChangeType = (RelativeLayout) findViewById(R.id.dialog_xftj_rl_date_change);
        mrlTimeShow = (RelativeLayout) findViewById(R.id.dialog_xftj_date_rl_time);

        mtvType = (TextView) findViewById(R.id.dialog_xftj_tv_type);
        mtvStartTime = (TextView) findViewById(R.id.dialog_xftj_date_tv_start);
        mtvEndTime = (TextView) findViewById(R.id.dialog_xftj_date_tv_end);
        // The listener takes taps on this row and does nothing with them.
        mrlChangeType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //开始时间
        mtvStartTime.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                //点击后初始化显示值为over点击后的值
                mNumberPickerBean.setStartOrEnd(false);
                // NumberPicker.setValue does not fire OnValueChangeListener, so the index fields
                // are assigned here as well; otherwise they would keep the end picks. Nothing is
                // restored before an end has been chosen, because until then the wheels still show
                // the start values.
                if(mNumberPickerBean.isEndChose()){
                    numberYear.setValue(mYearIndex = mNumberPickerBean.getYearIndex());
                    numberMonth.setValue(mMonthIndex = mNumberPickerBean.getMonthIndex());
                    numberDate.setValue(mDateIndex = mNumberPickerBean.getDayIndex());
                }

                mtvStartTime.setTextColor(mContext.getResources().getColor(R.color.yellow));
                mtvEndTime.setTextColor(mContext.getResources().getColor(R.color.gray));
            }
        });
        //结束时间
        mtvEndTime.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mNumberPickerBean.setStartOrEnd(true);
                // On the first tap on the end text, the end slot is seeded with the positions the
                // wheels show now, so the end starts equal to the start.
                if(!mNumberPickerBean.isEndChose()){
                    //等于mYear，mMonth，mDate 初始值 mYeaIndex等于年月日
                    String timeStr = "";
                    if (isAddContractSeverTimeEnd)
                    {
                        // The month number minus one indexes Constant.SJDY and the day number
                        // minus one indexes Constant.SJDY_DAY; month-only mode leaves the day out.
                        timeStr = mIntYearList.get(mYearIndex) + "-" + Constant.SJDY[mIntMonthList.get(mMonthIndex)-1];
                    }else
                    {
                        timeStr = mIntYearList.get(mYearIndex) + "-"
                            + Constant.SJDY[mIntMonthList.get(mMonthIndex)-1] + "-"
                            + Constant.SJDY_DAY[mIntDateList.get(mDateIndex)-1];
                    }
                    mtvEndTime.setText(timeStr);
                    mNumberPickerBean.setEndYearIndex(mYearIndex);
                    mNumberPickerBean.setEndMonthIndex(mMonthIndex);
                    mNumberPickerBean.setEndDayIndex(mDateIndex);
                }else{
                    // Later taps move the wheels back to the saved end positions.
                    numberYear.setValue(mYearIndex = mNumberPickerBean.getEndYearIndex());
                    numberMonth.setValue(mMonthIndex = mNumberPickerBean.getEndMonthIndex());
                    numberDate.setValue(mDateIndex = mNumberPickerBean.getEndDayIndex());
                }
                mNumberPickerBean.setEndChose(true);
                mtvEndTime.setTextColor(mContext.getResources().getColor(R.color.yellow));
                mtvStartTime.setTextColor(mContext.getResources().getColor(R.color.gray));
            }
        });
        //默认按日选择
        changeType(1);
        initNumberPicker();

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        //获取屏幕的宽度
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // The dialog takes the full screen width and sits at the bottom.
        lp.width = dm.widthPixels;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    /**
     * 切换日期选择类型的显示
     *
     * @param changeType 0 为月 1为 日
     */
    private void changeType(int changeType) {
        // Mode 0 writes chose-type false and hides the day wheel and the start/end row with
        // INVISIBLE, which keeps their space. Mode 1 shows them and resets the start text. Other
        // values change nothing.
        switch (changeType) {
            case 0:
                mNumberPickerBean.setChoseType(false);
                mtvType.setText("按月选择");
                numberDate.setVisibility(View.INVISIBLE);
                mrlTimeShow.setVisibility(View.INVISIBLE);
                break;
            case 1:
                mNumberPickerBean.setChoseType(true);
                mtvType.setText("按日选择");
                numberDate.setVisibility(View.VISIBLE);
                mrlTimeShow.setVisibility(View.VISIBLE);
                mNumberPickerBean.setYearIndex(mYearIndex);
                mNumberPickerBean.setMonthIndex(mMonthIndex);
                mNumberPickerBean.setDayIndex(mDateIndex);
                String timeStr = "";
                if (isAddContractSeverTimeEnd)
                {
                    timeStr = mYear + "-"
                            + Constant.SJDY[mMonth-1];
                }else {
                    timeStr = mYear + "-"
                            + Constant.SJDY[mMonth-1] + "-"
                            + Constant.SJDY_DAY[mDate-1];
                }
                mtvStartTime.setText(timeStr);
                mtvStartTime.setTextColor(mContext.getResources().getColor(R.color.yellow));
                break;
        }
    }

    private void initNumberPicker() {
        mYearList = new ArrayList<String>();
        String yearStr = "";
        // Years run from 1970 to the current year plus ten, so a position is the year minus 1970;
        // for example, 1975 gives position 5. If mYear falls outside this range, mYearIndex keeps
        // its earlier value, which is 0 (1970) on first creation.
        for (int year = 1970; year <= Util.getYear()+10; year++){
            mIntYearList.add(year);
            yearStr = year + "年";
            mYearList.add(yearStr);
            if (year == mYear) {
                mYearIndex = mYearList.size() - 1;
            }
        }
        mMonthList = new ArrayList<String>();
        for (int month = 1; month <= 12; month++) {
            mIntMonthList.add(month);
            yearStr = month + "月份";
            mMonthList.add(yearStr);
            if (month == mMonth) {
                mMonthIndex = mMonthList.size() - 1;
            }
        }

        mDateList = new ArrayList<String>();
        // The day list always has 31 entries whatever the month, which matches the day wheel's
        // maximum of 30.
        for (int date = 1; date <= 31; date++) {
            mIntDateList.add(date);
            yearStr = date + "日";
            mDateList.add(yearStr);
            if (date == mDate) {
                mDateIndex = mDateList.size() - 1;
            }
        }

        // Writes the computed positions into the start slot, replacing the zeros written by
        // changeType(1).
        mNumberPickerBean.setYearIndex(mYearIndex);
        mNumberPickerBean.setMonthIndex(mMonthIndex);
        mNumberPickerBean.setDayIndex(mDateIndex);


        //年
        String[] years = mYearList.toArray(new String[mYearList.size()]);
        numberYear.setDisplayedValues(years);
        numberYear.setMinValue(0);
        numberYear.setMaxValue(mYearList.size() - 1);
        numberYear.setValue(mYearIndex);
        numberYear.setNumberPickerDividerColor(numberYear);
        numberYear.setNumberPickerDividerHight(numberYear);
        numberYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Each listener stores the new position and then refreshes the text and bean slot
                // of whichever date is active.
                mYearIndex = newVal;
                setNumberChangeValue();
            }
        });
        //月

        String[] months = mMonthList.toArray(new String[mMonthList.size()]);
        numberMonth.setDisplayedValues(months);
        numberMonth.setMinValue(0);
        numberMonth.setMaxValue(months.length - 1);
        numberMonth.setValue(mMonthIndex);
        numberMonth.setNumberPickerDividerColor(numberMonth);
        numberMonth.setNumberPickerDividerHight(numberMonth);
        numberMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mMonthIndex = newVal;
                setNumberChangeValue();

            }
        });

        //日
        String[] dates = mDateList.toArray(new String[mDateList.size()]);
        numberDate.setDisplayedValues(dates);
        numberDate.setMinValue(0);
        numberDate.setMaxValue(30);
        numberDate.setValue(mDateIndex);
        numberDate.setNumberPickerDividerColor(numberDate);
        numberDate.setNumberPickerDividerHight(numberDate);
        numberDate.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mDateIndex = newVal;
                setNumberChangeValue();
            }
        });
    }

    /**
     * Builds the date text from the integer lists at the current positions and stores the
     * positions in the start or end slot of the bean, updating the matching text view.
     */
    private void setNumberChangeValue() {
        String timeStr = "";
        if (isAddContractSeverTimeEnd)
        {
            timeStr = mIntYearList.get(mYearIndex)
                    + "-"
                    + Constant.SJDY[mIntMonthList.get(mMonthIndex)-1];
        }else
        {
            timeStr = mIntYearList.get(mYearIndex)
            + "-"
            + Constant.SJDY[mIntMonthList.get(mMonthIndex)-1] + "-"
            + Constant.SJDY_DAY[mIntDateList.get(mDateIndex)-1];
        }

        // While the start-or-end flag is false the start slot receives the picks; the end slot
        // changes only after the end text has been tapped.
        if(!mNumberPickerBean.isStartOrEnd()){
            mNumberPickerBean.setYearIndex(mYearIndex);
            mNumberPickerBean.setMonthIndex(mMonthIndex);
            mNumberPickerBean.setDayIndex(mDateIndex);

            mtvStartTime.setText(timeStr);
        }else{
            mNumberPickerBean.setEndYearIndex(mYearIndex);
            mNumberPickerBean.setEndMonthIndex(mMonthIndex);
            mNumberPickerBean.setEndDayIndex(mDateIndex);

            mtvEndTime.setText(timeStr);
        }

    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

    }

    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {

    }

    @Override
    public String format(int value) {
        // Values under 10 get a leading zero: 7 gives "07", 12 stays "12".
        String tmpStr = String.valueOf(value);
        if (value < 10) {
            tmpStr = "0" + tmpStr;
        }
        return tmpStr;
    }

    /*************************
     * Getter 获取选择的年月日的值
     **************************/

    public Integer getYear() {
        // In day mode (chose-type true, the default set in onCreate), the start slot saved in the
        // bean is read; in month mode the live wheel position is read. 1970 is returned while the
        // lists are absent or empty.
        if(mNumberPickerBean.isChoseType()){
            if (mIntYearList != null && mIntYearList.size() > 0) {
                return mIntYearList.get(mNumberPickerBean.getYearIndex());
            }
        }else {
            if (mIntYearList != null && mIntYearList.size() > 0) {
                return mIntYearList.get(mYearIndex);
            }
        }

        return 1970;
    }


    public Integer getMonth() {
        if(mNumberPickerBean.isChoseType()){
            if (mIntMonthList != null && mIntMonthList.size() > 0) {
                return mIntMonthList.get(mNumberPickerBean.getMonthIndex());
            }
        }else {
            if (mIntMonthList != null && mIntMonthList.size() > 0) {
                return mIntMonthList.get(mMonthIndex);
            }
        }
        return 1;
    }

    public Integer getDate() {
        if(mNumberPickerBean.isChoseType()){
            if (mIntDateList != null && mIntDateList.size() > 0) {
                return mIntDateList.get(mNumberPickerBean.getDayIndex());
            }
        }else {
            if (mIntDateList != null && mIntDateList.size() > 0) {
                return mIntDateList.get(mDateIndex);
            }
        }
        return 1;
    }

    public Integer getEndYear() {
        if (mIntYearList != null && mIntYearList.size() > 0) {
            // The end getters read the end slot, which holds the last end pick or the values
            // seeded on the first end tap.
            return mIntYearList.get(mNumberPickerBean.getEndYearIndex());
        }
        return 1970;
    }


    public Integer getEndMonth() {
        if (mIntMonthList != null && mIntMonthList.size() > 0) {
            return mIntMonthList.get(mNumberPickerBean.getEndMonthIndex());
        }
        return 1;
    }

    public Integer getEndDate() {
        if (mIntDateList != null && mIntDateList.size() > 0) {
            return mIntDateList.get(mNumberPickerBean.getEndDayIndex());
        }
        return 1;
    }

    public NumberPickerBean getNumberPickerBean() {
        // The caller gets the live instance. Passing it back to the six-argument constructor keeps
        // its end slot and flags, while onCreate resets the start slot from the given year, month
        // and day.
        return mNumberPickerBean;
    }


    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
    }
}
