// Stand-in for MPAndroidChart v3.0.x (com.github.mikephil.charting). Written for this project; not the maker's code.
package com.github.mikephil.charting.data;

/**
 * 一个数据点
 */
public class Entry {

    private float x;
    private float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
