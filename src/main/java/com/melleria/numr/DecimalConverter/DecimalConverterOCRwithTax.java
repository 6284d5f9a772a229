/*
 * Reformats an amount EditText on every edit so the typed digits read as cents: the last two
 * digits are placed behind a decimal point and any minus sign becomes a leading prefix. It may
 * then fill a tax EditText from a stored sales-tax rate. onTextChanged detaches this watcher,
 * rewrites the text and reattaches it at the end, so its own setText calls do not recurse into it.
 * The tax step runs only when ScanAndUpload.ocredTax holds a zero value and CropImage.isPaidUser
 * is true. It reads "sales_tax" from the "Settings" preferences and briefly flashes the given
 * layout's background green.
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

import com.melleria.numr.scanreceipt.CropImage;
import com.melleria.numr.scanreceipt.R;
import com.melleria.numr.scanreceipt.ScanAndUpload;

import java.util.Locale;

public class DecimalConverterOCRwithTax implements TextWatcher {

    /**
     * Reset on each change; it becomes true when the new text holds any minus sign.
     */
    Boolean numberSigned = false;

    Context context;
    private EditText mEditText;
    /**
     * Receives the computed tax; layout is the view whose background is animated.
     */
    private EditText tax;
    LinearLayout layout;

    public DecimalConverterOCRwithTax(EditText editText,EditText tax,Context context,
                            LinearLayout layout) {
        mEditText = editText;
        this.tax = tax;
        this.context = context;
        this.layout = layout;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Removed first because every setText below would otherwise call onTextChanged again on
        // this same watcher.
        mEditText.removeTextChangedListener(this);

        // Mirrors the raw new text. The branches below overwrite it, but when digits ends up empty
        // and no branch matches, this raw text is what remains.
        mEditText.setText(String.valueOf(s));

        String digits = "";
        // The field must carry a tag; a null tag throws NullPointerException here.
        if (mEditText.getTag().equals("ExpenseEdittotal") ||
                mEditText.getTag().equals("ExpenseEdittax")) {
            // A new key listener replaces the previous one on each change. Pressing delete clears
            // the whole field, and returning false lets the key be handled normally as well.
            mEditText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (v.getTag().equals("ExpenseEdittotal")) {
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            mEditText.setText("");
                        }
                    }
                    if (v.getTag().equals("ExpenseEdittax")) {
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            mEditText.setText("");
                        }
                    }
                    return false;
                }
            });
        }

        numberSigned = false;
        // Every minus sign, wherever it sits, is stripped and remembered, so the sign is rebuilt
        // only as a prefix.
        if (String.valueOf(s).contains("-")) {
            s = String.valueOf(s).replace("-", "");
            numberSigned = true;
        }

        if (String.valueOf(s).contains(".")) {
            try {
                String str = String.valueOf(s);
                // The lookahead keeps at least one character after the zeros, so "0.056" becomes
                // ".056" and then "056" once the dot is removed.
                String replaced = str.replaceAll("^0+(?=.)","");
                String str3 = replaced.replace(".", "");
                digits = str3;
            } catch (Exception e) {
                digits = String.valueOf(s);
            }

        } else if (String.valueOf(s) == null || String.valueOf(s).equalsIgnoreCase("") ||
                String.valueOf(s).isEmpty()) {

            digits = "";
        } else {
            try {
                // Without a dot, parsing drops leading zeros, so "007" gives "7". Text that is not
                // an int, or is out of int range, is kept as typed.
                digits = String.valueOf(Integer.valueOf(Integer.parseInt(String.valueOf(s))));
            } catch (NumberFormatException e) {
                digits = String.valueOf(s);
            }
        }

        if (numberSigned) {

            if (String.valueOf(digits).length() == 1) {
                if (String.valueOf(digits).equals("0") ||
                        "0.00".equals(mEditText.getText().toString())) {
                    // A single "0" digit comes from deleting a character, for example "-0.01" to
                    // "-0.0", and the field is cleared. Typing a lone "0" has count greater than
                    // before and gives "-0.00".
                    if (before > count || count == 0) {
                        mEditText.setText("");
                    } else if (count > before) {
                        mEditText.setText("-0.00");
                    }
                } else {
                    mEditText.setText("-0.0" + String.valueOf(digits));
                }
            } else if (String.valueOf(digits).length() == 2) {
                mEditText.setText("-0." + String.valueOf(digits));
            } else if (String.valueOf(digits).length() > 2) {
                if ("0.00".equals(mEditText.getText().toString())) {
                    if (before > count || count == 0) {
                        mEditText.setText("");
                    } else if (count > before) {
                        mEditText.setText("-0.00");
                    }
                } else {
                    StringBuilder sb = new StringBuilder(String.valueOf(digits));
                    // The dot goes before the last two digits, so "056" becomes "0.56" and "1234"
                    // becomes "12.34".
                    sb.insert(String.valueOf(digits).length() - 2, '.');
                    mEditText.setText("-"+sb.toString());
                }
            } else if (mEditText.getText().length() == 1 && String.valueOf(s).contains(".")) {
                mEditText.setText("");
            }
        } else {
            if (String.valueOf(digits).length() == 1) {
                if (String.valueOf(digits).equals("0") ||
                        "0.00".equals(mEditText.getText().toString())) {
                    if (before > count || count == 0) {
                        mEditText.setText("");
                    } else if (count > before) {
                        mEditText.setText("0.00");
                    }
                } else {
                    // Typing "5" into an empty field gives "0.05". Deleting from "0.56" leaves
                    // "0.5", whose digits are "5", so the result is again "0.05".
                    mEditText.setText("0.0" + String.valueOf(digits));
                }
            } else if (String.valueOf(digits).length() == 2) {
                mEditText.setText("0." + String.valueOf(digits));
            } else if (String.valueOf(digits).length() > 2) {
                if ("0.00".equals(mEditText.getText().toString())) {
                    if (before > count || count == 0) {
                        mEditText.setText("");
                    } else if (count > before) {
                        mEditText.setText("0.00");
                    }
                } else {
                    StringBuilder sb = new StringBuilder(String.valueOf(digits));
                    sb.insert(String.valueOf(digits).length() - 2, '.');
                    mEditText.setText(sb.toString());
                }
            } else if (mEditText.getText().length() == 1 && String.valueOf(s).contains(".")) {
                mEditText.setText("");
            }
        }

        //tax auto script
        SharedPreferences sp=context.getSharedPreferences("Settings", context.MODE_PRIVATE);
        if (ScanAndUpload.ocredTax != null && !ScanAndUpload.ocredTax.trim().equals("") &&
                CropImage.isPaidUser) {
            // Tax is estimated only when the scanned tax reads as zero, here "0", "0.0" or "0.00".
            if (ScanAndUpload.ocredTax.equals("0") || ScanAndUpload.ocredTax.equals("0.0") ||
                    ScanAndUpload.ocredTax.equals("0.00")) {
                try {
                    // The stored rate is a percentage. A missing key defaults to "0.0", which
                    // skips the estimate.
                    double tax1 = Double.parseDouble(sp.getString("sales_tax","0.0"));
                    if (!(tax1 == 0.00) && !(tax1 == 0.0)) {
                        // An empty or "0.00" amount clears the tax field instead.
                        if (!mEditText.getText().toString().equals("") &&
                                !mEditText.getText().toString().equals("0.00")) {
                            try {
                                Double amount = Double.parseDouble(mEditText.getText().toString());
                                double amt = Double.parseDouble(String.valueOf(amount));
                                double taxv = tax1 / 100.0f;

                                // The amount is treated as tax-inclusive. With 10.80 and a rate of
                                // 8: 10.80 / 1.08 = 10.00, times 0.08 = 0.80, rounded to cents and
                                // formatted as "0.80".
                                double taxAmt = (Math.round((amt / (1 + taxv)) * taxv * 100.0) / 100.0);
                                String t = String.format(Locale.US, "%.2f", taxAmt);

                                tax.setText(t);

                                // ArgbEvaluator blends the two colours channel by channel. A 500
                                // ms run with one reversed repeat fades to green and back in about
                                // one second.
                                ValueAnimator colorAnim = ObjectAnimator.ofInt(layout, "backgroundColor",
                                        context.getResources().getColor(R.color.cropbackground), context.getResources().getColor(R.color.green_light));
                                colorAnim.setDuration(500);
                                colorAnim.setEvaluator(new ArgbEvaluator());
                                colorAnim.setRepeatCount(1);
                                colorAnim.setRepeatMode(ValueAnimator.REVERSE);
                                colorAnim.start();
                            } catch (Exception e) {
                                // A parse failure lands here before the tax field is set.
                                e.printStackTrace();
                            }

                        } else {
                            tax.setText("");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Reattached only after the last setText so later edits are seen. The cursor moves to the
        // end so the next digit appends.
        mEditText.addTextChangedListener(this);
        mEditText.setSelection(mEditText.getText().length());
    }

    /**
     * Only onTextChanged does any work; this callback and afterTextChanged are empty.
     */
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void afterTextChanged(Editable s) {
    }
}
