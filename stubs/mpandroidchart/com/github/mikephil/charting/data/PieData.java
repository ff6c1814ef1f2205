// Stand-in for MPAndroidChart v3.0.x (com.github.mikephil.charting). Written for this project; not the maker's code.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

/**
 * 饼图数据：一组 PieDataSet。数值的格式、字号、颜色设置到这一组上。
 */
public class PieData {

    private final PieDataSet mDataSet;

    public PieData(PieDataSet dataSet) {
        mDataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return mDataSet;
    }

    public void setValueFormatter(IValueFormatter f) {
        // A null formatter is passed on and stored here, whereas MPAndroidChart's ChartData
        // ignores null.
        mDataSet.setValueFormatter(f);
    }

    public void setValueTextSize(float size) {
        mDataSet.setValueTextSize(size);
    }

    public void setValueTextColor(int color) {
        mDataSet.setValueTextColor(color);
    }

    /**
     * 所有块的数值之和
     */
    public float getYValueSum() {
        float sum = 0f;
        for (PieEntry entry : mDataSet.getValues()) {
            sum += entry.getValue();
        }
        return sum;
    }
}
