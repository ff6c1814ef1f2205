package com.brivibex.caiyunguanjia.interfaces;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 金额输入框：最多保留 2 位小数；以 "." 开头时补成 "0."
 */
public class MoneyTextWatcher implements TextWatcher {

    private static final int DECIMAL_DIGITS = 2;

    private EditText editText;

    public MoneyTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString();
        int dot = text.indexOf(".");
        // 小数位超过 2 位时截掉多余部分
        if (dot >= 0 && text.length() - 1 - dot > DECIMAL_DIGITS) {
            text = text.substring(0, dot + DECIMAL_DIGITS + 1);
            editText.setText(text);
            editText.setSelection(text.length());
            return;
        }
        // 以小数点开头时前面补 0
        if (text.startsWith(".")) {
            text = "0" + text;
            editText.setText(text);
            editText.setSelection(text.length());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
