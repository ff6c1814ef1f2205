/*
 * Opens PayMentActivity with an empty Intent and checks its form. The money field takes decimal
 * numbers, and only the focused field's underline is blue while the others are text_gray_3. The
 * back view finishes the activity. line() reads an underline's background colour, and color()
 * resolves a resource colour so the two can be compared.
 */
package com.brivibex.caiyunguanjia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.widget.EditText;

import com.brivibex.caiyunguanjia.Backend;
import com.brivibex.caiyunguanjia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayMentFormTest {

    /** The online-payment form (launched by the host): the field in use has the blue underline, the others grey; back closes it. */
    @Test
    public void theFieldInUseIsUnderlinedAndBackClosesTheForm() {
        PayMentActivity form = Backend.start(PayMentActivity.class, new Intent());
        EditText money = form.findViewById(R.id.payment_et_pay_money);
        EditText company = form.findViewById(R.id.payment_et_company_name);
        // Number plus decimal flag, so a value such as 1280.50 can be typed.
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, money.getInputType());

        money.requestFocus();
        money.setText("1280.50");
        assertEquals(color(form, R.color.blue), line(form, R.id.payment_img_line_money));
        company.requestFocus();
        company.setText("北京星辰科技有限公司");
        // Moving focus to the company field turns the money underline back to grey.
        assertEquals(color(form, R.color.text_gray_3), line(form, R.id.payment_img_line_money));
        assertEquals(color(form, R.color.blue), line(form, R.id.payment_img_line_company_name));

        form.findViewById(R.id.back).performClick();
        assertTrue(form.isFinishing());
    }

    private static int line(PayMentActivity form, int id) {
        // The cast expects a plain ColorDrawable background; any other drawable would throw
        // ClassCastException.
        return ((ColorDrawable) form.findViewById(id).getBackground()).getColor();
    }

    private static int color(PayMentActivity form, int id) {
        // The untheme'd getColor(int) returns the packed ARGB value that ColorDrawable.getColor
        // reports.
        return form.getResources().getColor(id);
    }
}
