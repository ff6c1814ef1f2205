/*
 * Shows a bottom-anchored dialog with five wheel pickers (year, month, day, hour, minute) for
 * choosing a date and time. The constructors only store the starting values. onCreate inflates the
 * layout, has initNumberPicker build parallel label and integer lists and place each wheel at its
 * starting index, then stretches the window across the screen. Each wheel's own listener records
 * its new index and calls setNumberChangeValue, which copies all five indices into the
 * NumberPickerBean. The getters read those indices back through the integer lists, so they return
 * fixed fallbacks until onCreate has run.
 */
package com.brivibex.caiyunguanjia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.CustomNumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * The NumberPicker callback methods implemented here have empty bodies; each wheel gets its own
 * anonymous listener in initNumberPicker instead.
 */
public class DateTimeDialog extends Dialog implements NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener, NumberPicker.Formatter{
    private Context mContext;

    private CustomNumberPicker numberYear;//年
    private CustomNumberPicker numberMonth;//月
    private CustomNumberPicker numberDate;//日
    private CustomNumberPicker numberHour;//时
    private CustomNumberPicker numberMinute;//分

    private TextView mtvStartTime;
    private RelativeLayout mrlTimeShow;


    /**
     * Each plain field holds the requested value and its Index twin holds that value's position in
     * the matching list. A value missing from its list leaves the index at 0, so the wheel shows
     * the first entry (1970, month 1, day 1, hour 0 or minute 0).
     */
    private int mYear = 0;
    private int mYearIndex = 0;

    private int mMonth = 0;
    private int mMonthIndex = 0;

    private int mDate = 0;
    private int mDateIndex = 0;

    private int mHour = 0;
    private int mHourIndex = 0;

    private int mMinute = 0;
    private int mMinuteIndex = 0;

    /**
     * The string list supplies a wheel's labels and the Integer list its values; both are filled
     * in the same loop, so one index addresses both.
     */
    private ArrayList<String> mYearList;
    private ArrayList<Integer> mIntYearList;
    private ArrayList<Integer> mIntMonthList;
    private ArrayList<String> mMonthList;
    private ArrayList<String> mDateList;
    private ArrayList<Integer> mIntDateList;
    private ArrayList<Integer> mIntHourList;
    private ArrayList<String> mHourList;
    private ArrayList<Integer> mIntMinuteList;
    private ArrayList<String> mMinuteList;

    /**
     * Created in every constructor, so the getters can read it before onCreate without a null
     * check.
     */
    private NumberPickerBean mNumberPickerBean = null;

    /**
     * With no preset, every requested value stays 0: hour and minute match index 0, while year,
     * month and day have no 0 entry and fall back to index 0 as well.
     */
    public DateTimeDialog(Context context) {
        super(context);
        mContext = context;
        mNumberPickerBean = new NumberPickerBean();
    }

    /**
     * Hour and minute keep their default 0, so those wheels open at 0.
     */
    public DateTimeDialog(Context context, int themeResId, int setYear, int setMonth, int setDate) {
        super(context, themeResId);
        mContext = context;
        mYear = setYear;
        mMonth = setMonth;
        mDate = setDate;
        mNumberPickerBean = new NumberPickerBean();

    }

    public DateTimeDialog(Context context, int themeResId, int setYear, int setMonth, int setDate,int setHour,int setMin) {
        super(context, themeResId);
        mContext = context;
        mYear = setYear;
        mMonth = setMonth;
        mDate = setDate;
        mHour = setHour;
        mMinute = setMin;
        Log.e("GifHeaderParser",setYear + "-" + setMonth + "-" + setDate +" "+  setHour + ":" + setMin);
        mNumberPickerBean = new NumberPickerBean();

    }


    /**
     * isChoseType picks whether the year index comes from the bean or from the dialog's own field.
     * Before onCreate the list is null and 1970 is returned.
     */
    public Integer getYear() {
        if (mNumberPickerBean.isChoseType()) {
            if (mIntYearList != null && mIntYearList.size() > 0) {
                return mIntYearList.get(mNumberPickerBean.getYearIndex());
            }
        } else {
            if (mIntYearList != null && mIntYearList.size() > 0) {
                return mIntYearList.get(mYearIndex);
            }
        }
        return 1970;
    }

