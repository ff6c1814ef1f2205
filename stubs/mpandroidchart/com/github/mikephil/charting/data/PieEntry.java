// Stand-in for MPAndroidChart v3.0.x (com.github.mikephil.charting). Written for this project; not the maker's code.
package com.github.mikephil.charting.data;

/**
 * 饼图的一块。只有 float 构造：int、Integer 参数都经拆箱/拓宽调用它，不要再加别的重载。
 */
public class PieEntry extends Entry {

    public PieEntry(float value) {
        super(0f, value);
    }

    public float getValue() {
        return getY();
    }
}
