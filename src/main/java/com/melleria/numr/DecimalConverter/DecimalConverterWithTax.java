/*
 * Reformats a money field as the user types, so digits fill in from the right as cents and a minus
 * sign makes the value negative, and writes the tax contained in that amount into a second field.
 * onTextChanged detaches the watcher, reduces the text to a bare digit string and rebuilds it with
 * two decimals. It then reads the sales_tax percentage from the "Settings" preferences, sets the
 * tax field and flashes a layout's background. Finally it reattaches the watcher and puts the
 * cursor at the end.
 */
package com.melleria.numr.DecimalConverter;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.melleria.numr.scanreceipt.R;

import java.util.Locale;

public class DecimalConverterWithTax implements TextWatcher {

    /**
     * mEditText is the amount being reformatted; tax is only ever written to, with the rounded tax
     * share or an empty string.
     */
    private EditText mEditText,tax;
    /**
     * Recomputed on every change; true when the raw text held a minus sign, so the rebuilt value
     * gets a "-" prefix.
     */
    Boolean numberSigned = false;
    Context context;
    /**
     * The view whose background color is animated after each successful tax update.
     */
    LinearLayout layout;

    public DecimalConverterWithTax(EditText editText,EditText tax,Context context,LinearLayout layout)
    {
        mEditText = editText;
        this.tax = tax;
        this.context = context;
        this.layout = layout;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Removing the watcher keeps the setText calls below from re-entering onTextChanged; every
        // path must reach the addTextChangedListener call at the end.
        mEditText.removeTextChangedListener(this);
        // From here on getText() returns this raw text, which the "0.00" and length checks below
        // compare against.
        mEditText.setText(String.valueOf(s));

        String inputString = "";

        // The field is expected to carry a tag, since it is compared on every change; tagged
        // expense fields get their key listener replaced each time.
        if(mEditText.getTag().equals("ExpenseEdittotal") || mEditText.getTag().equals("ExpenseEdittax"))
        {
            // A delete key press clears the whole field instead of one digit; that setText runs
            // this watcher with empty text, which, when a tax rate is set, also empties the tax
            // field. Returning false lets the key continue its normal handling.
            mEditText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    if(v.getTag().equals("ExpenseEdittotal") && keyCode == KeyEvent.KEYCODE_DEL)
                    {
                        mEditText.setText("");
                    }
                    if(v.getTag().equals("ExpenseEdittax") && keyCode == KeyEvent.KEYCODE_DEL)
                    {
                        mEditText.setText("");
                    }
                    return false;
                }
            });
        }

        numberSigned = false;
        // Every minus sign is removed, not only a leading one, so "5-" is handled like "-5".
        if (String.valueOf(s).contains("-")){
            s = String.valueOf(s).replace("-", "");
            numberSigned = true;
        }

        if (String.valueOf(s).contains(".")) {
            try {
                // Leading zeros that have a following character are stripped, then the dot is
                // removed, keeping the digits in order: "0.015" becomes ".015" and then "015".
                inputString = String.valueOf(s).replaceAll("^0+(?=.)", "").replace(".", "");
            }catch (Exception e){
                inputString =  String.valueOf(s) ;
            }
        } else {
            if ( String.valueOf(s) != null && !String.valueOf(s).equalsIgnoreCase("") && !String.valueOf(s).isEmpty()) {
                try {
                    // With no dot the text is parsed as an int, dropping leading zeros ("007"
                    // gives "7"); text too long for an int, or not numeric, is kept as typed.
                    inputString = String.valueOf(Integer.valueOf(Integer.parseInt(String.valueOf(s))));
                }catch (NumberFormatException e){
                    inputString =  String.valueOf(s) ;
                }
            }
        }

        // Same rules as the unsigned branch below, with "-" in front: "-5" gives digits "5" and
        // the text "-0.05".
        if (numberSigned){

            if (inputString.length() == 1) {
                if (!inputString.equals("0") && !"0.00".equals(mEditText.getText().toString())) {
                    mEditText.setText("-0.0" + inputString);
                } else if (before <= count && count != 0) {
                    if (count > before) {
                        mEditText.setText("-0.00");
                    }
                } else {
                    mEditText.setText("");
                }
            } else if (inputString.length() == 2) {
                mEditText.setText("-0." + inputString);
            } else if (inputString.length() > 2) {
                if ("0.00".equals(mEditText.getText().toString())) {
                    if (before > count || count == 0) {
                        mEditText.setText("");
                    } else if (count > before) {
                        mEditText.setText("-0.00");
                    }
                } else {
                    StringBuilder b = new StringBuilder(inputString);
                    b.insert(inputString.length() - 2, '.');
                    mEditText.setText("-" + b.toString());
                }
            } else {
                // No digits arise from empty text, a lone "-" or a lone "."; the lone "." is
                // cleared, while a lone "-" stays so a number can follow it.
                if (mEditText.getText().length() == 1 &&  String.valueOf(s).contains(".")){
                    mEditText.setText("");
                }
            }
        } else {

            // The last two digits always become the cents. Typing 1, 5, 2, 3 gives "0.01", then
            // "0.015" → "015" → "0.15", then "1.52", then "15.23".
            if (inputString.length() == 1) {
                if (!inputString.equals("0") && !"0.00".equals(mEditText.getText().toString())) {
                    mEditText.setText("0.0" + inputString);
                } else if (before <= count && count != 0) {
                    if (count > before) {
                        mEditText.setText("0.00");
                    }
                } else {
                    mEditText.setText("");
                }
            } else if (inputString.length() == 2) {
                mEditText.setText("0." + inputString);
            } else if (inputString.length() > 2){
                if ("0.00".equals(mEditText.getText().toString())) {
                    if (before > count || count == 0) {
                        mEditText.setText("");
                    } else if (count > before) {
                        mEditText.setText("0.00");
                    }
                } else {
                    StringBuilder b = new StringBuilder(inputString);
                    // Inserting the dot two places from the end turns "1523" into "15.23".
                    b.insert(inputString.length() - 2, '.');
                    mEditText.setText(b.toString());
                }
            } else {
                if (mEditText.getText().length() == 1 &&  String.valueOf(s).contains(".")){
                    mEditText.setText("");
                }
            }
        }

        /*calculate tax*/

        SharedPreferences sharedpreferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // A missing or zero rate leaves the tax field untouched; an unparseable rate ends in the
        // outer catch.
        Double tax_rate=0.0;

        try {
            tax_rate = Double.parseDouble(sharedpreferences.getString("sales_tax", "0.0"));
            if (tax_rate!=0.0) {

                String taxStr = mEditText.getText().toString();
                // An empty amount or "0.00" blanks the tax field instead of showing zero tax.
                if (!taxStr.equals("") && !taxStr.equals("0.00")) {
                    try {
                        double total = Double.parseDouble(taxStr);

                        // The total already includes tax, so the share is total × r / (100 + r):
                        // 110.00 at 10 gives 10.00, and 15.23 at 8 gives 1.1281…, shown as "1.13".
                        // A negative total gives a negative tax.
                        double taxAmt = total / (1 + (tax_rate / 100)) * (tax_rate / 100);

                        // Rounded to cents before formatting. String.format uses Locale.US, so
                        // the separator is always a dot.
                        tax.setText(String.format(Locale.US, "%.2f", Double.valueOf(Math.round(taxAmt * 100.0) / 100.0)));

                        // ArgbEvaluator blends each color channel rather than the raw int; one
                        // reverse repeat of 500 ms takes the background to green_light and back,
                        // about one second in all.
                        ValueAnimator valueAnimator = ObjectAnimator.ofInt(layout, "backgroundColor", context.getResources().getColor(R.color.incbg), context.getResources().getColor(R.color.green_light));
                        valueAnimator.setDuration(500);
                        valueAnimator.setEvaluator(new ArgbEvaluator());
                        valueAnimator.setRepeatCount(1);
                        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
                        valueAnimator.start();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    tax.setText("");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }




        mEditText.addTextChangedListener(this);
        // Keeping the cursor at the end makes the next digit arrive on the right, which the cents
        // shifting depends on.
        mEditText.setSelection(mEditText.getText().length());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }


}
