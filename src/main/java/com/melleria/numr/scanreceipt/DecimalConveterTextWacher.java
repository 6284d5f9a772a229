/*
 * Reformats a numeric EditText as the user types, treating the digits as a number with two implied
 * decimal places, so typing 1, 2, 3 shows 0.01, 0.12, 1.23. For fields tagged orctotal or orctax,
 * onTextChanged also copies the formatted value into ScanAndUpload's static fields.
 */
package com.melleria.numr.scanreceipt;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class DecimalConveterTextWacher implements TextWatcher {
    Context context;
    private EditText mEditText;

    public DecimalConveterTextWacher(EditText e) {
        mEditText = e;
        this.context = context;
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // The listener is detached while the text is rewritten, so each setText below does not
        // re-enter onTextChanged; it is attached again at the end.
        mEditText.removeTextChangedListener(this);
        mEditText.setText(String.valueOf(s));


        // For the total and tax fields, any delete key press clears the whole field instead of
        // removing one digit.
        if (mEditText.getTag().equals("ExpenseEdittotal") || mEditText.getTag().equals("ExpenseEdittax")) {
            mEditText.setOnKeyListener(new View.OnKeyListener() {

                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (v.getTag().equals("ExpenseEdittotal") && keyCode == KeyEvent.KEYCODE_DEL) {
                        mEditText.setText("");
                    }
                    if (v.getTag().equals("ExpenseEdittax") && keyCode == KeyEvent.KEYCODE_DEL) {
                        mEditText.setText("");
                    }
                    return false;
                }
            });
        }


        String newS = "";

        if (String.valueOf(s).contains(".")) {

            try {


                // Drops leading zeros, then removes the dot to get plain digits: 0.053 becomes
                // .053 and then 053, which the length above 2 branch turns into 0.53.
                newS = String.valueOf(s).replaceAll("^0+(?=.)",
                        "");

                newS = newS.replace(".", "");


            } catch (Exception e) {

                newS = String.valueOf(s);
            }

        } else {

            if ((String.valueOf(s) != null)
                    && (!String.valueOf(s).equalsIgnoreCase(""))
                    && (!String.valueOf(s).isEmpty())) {
                try {
                    // Parsing strips leading zeros, so 007 becomes 7 and then 0.07; a value beyond
                    // the int range fails to parse and keeps its raw digits.
                    Integer kk = Integer.valueOf(Integer
                            .parseInt(String.valueOf(s)));
                    newS = String.valueOf(kk);


                } catch (NumberFormatException e) {
                    newS = String.valueOf(s);
                }
            }
        }

        if (newS != null) {
            // Deleting from 0.01 leaves 0.0, which reduces to 0 and clears the field instead of
            // showing 0.00.
            if (newS.length() == 1) {

                if (newS.equals("0")
                        || ("0.00").equals(mEditText.getText().toString())) {
                    mEditText.setText("");

                } else {
                    newS = "0.0" + newS;
                    mEditText.setText(newS);
                }
            } else if (newS.length() == 2) {
                newS = "0." + newS;
                mEditText.setText(newS);
            } else if (newS.length() > 2) {
                if (("0.00").equals(mEditText.getText().toString())) {
                    mEditText.setText("");
                } else {
                    StringBuilder sb = new StringBuilder(newS);
                    sb.insert(newS.length() - 2, '.');
                    mEditText.setText(sb.toString());

                }
            } else if (mEditText.getText().length() == 1
                    && String.valueOf(s).contains(".")) {
                // Reached when only a dot was typed: it reduces to no digits, so the lone dot is
                // cleared.
                mEditText.setText("");
            }

            if (String.valueOf(mEditText.getTag())
                    .equalsIgnoreCase("orctotal")) {
                ScanAndUpload.ocredTotal = mEditText.getText().toString();
            } else if (String.valueOf(mEditText.getTag()).equalsIgnoreCase(
                    "orctax")) {
                ScanAndUpload.ocredTax = mEditText.getText().toString();
            }

        }

        mEditText.addTextChangedListener(this);
        // Keeps the cursor at the end, because each setText above resets it.
        mEditText.setSelection(mEditText.getText().length());
    }

    public void afterTextChanged(Editable s) {

    }
}
