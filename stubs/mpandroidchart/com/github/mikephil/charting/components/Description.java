// Stand-in for MPAndroidChart v3.0.x (com.github.mikephil.charting). Written for this project; not the maker's code.
package com.github.mikephil.charting.components;

/**
 * 图表右下角的描述文字
 */
public class Description extends ComponentBase {
}
