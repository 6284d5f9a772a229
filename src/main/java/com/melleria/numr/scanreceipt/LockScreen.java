/*
 * Four-digit passcode keypad whose behaviour depends on the "from" extra. Each key's tag is
 * appended to the current entry, and "delete" removes the last digit. Four dot images mirror how
 * many digits are entered. In "settings" mode the code is entered twice and, if both entries
 * match, saved under "passcode" in the "Settings" preferences. In "mainactivity" mode the entry is
 * checked against the saved value. Success returns result 20 and the back key returns 40.
 */
package com.melleria.numr.scanreceipt;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class LockScreen extends BaseActivity implements View.OnClickListener {
    /**
     * passcode holds the digits being typed; passcode1 keeps the first entry while setting a code.
     */
    String passcode = "", passcode1 = "", passcode2 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_screen);
        // Every key shares one listener and is told apart only by its view tag, which is the text
        // appended to the entry.
        findViewById(R.id.imageView1).setOnClickListener(this);
        findViewById(R.id.imageView2).setOnClickListener(this);
        findViewById(R.id.imageView3).setOnClickListener(this);
        findViewById(R.id.ImageView01).setOnClickListener(this);
        findViewById(R.id.ImageView02).setOnClickListener(this);
        findViewById(R.id.ImageView03).setOnClickListener(this);
        findViewById(R.id.ImageView04).setOnClickListener(this);
        findViewById(R.id.ImageView05).setOnClickListener(this);
        findViewById(R.id.ImageView06).setOnClickListener(this);
        findViewById(R.id.ImageView08).setOnClickListener(this);
        findViewById(R.id.ImageView09).setOnClickListener(this);
        // Requires extras with a "from" string; getExtras() returning null would throw here.
        if (getIntent().getExtras().getString("from").equals("mainactivity")) {
            ((TextView) findViewById(R.id.textView1)).setText(getResources().getString(R.string.passcode_current_enter));
        }
    }

    @Override
    public void onBackPressed() {
        // Result 40 tells the caller the screen was dismissed without a passcode.
        setResult(40);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Deleting from an empty entry leaves it unchanged.
        if (v.getTag().toString().equals("delete")) {
            if (passcode.length() > 0) {
                passcode = passcode.substring(0, passcode.length() - 1);
            }
        } else {
            passcode += v.getTag();
        }
        // All four dots are filled at four digits before the entry is checked; every path that
        // keeps the screen open clears them again. With a "from" value other than the two handled,
        // no branch runs and the entry is kept.
        if (passcode.length() == 4) {
            ((ImageView) findViewById(R.id.imageView4)).setImageResource(R.drawable.loak_dot);
            ((ImageView) findViewById(R.id.imageView5)).setImageResource(R.drawable.loak_dot);
            ((ImageView) findViewById(R.id.imageView6)).setImageResource(R.drawable.loak_dot);
            ((ImageView) findViewById(R.id.imageView7)).setImageResource(R.drawable.loak_dot);
            if (getIntent().getExtras().getString("from").equals("settings")) {
                ((ImageView) findViewById(R.id.imageView7)).setImageResource(R.drawable.loak_dot);
                // An empty passcode1 means this is the first of the two entries.
                if (passcode1.equals("")) {
                    passcode1 = passcode;
                    passcode = "";
                    ((TextView) findViewById(R.id.textView1)).setText(getResources().getString(R.string.passcode_reenter));
                    initialisePasscodeEditView();
                } else {
                    if (passcode1.equals(passcode)) {
                        Toast.makeText(getApplicationContext(), "Passcode set successfully", Toast.LENGTH_LONG).show();
                        SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);
                        SharedPreferences.Editor edit = settings.edit();
                        edit.putString("passcode", passcode);
                        // commit writes the preference synchronously before the screen finishes.
                        edit.commit();
                        setResult(20);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "Passcode mismatch", Toast.LENGTH_LONG).show();
                        // A mismatch discards both entries, so setting starts over from the first
                        // entry.
                        passcode1 = "";
                        passcode = "";
                        ((TextView) findViewById(R.id.textView1)).setText(getResources().getString(R.string.passcode_enter));
                        initialisePasscodeEditView();
                    }
                }
            } else if (getIntent().getExtras().getString("from").equals("mainactivity")) {
                SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);
                // Defaults to empty when no code is saved. A four-digit entry never equals "", so
                // verification fails until a passcode has been set.
                String pass_code = settings.getString("passcode", "");
                if (pass_code.equals(passcode)) {
                    Toast.makeText(getApplicationContext(), "Passcode verified successfully", Toast.LENGTH_LONG).show();
                    setResult(20);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Incorrect Passcode. Please re-enter", Toast.LENGTH_LONG).show();
                    passcode = "";
                    initialisePasscodeEditView();
                }
            }
        } else {
            // Below four digits, all dots are cleared and then one is filled per digit; for
            // example, two digits fill imageView4 and imageView5. The fourth dot is filled only in
            // the four-digit branch.
            initialisePasscodeEditView();
            if (passcode.length() > 0)
                ((ImageView) findViewById(R.id.imageView4)).setImageResource(R.drawable.loak_dot);
            if (passcode.length() > 1)
                ((ImageView) findViewById(R.id.imageView5)).setImageResource(R.drawable.loak_dot);
            if (passcode.length() > 2)
                ((ImageView) findViewById(R.id.imageView6)).setImageResource(R.drawable.loak_dot);
        }
    }

    /**
     * Resets all four progress dots to the empty image.
     */
    public void initialisePasscodeEditView() {
        ((ImageView) findViewById(R.id.imageView4)).setImageResource(R.drawable.lock_empty);
        ((ImageView) findViewById(R.id.imageView5)).setImageResource(R.drawable.lock_empty);
        ((ImageView) findViewById(R.id.imageView6)).setImageResource(R.drawable.lock_empty);
        ((ImageView) findViewById(R.id.imageView7)).setImageResource(R.drawable.lock_empty);
    }
}
