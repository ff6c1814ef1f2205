// Stand-in for MPAndroidChart v3.0.x (com.github.mikephil.charting). Written for this project; not the maker's code.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

import java.text.DecimalFormat;

/**
 * 百分比格式，如 33.3 %
 */
public class PercentFormatter implements IValueFormatter {

    private final DecimalFormat mFormat = new DecimalFormat("###,###,##0.0");

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex) {
        return mFormat.format(value) + " %";
    }
}
