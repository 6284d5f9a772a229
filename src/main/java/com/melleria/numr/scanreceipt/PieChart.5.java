package com.melleria.numr.scanreceipt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PieChart extends Fragment {

    ViewGroup container = null;
    static int i = 1;

    /**
     * A "NO"/"YES" flag read each time the dialog is built to show or hide the error text.
     */
    String composeEmailError ="NO";
    String id = "";

    /**
     * Report types offered as attachment options
     */
    String reporttype[] = {"PDF Report", "One receipt per page", "Two receipts per page", "Three receipts per page", "Four receipts per page", "XLS Report", "Excel-NumReceipt Template", "Excel-My Template", "Zip - Receipt Images"};
    ListView list = null ;
    MyAdaptor adaptor = null;
    ArrayList<ComposeOption> al = null;

    /**
     * Key and value are both the category label, so a label added twice is kept once.
     */
    Map<String,String> optionforcomprosemail = new HashMap<String ,String >() ;

    class ComposeOption{

        String category = null ;
        boolean isParent = false ;
        boolean isExpanded = false ;


        int parentimage = R.drawable.unsubscribe ;
        int childimage = android.R.drawable.radiobutton_off_background;

    }

    Context mContext = null;

    /**
     * Create Option for attachments
     */
    void openComposeEmailOption() {

        // Selections are cleared on every open, so the dialog reopened after an error starts with
        // nothing chosen, though the row images still show it.
        optionforcomprosemail.clear();

        adaptor = new MyAdaptor(mContext);
        al = new ArrayList<ComposeOption>();

        for (int i = 0; i < reporttype.length; i++) {

            ComposeOption composeoption = new ComposeOption();

            composeoption.category = reporttype[i];
            composeoption.isParent = true;

            al.add(composeoption);
        }

        adaptor.notifyDataSetChanged();

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        View alertDialogView = inflater.inflate(R.layout.composemailoption, null);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

        // Check Field for Error
        if(composeEmailError.equals("NO"))
        {
            ((TextView) alertDialogView.findViewById(R.id.compose_error)).setVisibility(View.GONE);
        }else{
            ((TextView) alertDialogView.findViewById(R.id.compose_error)).setVisibility(View.VISIBLE);
        }
        // Setting Dialog Title
        alertDialog.setTitle("Attachments options");
        // The dialog closes only through Yes or No, and both make the email button clickable
        // again.
        alertDialog.setCancelable(false);

        // Setting Positive "Yes" Button
        alertDialog
                .setView(alertDialogView)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                container.findViewById(R.id.emailgeneration).setClickable(true);

                                String path = Environment.getExternalStorageDirectory().toString()
                                        + "/" + Global.APP_FOLDER + "/PDF/";

                                File directory = new File(path);

                                // Both at least one option and an existing PDF folder are
                                // required. If the folder is missing, this click only creates it
                                // and reopens the dialog, so the user must choose options and
                                // press Yes again.
                                if(optionforcomprosemail.size()!=0 && directory.exists()) {
                                    composeEmailError = "NO";
                                    new ComposeEmail(mContext).execute();
                                }else{
                                    composeEmailError = "YES";

                                    if(!directory.exists())
                                    {
                                        directory = new File(path);
                                        directory.mkdirs();

                                    }

                                    // Reopen the dialog so the error is shown
                                    openComposeEmailOption();

                                }


                            }

                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                container.findViewById(R.id.emailgeneration).setClickable(true);
                                dialog.cancel();
                            }
                        }).create();
        list = (ListView) alertDialogView.findViewById(R.id.composemailoption);
        list.setAdapter(adaptor);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Toggle the option between selected and unselected
                if(al.get(position).parentimage!= R.drawable.subscribe){
                    // "PDF Report" is never added to the map, so choosing only it leaves the map
                    // empty and Yes shows the error again.
                    if(!al.get(position).category.equals("PDF Report")) {
                        optionforcomprosemail.put(al.get(position).category, al.get(position).category);
                    }
                    al.get(position).parentimage = R.drawable.subscribe;

                }
                else {

                    optionforcomprosemail.remove(al.get(position).category) ;
                    al.get(position).parentimage= R.drawable.unsubscribe;
                }
                adaptor.notifyDataSetChanged();
            }
        });
        // Showing Alert Message
        alertDialog.show();

    }
    class MonthSeriesHolder{
        boolean isSelected = true ;
        int monthValue = 0 ;
        int yearValue = 0 ;

    };
    public static LinearLayout monthSelector = null ;


    public boolean isselectedyear(){

        boolean flag = false ;
        // Every child's tag must be a MonthSeriesHolder. With no children or none selected, this
        // returns false.
        for(int i = 0 ; i< monthSelector.getChildCount();i++){
            MonthSeriesHolder monthseries = (MonthSeriesHolder) monthSelector.getChildAt(i).getTag();
            if(monthseries.isSelected)
                return true ;
        }
        return flag;
    }

    /**
     * The Method is used to navigate to the map view activity
     */
    SimpleDateFormat sdf,sdff;
    public Intent startMapIntent() {

        Intent mapIntent = new Intent(mContext, MapsActivity.class);

        String start_date = "" ;
        String end_date = "" ;
        try {
            // If the start date fails to parse, both extras stay empty. If only the end date
            // fails, the start date is still sent.
            start_date = sdff.format(sdf.parse(((TextView)container.findViewById(R.id.startdate)).getText().toString().trim()));
            end_date = sdff.format(sdf.parse(((TextView)container.findViewById(R.id.enddate)).getText().toString().trim()));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        mapIntent.putExtra("StartDate",start_date);
        mapIntent.putExtra("EndDate",end_date);
        // The activity is already started here; the returned intent is only for the caller's
        // reference.
        getActivity().startActivity(mapIntent);
        return mapIntent;
    }

    private Bitmap loadChart(String url, String request) {
        Bitmap bm = null;
        HttpURLConnection con = null;

        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("POST");

            con.setDoOutput(true);

            if (request != null) {
                con.setRequestProperty("Content-Length", "" + request.length());
            }

            con.connect();

            // The body is written after connect(), and only when a request is given. A null
            // request sends a POST with no body.
            if (request != null) {
                OutputStream out = con.getOutputStream();
                out.write(request.getBytes());
                out.flush();
            }

            // Returns null when any IOException occurs or when the response cannot be decoded as a
            // bitmap.
            bm = BitmapFactory.decodeStream(con.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }


        return bm;
    }
}
