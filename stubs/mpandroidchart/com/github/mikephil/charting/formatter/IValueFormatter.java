// Stand-in for MPAndroidChart v3.0.x (com.github.mikephil.charting). Written for this project; not the maker's code.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

/**
 * 把数值格式化为显示文字
 */
public interface IValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex);
}
