/*
 * Recolours and resizes the selection divider lines of a NumberPicker by writing the platform's
 * private fields through reflection, then redraws it. Both methods act on the picker passed in,
 * which need not be this one, while the colour and density come from this view's resources. Any
 * exception is swallowed, and the picker keeps its system look.
 */
package com.brivibex.caiyunguanjia.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.brivibex.caiyunguanjia.R;

import java.lang.reflect.Field;

/**
 * 日期选择用的 NumberPicker：可修改选中项上下分割线的颜色和高度
 */
public class CustomNumberPicker extends NumberPicker {

    public CustomNumberPicker(Context context) {
        super(context);
    }

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置分割线颜色。分割线是 NumberPicker 的私有字段，只能反射修改；改不了就保留系统样式
     */
    public void setNumberPickerDividerColor(NumberPicker numberPicker) {
        try {
            Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
            field.setAccessible(true);
            field.set(numberPicker, new ColorDrawable(getResources().getColor(R.color.yellow)));
            numberPicker.invalidate();
        } catch (Exception e) {
            // 系统版本不同字段可能不存在或不可访问，忽略
        }
    }

    /**
     * 设置分割线高度为 1dp
     */
    public void setNumberPickerDividerHight(NumberPicker numberPicker) {
        try {
            Field field = NumberPicker.class.getDeclaredField("mSelectionDividerHeight");
            field.setAccessible(true);
            // Adding 0.5 before truncating rounds one dp to whole pixels: density 2.75 gives 3px.
            int height = (int) (getResources().getDisplayMetrics().density + 0.5f);
            field.setInt(numberPicker, height);
            numberPicker.invalidate();
        } catch (Exception e) {
            // 同上，忽略
        }
    }
}
