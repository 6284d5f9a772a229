package com.melleria.numr.scanreceipt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Fragment for a receipt's details. The nested convertCurrency task offers to convert the receipt
 * total into the user's default currency, and its dialog writes the converted amount back into
 * this fragment's total field.
 */
public class ReceiptDetail extends Fragment implements
		EasyPermissions.PermissionCallbacks {
	SharedPreferences settings;
    /**
     * This is static, so one value is shared by every instance for the life of the process. In
     * this file it is only set to true, by the dialog checkbox, and only for users whose planType
     * is not "PRO".
     */
    static boolean isfreeuserselectautoexchange=false;
    /**
     * onPostExecute declares a local of the same name for the dialog view. Its listeners capture
     * that local, not this field.
     */
    View layout;
	/**
	 * onPostExecute never assigns this; it builds its own local builder.
	 */
	AlertDialog.Builder builder;
    /**
     * Stays null until a conversion result arrives. It is then read from the "Settings"
     * preferences, with "USD" as the fallback.
     */
    String defaultcurrency=null;
	/**
	 * The conversion task reads and writes the fragment's views (textView9, currency,
	 * currencyprogressBar) through this. It must be set before a task result is delivered.
	 */
	ViewGroup container;
    /**
     * onPostExecute shows and cancels a local dialog of the same name, never this field.
     */
    AlertDialog alert=null;


	/**
	 * Async task whose result is an exchange rate; shows the currency conversion dialog.
	 * */
	public class convertCurrency extends AsyncTask<Void, Void, String> {
        /**
         * Both fields must be set before the task runs. onPostExecute dereferences mContext
         * without a null check.
         */
        String newcurrency="";
        Context mContext=null;

		/**
		 * Runs on the UI thread. A null rate means the lookup failed; a same-currency result only
		 * restores the label.
		 */
		@Override
		protected void onPostExecute(String rate) {
			// If the fragment is no longer attached, the whole result is dropped. getResources()
			// below would throw on a detached fragment.
			if(isAdded())
			{
                SharedPreferences settings = mContext.getSharedPreferences(
                        "Settings", 0);

                defaultcurrency=settings.getString("Default Currency","USD");

                if(rate!=null)
                {
                    // Converting into the same currency shows no dialog. It only swaps the
                    // progress bar back for the currency label.
                    if(!defaultcurrency.equals(newcurrency))
                    {
                        LayoutInflater inflater=(LayoutInflater) mContext.getSystemService
                                (Context.LAYOUT_INFLATER_SERVICE);

                        // Inflated with no parent because the view becomes the dialog's content.
                        View layout=inflater.inflate(R.layout.currencyconvert,null);

                        settings.edit();

                        // The checkbox starts ticked only for PRO users with isautoexchangeenable
                        // set. Free users always see it unticked.
                        if(settings.getString("planType", "FREE").equals("PRO"))
                        {
                            if(settings.getBoolean("isautoexchangeenable",false))
                            {
                                ((CheckBox)layout.findViewById(R.id.checkBox1)).setChecked(true);
                            }
                            else
                            {
                                ((CheckBox)layout.findViewById(R.id.checkBox1)).setChecked(false);
                            }
                        }
                        else
                        {
                            ((CheckBox)layout.findViewById(R.id.checkBox1)).setChecked(false);
                        }

                        // When offline, the error text is shown, but the rate is still filled in
                        // and the dialog still opens.
                        if(!Global.dc.isConnectingToInternet())
                        {
                            ((TextView)layout.findViewById(R.id.currencyerror)).setVisibility(View.VISIBLE);
                        }

                        ((EditText)layout.findViewById(R.id.exchangerate)).setText(rate);
                        ((EditText)layout.findViewById(R.id.exchangerate)).requestFocus();

                        ((TextView)layout.findViewById(R.id.exchange02)).setText(newcurrency);
                        ((TextView)layout.findViewById(R.id.exchange05)).setText(newcurrency);
                        ((TextView)layout.findViewById(R.id.exchange03)).setText(defaultcurrency);
                        ((TextView)layout.findViewById(R.id.exchange06)).setText(defaultcurrency);
                        ((TextView)layout.findViewById(R.id.exchange08)).setText(defaultcurrency);
                        ((TextView)layout.findViewById(R.id.exchange10)).setText(defaultcurrency);

                        String caltotal=((EditText)container.findViewById(R.id.textView9)).getText().toString().trim();


                        // Zero and empty are recognised only by these exact spellings. Any other
                        // text, such as "0.000", is treated as an amount. Placeholder totals leave
                        // all three dialog amounts empty.
                        if(!caltotal.equals("0.0") && !caltotal.equals("0") && !caltotal.equals("0.00")
                                && !caltotal.equals("") && !caltotal.equals("."))
                        {
                            ((EditText)layout.findViewById(R.id.totalentervalue)).setText(caltotal);
                            // totalentervalue above gets the text before this strip. Only one
                            // trailing comma is removed, and any remaining commas become dots. For
                            // example, "12,5," becomes "12,5" and is then read as 12.5. With a
                            // rate of 0.8 that gives caluclatetotal "10.0000" and finaltotal
                            // "10.00". Both formats follow the device's default locale.
                            caltotal= StringUtils.removeEnd(caltotal,",");/*Handle a trailing comma in the number*/
                            ((EditText)layout.findViewById(R.id.caluclatetotal)).setText(String.format("%.4f",Global.getDouble(caltotal.replace(",", ".")) * Global.getDouble(rate)));
                            ((EditText)layout.findViewById(R.id.finaltotal)).setText(String.format("%.2f",Global.getDouble(caltotal.replace(",", ".")) * Global.getDouble(rate)));
                        }
                        else
                        {
                            ((EditText)layout.findViewById(R.id.totalentervalue)).setText("");
                            ((EditText)layout.findViewById(R.id.caluclatetotal)).setText("");
                            ((EditText)layout.findViewById(R.id.finaltotal)).setText("");
                        }

                        ((TextView)container.findViewById(R.id.currency)).setVisibility(View.VISIBLE);
                        ((ProgressBar) container.findViewById(R.id.currencyprogressBar)).setVisibility(View.GONE);


                        // This local builder, and the alert below, shadow the fragment fields of
                        // the same names.
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        // Yes copies finaltotal into the fragment's total and relabels it with the
                        // default currency. No leaves the dialog's values unapplied, but text
                        // already pushed into textView9 by the fee and total watchers stays.
                        builder.setView(layout).setPositiveButton(getResources().getString(R.string.btn_yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        ((TextView)container.findViewById(R.id.currency)).setText(defaultcurrency);
                                        ((EditText)container.findViewById(R.id.textView9)).setText(((EditText)layout.findViewById(R.id.finaltotal)).getText());

                                        dialog.dismiss();
                                    }
                                }).setNegativeButton(getResources().getString(R.string.btn_no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // User cancelled the dialog
                                        dialog.cancel();
                                    }
                                });


                        // Create the AlertDialog object
                        AlertDialog alert = builder.create();

                        // The listeners below are attached after show(). They must come after the
                        // alert is created because the checkbox and note listeners capture it.
                        alert.show();



                        ((CheckBox)layout.findViewById(R.id.checkBox1)).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The tick state itself is not saved here. For free users the
                                // static flag records the choice, and for every user the click
                                // only closes the dialog.
                                if(!settings.getString("planType", "FREE").equals("PRO")) {
                                    isfreeuserselectautoexchange =true;
                                }

                                // cancel() closes the dialog without running the Yes handler.
                                alert.cancel();
                            }
                        });


                        ((ImageView) layout.findViewById(R.id.img_info_exchange)).setOnClickListener(new View.OnClickListener() {
                            // Reveals the note. Tapping the note text then navigates away, as
                            // handled below.
                            @Override
                            public void onClick(View v) {
                                ((TextView) layout.findViewById(R.id.currencyexchangealter)).setVisibility(View.VISIBLE);
                                ((TextView) layout.findViewById(R.id.currencyexchangealter)).setText(
                                        Html.fromHtml("<font color=#003866>Note: You can change default currency in " +
                                                "</font><font color=#33b5e5>Setting Page</font>")
                                );
                            }
                        });

                        ((TextView)layout.findViewById(R.id.currencyexchangealter)).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // The dialog is closed before the fragment switch. A trial account
                                // takes one fixed route. Otherwise the target depends on RoleName
                                // and on whether MainActivity.accountantId is empty. Any other
                                // role closes the dialog without navigating.
                                alert.cancel();

                                String selectedRol = settings.getString("RoleName","");

                                if( settings.getBoolean("isTrialAccount",false)){
                                    FragmentViewContainer.mngfarg.replaceFragment(10);
                                }else{

                                    if (selectedRol.equals("USER")) {

                                        if(!(MainActivity.accountantId).equals(""))
                                        {
                                            FragmentViewContainer.mngfarg.replaceFragment(10);
                                        }
                                        else {
                                            FragmentViewContainer
                                                    .mngfarg.replaceFragment(9);
                                        }
                                    } else if (selectedRol
                                            .equals("BUSINESSOWNER")) {
                                        if(!(MainActivity.accountantId).equals(""))
                                        {
                                            FragmentViewContainer.mngfarg.replaceFragment(11);
                                        }
                                        else
                                        {
                                            FragmentViewContainer.mngfarg.replaceFragment(10);
                                        }

                                    } else if (selectedRol
                                            .equals("ACCOUNTANT")) {
                                        FragmentViewContainer.mngfarg.replaceFragment(10);
                                    }
                                }
                            }
                        });

                        ((EditText)layout.findViewById(R.id.creditcardfee)).addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start,
                                                      int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start,
                                                          int count, int after) {
                            }
                            // Every fee edit also copies finaltotal into the fragment's textView9
                            // immediately, without waiting for Yes.
                            @Override
                            public void afterTextChanged(Editable s) {
                                String Total=((EditText)layout.findViewById(R.id.creditcardfee)).getText().toString();
                                String chTotal=((EditText)layout.findViewById(R.id.caluclatetotal)).getText().toString();

                                // When both the fee and the calculated total are set, they are
                                // added and rounded to two places. For example, "10.0000" plus
                                // "1.5" gives "11.50". With no fee, finaltotal is normally
                                // caluclatetotal rounded to two places.
                                if((!Total.equals("0.0") && !Total.equals("0")
                                        && !Total.equals("0.00") && !Total.equals("")
                                        && !Total.equals(".")) && (!chTotal.equals("0.0")
                                        && !chTotal.equals("0") && !chTotal.equals("0.00")
                                        && !chTotal.equals("") && !chTotal.equals(".")))
                                {


                                    ((EditText) layout.findViewById(R.id.finaltotal)).setText(String.format
                                            ("%.2f",Global.getDouble(((EditText)layout.findViewById(R.id.caluclatetotal)).getText().toString())
                                            +Global.getDouble(((EditText)layout.findViewById(R.id.creditcardfee)).getText().toString())));



                                }

                                else if((!Total.equals("0.0") && !Total.equals("0")
                                        && !Total.equals("0.00") && !Total.equals("")
                                        && !Total.equals(".")) || chTotal.equals("0.0")
                                        || chTotal.equals("0") || chTotal.equals("0.00")
                                        || chTotal.equals("") || Total.equals("."))
                                {
                                    if((!Total.equals("0.0") && !Total.equals("0")
                                            && !Total.equals("0.00") && !Total.equals("")
                                            && !Total.equals(".")) && (chTotal.equals("0.0")
                                            || chTotal.equals("0") || chTotal.equals("0.00")
                                            || chTotal.equals("") || chTotal.equals(".")))
                                    {
                                        ((EditText) layout.findViewById(R.id.finaltotal)).setText(String.format
                                                ("%.2f",Global.getDouble(((EditText)layout.findViewById(R.id.creditcardfee)).getText().toString())));
                                    }
                                    else
                                    {
                                        ((EditText) layout.findViewById(R.id.finaltotal)).setText("");
                                    }
                                }
                                else
                                {
                                    ((EditText) layout.findViewById(R.id.finaltotal)).setText(String.format
                                            ("%.2f",Global.getDouble(((EditText)layout.findViewById(R.id.caluclatetotal)).getText().toString())));
                                }

                                ((EditText) container.findViewById(R.id.textView9)).setText(((EditText)layout.findViewById(R.id.finaltotal)).getText());

                            }
                        });


                        ((EditText)layout.findViewById(R.id.caluclatetotal)).addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start,
                                                      int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start,
                                                          int count, int after) {
                            }
                            // This also fires synchronously whenever the rate or total watcher
                            // calls setText on caluclatetotal. In that case finaltotal is written
                            // here first and then again by that watcher. Unlike the fee and total
                            // watchers, this one never updates textView9.
                            @Override
                            public void afterTextChanged(Editable s) {

                                String chTotal=((EditText)layout.findViewById(R.id.caluclatetotal)).getText().toString();
                                String crdfee=((EditText)layout.findViewById(R.id.creditcardfee)).getText().toString();
                                // When the calculated total is a placeholder, finaltotal is
                                // cleared even if a fee is entered.
                                if((!chTotal.equals("0.0") && !chTotal.equals("0")
                                        && !chTotal.equals("0.00") && !chTotal.equals("")&&!crdfee.equals("0.0") && !chTotal.equals(".")
                                        && !crdfee.equals("0") && !crdfee.equals("0.00")&&!crdfee.equals("") && !crdfee.equals(".")))
                                {


                                    ((EditText) layout.findViewById(R.id.finaltotal)).setText(String.format
                                            ("%.2f",Global.getDouble(((EditText)layout.findViewById(R.id.caluclatetotal)).getText().toString())
                                            +Global.getDouble(((EditText)layout.findViewById(R.id.creditcardfee)).getText().toString())));

                                }
                                else if((!chTotal.equals("0.0") && !chTotal.equals("0")
                                        && !chTotal.equals("0.00") && !chTotal.equals("")
                                        && !chTotal.equals(".")) && (crdfee.equals("0.0") || crdfee.equals("0")
                                        || crdfee.equals("0.00") || crdfee.equals("") || crdfee.equals(".")))
                                {
                                    ((EditText) layout.findViewById(R.id.finaltotal)).setText(String.format
                                            ("%.2f",Global.getDouble(((EditText)layout.findViewById(R.id.caluclatetotal)).getText().toString())));

                                }
                                else
                                {
                                    ((EditText) layout.findViewById(R.id.finaltotal)).setText("");
                                }


                            }
                        });

                        ((EditText)layout.findViewById(R.id.exchangerate)).addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start,
                                                      int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start,
                                                          int count, int after) {
                            }
                            // Rate edits update only the dialog fields. The fragment's total
                            // changes only through Yes, or through the total and fee watchers.
                            @Override
                            public void afterTextChanged(Editable s) {
                                String rate=((EditText)layout.findViewById(R.id.exchangerate)).getText().toString();
                                String total=((EditText)layout.findViewById(R.id.totalentervalue)).getText().toString();

                                // Recomputation needs both the rate and the entered total to be
                                // non-placeholder. Otherwise the calculated and final totals are
                                // both cleared. For example, a total of 20 at a rate of 1.25 gives
                                // caluclatetotal "25.0000", and with a fee of 2, finaltotal
                                // "27.00".
                                if((!rate.equals("0.0") && !rate.equals("0")
                                        && !rate.equals("0.00") && !rate.equals("")
                                        && !rate.equals(".")) && (!total.equals("0.0") && !total.equals("0")
                                        && !total.equals("0.00") && !total.equals("")
                                        && !total.equals(".")))
                                {
                                    ((EditText) layout.findViewById(R.id.caluclatetotal)).setText(String.format
                                            ("%.4f",Global.getDouble(((EditText)layout.findViewById(R.id.totalentervalue)).getText().toString())
                                                    *Global.getDouble(((EditText)layout.findViewById(R.id.exchangerate)).getText().toString())));

                                    // This is re-read after formatting, so the final sum uses the
                                    // product already rounded to four places, not the raw product.
                                    String chTotal=((EditText)layout.findViewById(R.id.caluclatetotal)).getText().toString();
                                    String crdfee=((EditText)layout.findViewById(R.id.creditcardfee)).getText().toString();

                                    if((!chTotal.equals("0.0") && !chTotal.equals("0")
                                            && !chTotal.equals("0.00") && !chTotal.equals("")
                                            && !chTotal.equals(".")) && (!crdfee.equals("0.0") && !crdfee.equals("0")
                                            && !crdfee.equals("0.00") && !crdfee.equals("")
                                            && !crdfee.equals(".")))
                                    {
                                        ((EditText) layout.findViewById(R.id.finaltotal)).setText(String.format
                                                ("%.2f",Global.getDouble(((EditText)layout.findViewById(R.id.caluclatetotal)).getText().toString())
                                                        +Global.getDouble(((EditText)layout.findViewById(R.id.creditcardfee)).getText().toString())));

                                    }
                                    else if((!chTotal.equals("0.0") && !chTotal.equals("0")
                                            && !chTotal.equals("0.00") && !chTotal.equals("")
                                            && !chTotal.equals(".")) && (crdfee.equals("0.0") || crdfee.equals("0")
                                            || crdfee.equals("0.00") || crdfee.equals("") || crdfee.equals(".")))
                                    {
                                        ((EditText) layout.findViewById(R.id.finaltotal)).setText(String.format
                                                ("%.2f",Global.getDouble(((EditText)layout.findViewById(R.id.caluclatetotal)).getText().toString())));

                                    }
                                    else if((crdfee.equals("0.0") && crdfee.equals("0")
                                            && crdfee.equals("0.00") && crdfee.equals("")
                                            && !chTotal.equals("0.0") && crdfee.equals("."))
                                            || !chTotal.equals("0") || !chTotal.equals("0.00")
                                            || !chTotal.equals("") || !chTotal.equals("."))
                                    {
                                        ((EditText) layout.findViewById(R.id.finaltotal)).setText("");

                                    }
                                    else
                                    {
                                        ((EditText) layout.findViewById(R.id.finaltotal)).setText(String.format
                                                ("%.2f",Global.getDouble(((EditText)layout.findViewById(R.id.creditcardfee)).getText().toString())));

                                    }

                                }
                                else
                                {
                                    ((EditText) layout.findViewById(R.id.caluclatetotal)).setText("");
                                    ((EditText) layout.findViewById(R.id.finaltotal)).setText("");
                                }

                            }
                        });

                        ((EditText)layout.findViewById(R.id.totalentervalue)).addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start,
                                                      int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start,
                                                          int count, int after) {
                            }
                            // Same recomputation as the rate watcher, but the result is also
                            // copied into the fragment's textView9 on every keystroke.
                            @Override
                            public void afterTextChanged(Editable s) {
                                String total=((EditText)layout.findViewById(R.id.totalentervalue)).getText().toString();
                                String rate=((EditText)layout.findViewById(R.id.exchangerate)).getText().toString();

                                if((!rate.equals("0.0") && !rate.equals("0")
                                        && !rate.equals("0.00") && !rate.equals("")
                                        && !rate.equals(".")) && (!total.equals("0.0") && !total.equals("0")
                                        && !total.equals("0.00") && !total.equals("")
                                        && !total.equals(".")))
                                {

                                    ((EditText) layout.findViewById(R.id.caluclatetotal)).setText(String.format
                                            ("%.4f",Global.getDouble(((EditText)layout.findViewById(R.id.totalentervalue)).getText().toString())
                                                    *Global.getDouble(((EditText)layout.findViewById(R.id.exchangerate)).getText().toString())));

                                    // This is the four-decimal text just written, which has
                                    // already passed through the caluclatetotal watcher.
                                    String chTotal=((EditText)layout.findViewById(R.id.caluclatetotal)).getText().toString();
                                    String crdfee=((EditText)layout.findViewById(R.id.creditcardfee)).getText().toString();

                                    if((!chTotal.equals("0.0") && !chTotal.equals("0")
                                            && !chTotal.equals("0.00") && !chTotal.equals("")
                                            && !chTotal.equals(".")) && (!crdfee.equals("0.0") && !crdfee.equals("0")
                                            && !crdfee.equals("0.00") && !crdfee.equals("")
                                            && !crdfee.equals(".")))
                                    {
                                        ((EditText) layout.findViewById(R.id.finaltotal)).setText(String.format
                                                ("%.2f",Global.getDouble(((EditText)layout.findViewById(R.id.caluclatetotal)).getText().toString())
                                                        +Global.getDouble(((EditText)layout.findViewById(R.id.creditcardfee)).getText().toString())));

                                    }
                                    else if((!chTotal.equals("0.0") && !chTotal.equals("0")
                                            && !chTotal.equals("0.00") && !chTotal.equals("")
                                            && !chTotal.equals(".")) && (crdfee.equals("0.0") || crdfee.equals("0")
                                            || crdfee.equals("0.00") || crdfee.equals("") || crdfee.equals(".")))
                                    {
                                        ((EditText) layout.findViewById(R.id.finaltotal)).setText(String.format
                                                ("%.2f",Global.getDouble(((EditText)layout.findViewById(R.id.caluclatetotal)).getText().toString())));

                                    }
                                    else if((crdfee.equals("0.0") && crdfee.equals("0")
                                            && crdfee.equals("0.00") && crdfee.equals("")
                                            && !chTotal.equals("0.0") && crdfee.equals("."))
                                            || !chTotal.equals("0") || !chTotal.equals("0.00")
                                            || !chTotal.equals("") || !chTotal.equals("."))
                                    {
                                        ((EditText) layout.findViewById(R.id.finaltotal)).setText("");

                                    }
                                    else
                                    {
                                        ((EditText) layout.findViewById(R.id.finaltotal)).setText(String.format
                                                ("%.2f",Global.getDouble(((EditText)layout.findViewById(R.id.creditcardfee)).getText().toString())));

                                    }

                                }
                                else
                                {
                                    ((EditText) layout.findViewById(R.id.caluclatetotal)).setText("");
                                    ((EditText) layout.findViewById(R.id.finaltotal)).setText("");
                                }

                                ((EditText) container.findViewById(R.id.textView9)).setText(((EditText)layout.findViewById(R.id.finaltotal)).getText());
                            }
                        });

                    }
                    else
                    {
                        ((TextView)container.findViewById(R.id.currency)).setVisibility(View.VISIBLE);
                        ((ProgressBar) container.findViewById(R.id.currencyprogressBar)).setVisibility(View.GONE);
                    }
                }
                else
                {
                    ((TextView)container.findViewById(R.id.currency)).setVisibility(View.VISIBLE);
                    ((ProgressBar) container.findViewById(R.id.currencyprogressBar)).setVisibility(View.GONE);
                    // This runs only when rate is null. In all three outcomes the progress bar is
                    // hidden and the currency label is shown again.
                    Toast.makeText(mContext,
                            "Currency Converter is not available at this time, please try again later.",
                            Toast.LENGTH_LONG).show();
                }
            }
		}
	}
}