    /**
     * Month, day, hour and minute always read the bean's index; each returns 1 when the lists have
     * not been built yet.
     */
    public Integer getMonth() {
        if (mIntMonthList != null && mIntMonthList.size() > 0) {
            return mIntMonthList.get(mNumberPickerBean.getMonthIndex());
        }
        return 1;
    }

    public Integer getDate() {
        if (mIntDateList != null && mIntDateList.size() > 0) {
            return mIntDateList.get(mNumberPickerBean.getDayIndex());
        }
        return 1;
    }

    public Integer getHour() {
        if (mIntHourList != null && mIntHourList.size() > 0) {
            return mIntHourList.get(mNumberPickerBean.getHourIndex());
        }
        return 1;
    }

    public Integer getMin() {
        if (mIntMinuteList != null && mIntMinuteList.size() > 0) {
            return mIntMinuteList.get(mNumberPickerBean.getMinIndex());
        }
        return 1;
    }

    public NumberPickerBean getNumberPickerBean() {
        return mNumberPickerBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_time_date);

        // Created here because initNumberPicker only appends to these lists and never clears them.
        mIntYearList = new ArrayList<>();
        mIntMonthList = new ArrayList<>();
        mIntDateList = new ArrayList<>();
        mIntHourList = new ArrayList<>();
        mIntMinuteList = new ArrayList<>();

        RelativeLayout mrlTitle  = (RelativeLayout) findViewById(R.id.dialog_xftj_date_rl_title);
        // The title row of the shared layout is hidden for this dialog.
        mrlTitle.setVisibility(View.GONE);

        numberYear = (CustomNumberPicker) findViewById(R.id.xftj_number_year);
        numberMonth = (CustomNumberPicker) findViewById(R.id.xftj_number_month);
        numberDate = (CustomNumberPicker) findViewById(R.id.xftj_number_date);
        numberHour = (CustomNumberPicker) findViewById(R.id.xftj_number_hour);
        numberMinute = (CustomNumberPicker) findViewById(R.id.xftj_number_min);
        mrlTimeShow = (RelativeLayout) findViewById(R.id.dialog_xftj_date_rl_time);

        initNumberPicker();

