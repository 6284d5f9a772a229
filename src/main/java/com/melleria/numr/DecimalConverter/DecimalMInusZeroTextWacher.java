/*
 * Applies the same as-you-type cents formatting as the tax-aware watcher, without any tax work:
 * each change is reduced to its digits, the last two become decimals, and a minus sign anywhere in
 * the text makes the result negative. onTextChanged detaches the watcher before its own setText
 * calls and reattaches it at the end. Fields tagged for expense total or tax also get a key
 * listener that clears them on delete.
 */
package com.melleria.numr.DecimalConverter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class DecimalMInusZeroTextWacher implements TextWatcher {

    private EditText mEditText;
    /**
     * Recomputed at each change from whether the raw text contained "-".
     */
    Boolean numberSigned = false;
    Context context;

    public DecimalMInusZeroTextWacher(EditText editText) {
        mEditText = editText;
        this.context = context;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Without this, each setText below would call onTextChanged again while it is still
        // running.
        mEditText.removeTextChangedListener(this);
        // Later checks of getText() see this raw text, not the formatted result.
        mEditText.setText(String.valueOf(s));

        String inputString = "";

        // Both tags compared here must be set on the field, as getTag() is dereferenced on every
        // change.
        if(mEditText.getTag().equals("ExpenseEdittotal") || mEditText.getTag().equals("ExpenseEdittax"))
        {
            mEditText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    // On delete, the whole tagged field is emptied; the resulting change runs this
                    // watcher with empty text, which leaves it empty.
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
        if (String.valueOf(s).contains("-")){
            s = String.valueOf(s).replace("-", "");
            numberSigned = true;
        }

        if (String.valueOf(s).contains(".")) {
            try {
                // Zeros are dropped only when another character follows, so "0.0" becomes ".0" and
                // then "0" rather than an empty string.
                inputString = String.valueOf(s).replaceAll("^0+(?=.)", "").replace(".", "");
            } catch (Exception e) {
                inputString = String.valueOf(s);
            }
        } else {
            if (String.valueOf(s) != null && !String.valueOf(s).equalsIgnoreCase("") && !String.valueOf(s).isEmpty()) {
                try {
                    // Integer parsing strips leading zeros from a first entry; a value longer than
                    // an int allows keeps its raw text.
                    inputString = String.valueOf(Integer.valueOf(Integer.parseInt(String.valueOf(s))));
                }catch (NumberFormatException e){
                    inputString =  String.valueOf(s) ;
                }
            }
        }

            // Example: typing 4 after "-1.23" gives "-1.234", digits "1234", and the text
            // "-12.34".
            if (numberSigned) {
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
                        // Reached with no digits; a lone "-" survives so the user can keep typing.
                        if (mEditText.getText().length() == 1 && String.valueOf(s).contains(".")) {
                            mEditText.setText("");
                        }
                    }
            }else {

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
                } else if (inputString.length() > 2) {
                    if ("0.00".equals(mEditText.getText().toString())) {
                        if (before > count || count == 0) {
                            mEditText.setText("");
                        } else if (count > before) {
                            mEditText.setText("0.00");
                        }
                    } else {
                        StringBuilder b = new StringBuilder(inputString);
                        // The dot goes before the last two digits: "152" becomes "1.52".
                        b.insert(inputString.length() - 2, '.');
                        mEditText.setText(b.toString());
                    }
                } else {
                    if (mEditText.getText().length() == 1 && String.valueOf(s).contains(".")) {
                        mEditText.setText("");
                    }
                }
            }

        mEditText.addTextChangedListener(this);
        // The cursor is forced to the end so digits keep entering from the right.
        mEditText.setSelection(mEditText.getText().length());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
