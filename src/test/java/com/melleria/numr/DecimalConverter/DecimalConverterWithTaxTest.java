/*
 * Checks, under Robolectric, what DecimalConverterWithTax does to a total field it watches, with a
 * sales tax of 10 stored in the "Settings" preferences.
 */
package com.melleria.numr.DecimalConverter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DecimalConverterWithTaxTest {

    @Test
    public void typedDigitsBecomeAnAmountAndFillTheTax() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
                .putString("sales_tax", "10").commit();
        EditText total = new EditText(activity);
        total.setTag("ExpenseEdittotal");
        EditText tax = new EditText(activity);
        total.addTextChangedListener(new DecimalConverterWithTax(total, tax, activity, new LinearLayout(activity)));

        // The typed digits count as cents: 11000 shows as 110.00. The expected tax, 10.00, is what
        // 10 percent adds to 100.00 to reach 110.00.
        total.setText("11000");
        assertEquals("110.00", total.getText().toString());
        assertEquals("10.00", tax.getText().toString());

        // The minus sign is kept while the digit is still read as cents.
        total.setText("-5");
        assertEquals("-0.05", total.getText().toString());
    }
}