        // Widening the window to the full display width and setting bottom gravity makes the
        // dialog a full-width sheet at the bottom of the screen; a touch outside it cancels the
        // dialog.
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);

    }


    private void initNumberPicker() {

        mYearList = new ArrayList<>();
        // The inclusive range gives index = year − 1970: a requested year of 1975 lands at index
        // 5, and the last entry is Util.getYear() + 10.
        for (int i = 1970; i <= (Util.getYear() + 10); i++) {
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
        // The day list is always 1 to 31 and does not follow the chosen month or year.
        for (int i = 1; i <= 31; i++)
        {
            mIntDateList.add(i);
            mDateList.add(i + "日");
            if (i == mDate) {
                mDateIndex = mDateList.size() - 1;

            }
        }

        mHourList = new ArrayList<>();
        for (int i = 0; i <= 23; i++) {
            mIntHourList.add(i);
            mHourList.add(i + "时");
            if (i == mHour) {
                mHourIndex = mHourList.size() - 1;
                Log.e("lala小时====" + mHour,mHourIndex + "");
            }
        }

        mMinuteList = new ArrayList<>();
        for (int i = 0; i <= 59; i++) {
            mIntMinuteList.add(i);
            mMinuteList.add(i + "分");
            if (i == mMinute) {
                mMinuteIndex = mMinuteList.size() - 1;
                Log.e("lala分钟====" + mMinute,mMinuteIndex + "");
            }
        }


        // Seeding the bean means the getters return the preset values even when the user never
        // moves a wheel.
        mNumberPickerBean.setYearIndex(mYearIndex);
        mNumberPickerBean.setMonthIndex(mMonthIndex);
        mNumberPickerBean.setDayIndex(mDateIndex);
        mNumberPickerBean.setHourIndex(mHourIndex);
        mNumberPickerBean.setMinIndex(mMinuteIndex);

        // The picker's value is the list index. Min 0 and max size−1 make the range match the
        // label count, as setDisplayedValues needs. The other wheels hard-code the same bounds: 11
        // for 12 months, 30 for 31 days, 23 and 59 for hours and minutes.
        String[] nums = mYearList.toArray(new String[mYearList.size()]);
        numberYear.setDisplayedValues(nums);
        numberYear.setMinValue(0);
        numberYear.setMaxValue(mYearList.size() - 1);
        numberYear.setValue(mYearIndex);
        numberYear.setNumberPickerDividerColor(numberYear);
        numberYear.setNumberPickerDividerHight(numberYear);
        // Each wheel listener stores only its own index and then resyncs the bean with all five
        // indices.
        numberYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                mYearIndex = newVal;
                setNumberChangeValue();
            }
        });

        String[] month = mMonthList.toArray(new String[mMonthList.size()]);
        numberMonth.setDisplayedValues(month);
        numberMonth.setMinValue(0);
        numberMonth.setMaxValue(11);
        numberMonth.setValue(mMonthIndex);
        numberMonth.setNumberPickerDividerColor(numberMonth);
        numberMonth.setNumberPickerDividerHight(numberMonth);
        numberMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                mMonthIndex = newVal;
                setNumberChangeValue();
            }
        });

        String[] date = mDateList.toArray(new String[mDateList.size()]);
        numberDate.setDisplayedValues(date);
        numberDate.setMinValue(0);
        numberDate.setMaxValue(30);
        numberDate.setValue(mDateIndex);
        numberDate.setNumberPickerDividerColor(numberDate);
        numberDate.setNumberPickerDividerHight(numberDate);
        numberDate.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                mDateIndex = newVal;
                setNumberChangeValue();
            }
        });


        String[] hour = mHourList.toArray(new String[mHourList.size()]);
        numberHour.setDisplayedValues(hour);
        numberHour.setMinValue(0);
        numberHour.setMaxValue(23);
        numberHour.setValue(mHourIndex);
        numberHour.setNumberPickerDividerColor(numberHour);
        numberHour.setNumberPickerDividerHight(numberHour);
        numberHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                mHourIndex = newVal;
                setNumberChangeValue();
            }
        });


        String[] min = mMinuteList.toArray(new String[mMinuteList.size()]);
        numberMinute.setDisplayedValues(min);
        numberMinute.setMinValue(0);
        numberMinute.setMaxValue(59);
        numberMinute.setValue(mMinuteIndex);
        numberMinute.setNumberPickerDividerColor(numberMinute);
        numberMinute.setNumberPickerDividerHight(numberMinute);
        numberMinute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                mMinuteIndex = newVal;
                setNumberChangeValue();
            }
        });


    }



    /**
     * The month and day values are shifted down by one to index Constant.SJDY and SJDY_DAY (month
     * 3 reads SJDY[2]), while hour and minute index their arrays directly. Those arrays therefore
     * need at least 12, 31, 24 and 60 entries, or the lookup throws before the bean is updated.
     */
    private void setNumberChangeValue() {
        String mStrTime = mIntYearList.get(mYearIndex) + "-" + Constant.SJDY[mIntMonthList.get(mMonthIndex) -1] +
                "-" + Constant.SJDY_DAY[mIntDateList.get(mDateIndex) -1] + " " + Constant.SJDY_Hour[mIntHourList.get(mHourIndex)] +
                        ":" + Constant.SJDY_Min[mIntMinuteList.get(mMinuteIndex)];

        // All five indices are copied every time, so the bean always holds a consistent set taken
        // from the current fields.
        mNumberPickerBean.setYearIndex(mYearIndex);
        mNumberPickerBean.setMonthIndex(mMonthIndex);
        mNumberPickerBean.setDayIndex(mDateIndex);
        mNumberPickerBean.setHourIndex(mHourIndex);
        mNumberPickerBean.setMinIndex(mMinuteIndex);
    }

    /**
     * Empty override; this dialog adds no keyboard shortcuts.
     */
    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {

    }

    /**
     * Not registered on any wheel here; value changes are handled by the per-wheel anonymous
     * listeners.
     */
    @Override
    public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {

    }

    /**
     * Empty; scroll state is not tracked.
     */
    @Override
    public void onScrollStateChange(NumberPicker numberPicker, int scrollState) {

    }

    /**
     * 格式化样式
     */
    @Override
    public String format(int value) {
        // Pads values below ten with a leading zero: 5 becomes "05" and 12 stays "12". A negative
        // input also passes the check, so −3 becomes "0-3".
        String tmpStr = String.valueOf(value);
        if (value < 10) {
            tmpStr = "0" + tmpStr;
        }
        return tmpStr;
    }
}
