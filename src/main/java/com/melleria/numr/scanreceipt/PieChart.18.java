package com.melleria.numr.scanreceipt;

import android.content.Context;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Fragment that keeps the export options and template state used by ComposeEmail.
 */
public class PieChart extends Fragment {

    /**
     * The loops below declare their own i, which shadows this field, so they never change it.
     */
    static int i = 1;

    ListView list=null;
    /**
     * Final location of the filled template. Its extension is replaced in place to match each
     * template's fileType.
     */
    private static String numreceipttemplatexlsstoredlocation= Environment.getExternalStorageDirectory()+"/"+Global.APP_FOLDER+"/XLS"+"/Numreceipt_Report_Template"+".xls";
    double total;
    /**
     * Export choices, matched by value in ComposeEmail.doInBackground.
     */
    Map<String, String> optionforcomprosemail = new HashMap<>();
    /**
     * true after the server reports a custom template, false when it reports none, and unchanged
     * if the response cannot be parsed.
     */
    boolean numreceiptxmltemplate = false;
    List<String> list1 = new ArrayList<>();


    /**
     * Runs the selected exports off the UI thread. error holds a user-facing message or exception
     * text. It is reset only when the "Excel-My Template" option starts, so a message from an
     * earlier run can remain.
     */
    public class ComposeEmail extends android.os.AsyncTask<Void, Void,Void> {

        /**
         * Read only in the online template branch, where it must be non-null to obtain
         * PowerManager.
         */
        private Context context;
        /**
         * fileType is set only by the My Template branch and then decides the download target, the
         * fill path, and the final extension.
         */
        String fileType="";
        String error=null;

        @Override
        protected Void doInBackground(Void... params)
        {
            try {
                // Every selected option is dispatched by its value alone, and keys are never read.
                // HashMap iteration order is unspecified, so the exports run in no fixed order. A
                // value matching no branch is ignored.
                Iterator iter = optionforcomprosemail.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry mEntry = (Map.Entry) iter.next();
                    // Values are compared exactly and case-sensitively, so the display text must
                    // match these literals.
                    if (mEntry.getValue().equals("One receipt per page")) {

                        generatepdf("One");
                    } else if (mEntry.getValue().equals("Two receipts per page")) {
                        generatepdf("Two");
                    } else if (mEntry.getValue().equals("Three receipts per page")) {
                        generatepdf("Three");
                    } else if (mEntry.getValue().equals("Four receipts per page")) {
                        generatepdf("Four");
                    }

                    else if (mEntry.getValue().equals("Excel-NumReceipt Template")) {
                        generatexls();
                    }

                    else if (mEntry.getValue().equals("Excel-My Template"))
                    {
                        error=null;
                        // The response must be a JSON object with a "response" object inside.
                        // Otherwise JSONException skips the rest of this option.
                        String response = Global.makeServerCallJsonResponse(29, "userPID="+MainActivity.sUserPID);
                        try
                        {
                            JSONObject mainobject = new JSONObject(response);
                            JSONObject accobject = mainobject.getJSONObject("response");
                            if (accobject.has("status"))
                            {
                                String status = accobject.getString("status").trim();

                                // Only the exact status "1" loads a template. Any other value
                                // clears the flag. A response with no "status" key leaves the flag
                                // unchanged.
                                if (status.trim().equals("1"))
                                {
                                    numreceiptxmltemplate = true;
                                    // xlsTemplate arrives as a JSON string nested inside the
                                    // response, so it is parsed a second time here.
                                    JSONObject xlstemplate = new JSONObject(accobject.getString("xlsTemplate").trim());

                                    // columnMapping is a list of entries separated by "~#~", one
                                    // per output column. For example, "A=Retailer~#~B=Total" gives
                                    // two columns.
                                    String columnmapping = xlstemplate.getString("columnMapping");

                                    // rowMapping must be integer text. Anything else throws
                                    // NumberFormatException. The JSONException handler below does
                                    // not catch that, so it reaches the outer Throwable catch and
                                    // leaves doInBackground.
                                    int rowmapping = Integer.valueOf(xlstemplate.getString("rowMapping").trim());
                                    String templatename = xlstemplate.getString("templateName").trim();
                                    String fileurl = xlstemplate.getString("fileURL").trim();
                                    fileType = xlstemplate.getString("fileType").trim();
                                    // An xlsx template produces only this message. No file is
                                    // generated for it on the device.
                                    if (fileType.equals("xlsx"))
                                    {
                                       error= "Only CSV & XLS format is supported in Android. For XLSX format template, please generate the report from website.";
                                    }

                                    else
                                    {

                                        // The offline branch works from the template cached as
                                        // MyTemplate_Orginal.<type> by an earlier online run.
                                        // Nothing is downloaded.
                                        if (!Global.dc.isConnectingToInternet()) {
                                            if (Global.dc.isConnectingToInternet())
                                            {
                                                 error="Please try after login the online";
                                            }
                                            else
                                            {
                                                ArrayList<InboxItem> objdetail = generatenumreceipttemplatexls(templatename);
                                                // Offline, an empty receipt list stops the export
                                                // with a message, and no file is written.
                                                if (objdetail.isEmpty())
                                                {
                                                     error="Receipt details not availabe. Please try again, after login offline mode";

                                                }
                                                else
                                                {
                                                    if (fileType.equals("csv")) {

                                                        // The template is edited through a copy, so the
                                                        // cached original survives for the next offline run.
                                                        // The copy is renamed away once filled.
                                                        copyfiletouseoffline(Environment.getExternalStorageDirectory()  + "/" + Global.APP_FOLDER + "/XLS"+"/MyTemplate_Orginal.csv",Environment.getExternalStorageDirectory()  + "/" + Global.APP_FOLDER + "/XLS/"+"MyTemplate_Copy.csv");

                                                        try
                                                        {

                                                            File fileSource = new File(Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/XLS/"+"MyTemplate_Copy.csv");

                                                            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fileSource)));
                                                            String strLine = "";

                                                            List<String[]> rowz = new ArrayList<String[]>();

                                                            // Template lines are split on every comma with no
                                                            // quote handling, so a quoted field that contains a
                                                            // comma becomes two cells. CSVWriter then writes
                                                            // every cell back quoted.
                                                            while ((strLine=br.readLine()) != null) {
                                                                String[] splitted = strLine.split(",");
                                                                rowz.add(splitted);
                                                            }

                                                            ArrayList<String> cellz= new ArrayList<String>();

                                                            // String.split drops trailing empty strings, so a
                                                            // mapping ending in "~#~" adds no column. An empty
                                                            // entry in the middle survives and is skipped by the
                                                            // check below.
                                                            String[] mapping = columnmapping.split("~#~");

                                                            for(int i=0;i<objdetail.size();i++)
                                                            {
                                                                ArrayList<String> row = new ArrayList<String>();
                                                                for (int k = 0; k < mapping.length; k++) {


                                                                    if (!mapping[k].equals("")) {
                                                                        // Each nonempty mapping entry must contain "=", and
                                                                        // the text after the first "=" is matched by suffix.
                                                                        // For example, "A=Receipt Date" picks the date
                                                                        // branch. An entry with no "=" throws
                                                                        // ArrayIndexOutOfBoundsException and ends this
                                                                        // export in the catch below. A name matching no
                                                                        // branch adds no cell, so in CSV output every later
                                                                        // value shifts one column left.
                                                                        if (mapping[k].split("=")[1].endsWith("SINo")) {

                                                                            // The serial number counts from 1 in the order of
                                                                            // the receipt list, not from any field of the
                                                                            // receipt.
                                                                            row.add("" + (i + 1));
                                                                        } else if (mapping[k].split("=")[1].endsWith("Retailer")) {
                                                                            row.add(objdetail.get(i).retailer);
                                                                        } else if (mapping[k].split("=")[1].endsWith("Receipt Date")) {
                                                                            // "kk" is the 1–24 hour field, so a time just after
                                                                            // midnight prints as 24, not 00. The month
                                                                            // abbreviation follows the device's default locale.
                                                                            SimpleDateFormat postFormater = new SimpleDateFormat("dd-MMM-yyyy kk:mm");
                                                                            String newDateStr = postFormater.format(objdetail.get(i).date);
                                                                            row.add(newDateStr);
                                                                        } else if (mapping[k].split("=")[1].endsWith("Total")) {
                                                                            // A decimal comma becomes a point, so "12,50" parses
                                                                            // to 12.5 and is written as "12.5". A value with a
                                                                            // thousands separator such as "1,234.50" turns into
                                                                            // "1.234.50" and throws NumberFormatException.
                                                                            Double value = new Double(objdetail.get(i).total.replace(",", "."));
                                                                            row.add(value.toString());

                                                                        } else if (mapping[k].split("=")[1].endsWith("Tax")) {
                                                                            Double value = new Double(objdetail.get(i).tax.replace(",", "."));

                                                                            row.add(value.toString());

                                                                        } else if (mapping[k].split("=")[1].endsWith("Notes")) {
                                                                            // An empty note is written as a single space, not
                                                                            // "". A null note throws NullPointerException on
                                                                            // equals.
                                                                            if (!objdetail.get(i).notes.equals("")) {
                                                                                row.add(objdetail.get(i).notes);
                                                                            } else {

                                                                                row.add(" ");
                                                                            }

                                                                        } else if (mapping[k].split("=")[1].endsWith("Currency")) {

                                                                            row.add(objdetail.get(i).currency);

                                                                        } else if (mapping[k].split("=")[1].endsWith("Payment Mode")) {

                                                                            row.add(objdetail.get(i).paymentmode);
                                                                        } else if (mapping[k].split("=")[1].endsWith("Account Type")) {
                                                                            row.add(objdetail.get(i).accounttype);
                                                                        } else if (mapping[k].split("=")[1].endsWith("ReceiptItemCategories")) {

                                                                            // category holds JSON array text whose objects may
                                                                            // carry a "category" key. Objects without the key
                                                                            // are skipped. For example,
                                                                            // [{"category":"Food"},{"x":1},{"category":"Fuel"}]
                                                                            // gives "Food,Fuel", and an empty array gives "".
                                                                            JSONArray mainarray = new JSONArray(objdetail.get(i).category);

                                                                            String category = "";
                                                                            for (int n = 0; n < mainarray.length(); n++) {

                                                                                if(mainarray.getJSONObject(n).has("category"))
                                                                                {
                                                                                    category = category + mainarray.getJSONObject(n).getString("category")+ ",";
                                                                                }
                                                                            }



                                                                            // Drops only the trailing comma. The isEmpty guard
                                                                            // is needed because substring(0, -1) on "" would
                                                                            // throw.
                                                                            row.add(category.isEmpty() ? category : category.substring(0,category.length()-1));
                                                                        }
                                                                    }

                                                                }

                                                                // Receipt rows always come after every line of the
                                                                // template file.
                                                                rowz.add((String[]) row.toArray(new String[row.size()]));

                                                            }

                                                            // This truncates the working copy while br is still
                                                            // open. rowz already holds every template line, so
                                                            // the template content is written back from memory,
                                                            // ahead of the receipt rows.
                                                            CSVWriter cwr = new CSVWriter(new FileWriter(fileSource));
                                                            cwr.writeAll(rowz);
                                                            cwr.close();
                                                            br.close();

                                                            File source = new File(Environment.getExternalStorageDirectory() +"/" + Global.APP_FOLDER + "/XLS/"+"MyTemplate_Copy.csv");
                                                            // Swaps only the text after the last dot for the
                                                            // template's type. For example,
                                                            // ".../Numreceipt_Report_Template.xls" with fileType
                                                            // "csv" becomes
                                                            // ".../Numreceipt_Report_Template.csv". The field is
                                                            // static, so the new extension carries over to later
                                                            // runs and other instances.
                                                            numreceipttemplatexlsstoredlocation=numreceipttemplatexlsstoredlocation.substring(0, numreceipttemplatexlsstoredlocation.lastIndexOf(".")+1)+fileType;
                                                            File dest = new File(numreceipttemplatexlsstoredlocation);
                                                            // The boolean result of renameTo is not checked. If
                                                            // the rename fails, the filled copy stays at
                                                            // MyTemplate_Copy.csv and nothing reports it.
                                                            source.renameTo(dest);


                                                        }
                                                        catch (Exception e)
                                                        {

                                                        }
                                                    }

                                                    else if (fileType.equals("xls"))
                                                    {
                                                        try
                                                        {
                                                            copyfiletouseoffline(Environment.getExternalStorageDirectory()  + "/" + Global.APP_FOLDER + "/XLS"+"/MyTemplate_Orginal.xls",Environment.getExternalStorageDirectory()  + "/" + Global.APP_FOLDER + "/XLS/"+"MyTemplate_Copy.xls");


                                                            Sheet sheet1 = null;

                                                            // jxl is used only to open the first sheet and count
                                                            // its rows. All edits go through POI's HSSFWorkbook,
                                                            // which reads only BIFF .xls files, one reason xlsx
                                                            // is turned away.
                                                            jxl.Workbook wb = Workbook.getWorkbook(new FileInputStream(Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/XLS/"+"MyTemplate_Copy.xls"));
                                                            sheet1 = wb.getSheet(0);

                                                            HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(Environment.getExternalStorageDirectory()  + "/" + Global.APP_FOLDER + "/XLS/"+"MyTemplate_Copy.xls"));
                                                            HSSFSheet sheet = workbook.getSheetAt(0);
                                                            Row rowhead;
                                                            Row excelRow;
                                                            Cell cell;

                                                            for (int j = 0; j < sheet1.getRows(); j++)
                                                            {

                                                                excelRow = sheet.getRow(j);
                                                            }




                                                            String[] mapping = columnmapping.split("~#~");

                                                            for(int i=0;i<objdetail.size();i++)
                                                            {
                                                                // Data starts at the template's rowMapping index,
                                                                // zero-based as POI counts rows, one row per
                                                                // receipt. createRow replaces any template row
                                                                // already at that index. The CSV path ignores
                                                                // rowMapping and appends after the last template
                                                                // line.
                                                                rowhead=sheet.createRow(rowmapping+i);


                                                                for (int k = 0; k < mapping.length; k++) {

                                                                    if (!mapping[k].equals("")) {
                                                                        // The cell goes at column k, the entry's position in
                                                                        // the mapping, so empty or unmatched entries leave a
                                                                        // blank column and later values keep their places.
                                                                        // The CSV path adds cells in order instead, so its
                                                                        // columns close up around such entries.
                                                                        cell=rowhead.createCell(k);
                                                                        if (mapping[k].split("=")[1].endsWith("SINo"))
                                                                        {
                                                                            cell.setCellValue(""+(i+1));

                                                                        }

                                                                        else if (mapping[k].split("=")[1].endsWith("Retailer"))
                                                                        {
                                                                            cell.setCellValue(objdetail.get(i).retailer);
                                                                        }

                                                                        else if (mapping[k].split("=")[1].endsWith("Receipt Date")) {
                                                                            SimpleDateFormat postFormater = new SimpleDateFormat("dd-MMM-yyyy kk:mm");
                                                                            String newDateStr = postFormater.format(objdetail.get(i).date);

                                                                            cell.setCellValue(newDateStr);

                                                                        } else if (mapping[k].split("=")[1].endsWith("Total")) {

                                                                            Double value=new Double(objdetail.get(i).total.replace(",","."));
                                                                            // setCellValue(String) stores the amount as a text
                                                                            // cell, not a numeric one, so Excel formulas over
                                                                            // this column see text.
                                                                            cell.setCellValue(value.toString());
                                                                        }

                                                                        else if (mapping[k].split("=")[1].endsWith("Tax")) {

                                                                            Double value=new Double(objdetail.get(i).tax.replace(",","."));
                                                                            cell.setCellValue(value.toString());
                                                                        }

                                                                        else if (mapping[k].split("=")[1].endsWith("Notes"))
                                                                        {
                                                                            if (!objdetail.get(i).notes.equals(""))
                                                                            {
                                                                                cell.setCellValue(objdetail.get(i).notes);
                                                                            }
                                                                            else
                                                                            {

                                                                                cell.setCellValue(" ");
                                                                            }

                                                                        }

                                                                        else if (mapping[k].split("=")[1].endsWith("Currency"))
                                                                        {
                                                                            cell.setCellValue(objdetail.get(i).currency);
                                                                        }

                                                                        else if (mapping[k].split("=")[1].endsWith("Payment Mode"))
                                                                        {
                                                                            cell.setCellValue(objdetail.get(i).paymentmode);
                                                                        }

                                                                        else if (mapping[k].split("=")[1].endsWith("Account Type"))
                                                                        {
                                                                            cell.setCellValue(objdetail.get(i).accounttype);
                                                                        }

                                                                        else if (mapping[k].split("=")[1].endsWith("ReceiptItemCategories"))
                                                                        {
                                                                            JSONArray mainarray = new JSONArray(objdetail.get(i).category);

                                                                            String category = "";
                                                                            for (int n = 0; n < mainarray.length(); n++) {
                                                                                if(mainarray.getJSONObject(n).has("category"))
                                                                                {
                                                                                    category = category + mainarray.getJSONObject(n).getString("category")+ ",";
                                                                                }
                                                                            }

                                                                            cell.setCellValue(category.isEmpty() ? category : category.substring(0, category.length() - 1));


                                                                        }

                                                                    }

                                                                }
                                                            }




                                                            // The workbook is already fully in memory, so
                                                            // overwriting the same file it was loaded from is
                                                            // how the filled copy is saved.
                                                            FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/XLS/"+"MyTemplate_Copy.xls");
                                                            workbook.write(out);
                                                            out.close();

                                                            File source = new File(Environment.getExternalStorageDirectory() +"/" + Global.APP_FOLDER + "/XLS/"+"MyTemplate_Copy.xls");

                                                            numreceipttemplatexlsstoredlocation=numreceipttemplatexlsstoredlocation.substring(0, numreceipttemplatexlsstoredlocation.lastIndexOf(".")+1)+fileType;
                                                            File dest = new File(numreceipttemplatexlsstoredlocation);
                                                            source.renameTo(dest);
                                                        }
                                                        catch (Exception e)
                                                        {

                                                        }
                                                    }

                                                    else if(fileType.equals("xlsx"))
                                                    {

                                                    }

                                                }

                                            }
                                        }
                                        else
                                        {

                                            // A partial wake lock keeps the CPU running through
                                            // the download and template fill. context must be
                                            // non-null here. The lock is released in the finally
                                            // at 709.
                                            PowerManager.WakeLock mWakeLock = null;
                                            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                                            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,getClass().getName());
                                            mWakeLock.acquire();

                                            try {
                                                InputStream input = null;

                                                OutputStream output = null;
                                                HttpURLConnection connection = null;

                                                try {
                                                    // Only spaces are percent-encoded. Every other
                                                    // character in fileURL is passed to URL as given.
                                                    URL url = new URL(fileurl.replaceAll(" ", "%20"));
                                                    connection = (HttpURLConnection) url.openConnection();
                                                    connection.connect();
                                                    // A non-200 status only records a message. For 4xx
                                                    // and 5xx codes, getInputStream then throws, and the
                                                    // catch replaces this message with the exception
                                                    // text.
                                                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                                                        error="Server returned HTTP " + connection.getResponseCode()
                                                        + " " + connection.getResponseMessage();

                                                    connection.getContentLength();

                                                    // download the file
                                                    input = connection.getInputStream();

                                                    File file = new File(Environment.getExternalStorageDirectory().toString()+"/"+Global.APP_FOLDER+"/"+"XLS/");

                                                    // mkdir creates only the last directory level. The
                                                    // app folder must already exist, or the
                                                    // FileOutputStream below fails.
                                                    file.mkdir();

                                                    // Only csv, xls and xlsx choose an output file. Any
                                                    // other fileType leaves output null, so the first
                                                    // write throws and the catch records it in error.
                                                    if (fileType.equals("csv")) {

                                                        output = new FileOutputStream(Environment.getExternalStorageDirectory()  + "/" + Global.APP_FOLDER + "/XLS"+"/MyTemplate_Orginal.csv");
                                                    }

                                                    else if (fileType.equals("xls"))
                                                    {

                                                        output = new FileOutputStream(Environment.getExternalStorageDirectory()  + "/" + Global.APP_FOLDER + "/XLS"+"/MyTemplate_Orginal.xls");

                                                    }

                                                    else if (fileType.equals("xlsx"))
                                                    {

                                                        output = new FileOutputStream(Environment.getExternalStorageDirectory()  + "/" + Global.APP_FOLDER + "/XLS"+"/MyTemplate_Orginal.xlsx");
                                                    }


                                                    // Copies in 4096-byte chunks and checks for
                                                    // cancellation between chunks. Returning here still
                                                    // runs both finally blocks, which close the streams,
                                                    // disconnect, and release the wake lock. A partly
                                                    // written MyTemplate_Orginal file is left on disk.
                                                    byte data[] = new byte[4096];
                                                    int count;
                                                    while ((count = input.read(data)) != -1) {
                                                        if (isCancelled()) {
                                                            return null;
                                                        }

                                                        output.write(data, 0, count);
                                                    }

                                                } catch (Exception e) {
                                                    error=e.toString();
                                                } finally {
                                                    try {
                                                        if (output != null)
                                                            output.close();
                                                        if (input != null)
                                                            input.close();
                                                    } catch (IOException ignored) {
                                                    }

                                                    if (connection != null)
                                                        connection.disconnect();
                                                }


                                                // After the download, the template is filled the
                                                // same way as in the offline branch above. The only
                                                // differences are that receipts are read here and
                                                // that an empty list is not reported.
                                                if (fileType.equals("csv")) {

                                                    copyfiletouseoffline(Environment.getExternalStorageDirectory()  + "/" + Global.APP_FOLDER + "/XLS"+"/MyTemplate_Orginal.csv",Environment.getExternalStorageDirectory()  + "/" + Global.APP_FOLDER + "/XLS/"+"MyTemplate_Copy.csv");
                                                    try
                                                    {

                                                        File fileSource = new File(Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/XLS/"+"MyTemplate_Copy.csv");

                                                        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fileSource)));
                                                        String strLine = "";

                                                        List<String[]> rowz = new ArrayList<String[]>();

                                                        while ((strLine=br.readLine()) != null) {
                                                            String[] splitted = strLine.split(",");
                                                            rowz.add(splitted);
                                                        }

                                                        ArrayList<String> cellz= new ArrayList<String>();

                                                        // The online path fetches receipts here with no
                                                        // isEmpty check. With no receipts it still produces
                                                        // a file containing only the template lines and sets
                                                        // no error, unlike the offline path at 120.
                                                        ArrayList<InboxItem> objdetail = generatenumreceipttemplatexls(templatename);

                                                        String[] mapping = columnmapping.split("~#~");

                                                        for(int i=0;i<objdetail.size();i++)
                                                        {
                                                            ArrayList<String> row = new ArrayList<String>();
                                                            for (int k = 0; k < mapping.length; k++) {


                                                                if (!mapping[k].equals("")) {
                                                                    if (mapping[k].split("=")[1].endsWith("SINo")) {

                                                                        row.add("" + (i + 1));
                                                                    } else if (mapping[k].split("=")[1].endsWith("Retailer")) {
                                                                        row.add(objdetail.get(i).retailer);
                                                                    } else if (mapping[k].split("=")[1].endsWith("Receipt Date")) {
                                                                        SimpleDateFormat postFormater = new SimpleDateFormat("dd-MMM-yyyy kk:mm");
                                                                        String newDateStr = postFormater.format(objdetail.get(i).date);
                                                                        row.add(newDateStr);
                                                                    } else if (mapping[k].split("=")[1].endsWith("Total")) {
                                                                        Double value = new Double(objdetail.get(i).total.replace(",", "."));
                                                                        row.add(value.toString());

                                                                    } else if (mapping[k].split("=")[1].endsWith("Tax")) {
                                                                        Double value = new Double(objdetail.get(i).tax.replace(",", "."));

                                                                        row.add(value.toString());

                                                                    } else if (mapping[k].split("=")[1].endsWith("Notes")) {
                                                                        if (!objdetail.get(i).notes.equals("")) {
                                                                            row.add(objdetail.get(i).notes);
                                                                        } else {

                                                                            row.add(" ");
                                                                        }

                                                                    } else if (mapping[k].split("=")[1].endsWith("Currency")) {

                                                                        row.add(objdetail.get(i).currency);

                                                                    } else if (mapping[k].split("=")[1].endsWith("Payment Mode")) {

                                                                        row.add(objdetail.get(i).paymentmode);
                                                                    } else if (mapping[k].split("=")[1].endsWith("Account Type")) {
                                                                        row.add(objdetail.get(i).accounttype);
                                                                    } else if (mapping[k].split("=")[1].endsWith("ReceiptItemCategories")) {

                                                                        JSONArray mainarray = new JSONArray(objdetail.get(i).category);

                                                                        String category = "";
                                                                        for (int n = 0; n < mainarray.length(); n++) {

                                                                            if(mainarray.getJSONObject(n).has("category"))
                                                                            {
                                                                                category = category + mainarray.getJSONObject(n).getString("category")+ ",";
                                                                            }
                                                                        }



                                                                        row.add(category.isEmpty() ? category : category.substring(0,category.length()-1));
                                                                    }
                                                                }

                                                            }

                                                            rowz.add((String[]) row.toArray(new String[row.size()]));

                                                        }

                                                        CSVWriter cwr = new CSVWriter(new FileWriter(fileSource));
                                                        cwr.writeAll(rowz);
                                                        cwr.close();
                                                        br.close();

                                                        File source = new File(Environment.getExternalStorageDirectory() +"/" + Global.APP_FOLDER + "/XLS/"+"MyTemplate_Copy.csv");
                                                        numreceipttemplatexlsstoredlocation=numreceipttemplatexlsstoredlocation.substring(0, numreceipttemplatexlsstoredlocation.lastIndexOf(".")+1)+fileType;
                                                        File dest = new File(numreceipttemplatexlsstoredlocation);
                                                        source.renameTo(dest);


                                                    }
                                                    catch (Exception e)
                                                    {

                                                    }
                                                }

                                                else if (fileType.equals("xls"))
                                                {
                                                    try
                                                    {
                                                        copyfiletouseoffline(Environment.getExternalStorageDirectory()  + "/" + Global.APP_FOLDER + "/XLS"+"/MyTemplate_Orginal.xls",Environment.getExternalStorageDirectory()  + "/" + Global.APP_FOLDER + "/XLS/"+"MyTemplate_Copy.xls");


                                                        Sheet sheet1 = null;

                                                        jxl.Workbook wb = Workbook.getWorkbook(new FileInputStream(Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/XLS/"+"MyTemplate_Copy.xls"));
                                                        sheet1 = wb.getSheet(0);

                                                        HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(Environment.getExternalStorageDirectory()  + "/" + Global.APP_FOLDER + "/XLS/"+"MyTemplate_Copy.xls"));
                                                        HSSFSheet sheet = workbook.getSheetAt(0);
                                                        Row rowhead;
                                                        Row excelRow;
                                                        Cell cell;

                                                        for (int j = 0; j < sheet1.getRows(); j++)
                                                        {

                                                            excelRow = sheet.getRow(j);
                                                        }


                                                        ArrayList<InboxItem> objdetail = generatenumreceipttemplatexls(templatename);


                                                        String[] mapping = columnmapping.split("~#~");

                                                        for(int i=0;i<objdetail.size();i++)
                                                        {
                                                            rowhead=sheet.createRow(rowmapping+i);


                                                            for (int k = 0; k < mapping.length; k++) {

                                                                if (!mapping[k].equals("")) {
                                                                    cell=rowhead.createCell(k);
                                                                    if (mapping[k].split("=")[1].endsWith("SINo"))
                                                                    {
                                                                        cell.setCellValue(""+(i+1));

                                                                    }

                                                                    else if (mapping[k].split("=")[1].endsWith("Retailer"))
                                                                    {
                                                                        cell.setCellValue(objdetail.get(i).retailer);
                                                                    }

                                                                    else if (mapping[k].split("=")[1].endsWith("Receipt Date")) {
                                                                        SimpleDateFormat postFormater = new SimpleDateFormat("dd-MMM-yyyy kk:mm");
                                                                        String newDateStr = postFormater.format(objdetail.get(i).date);

                                                                        cell.setCellValue(newDateStr);

                                                                    } else if (mapping[k].split("=")[1].endsWith("Total")) {

                                                                        Double value=new Double(objdetail.get(i).total.replace(",","."));
                                                                        cell.setCellValue(value.toString());
                                                                    }

                                                                    else if (mapping[k].split("=")[1].endsWith("Tax")) {

                                                                        Double value=new Double(objdetail.get(i).tax.replace(",","."));
                                                                        cell.setCellValue(value.toString());
                                                                    }

                                                                    else if (mapping[k].split("=")[1].endsWith("Notes"))
                                                                    {
                                                                        if (!objdetail.get(i).notes.equals(""))
                                                                        {
                                                                            cell.setCellValue(objdetail.get(i).notes);
                                                                        }
                                                                        else
                                                                        {

                                                                            cell.setCellValue(" ");
                                                                        }

                                                                    }

                                                                    else if (mapping[k].split("=")[1].endsWith("Currency"))
                                                                    {
                                                                        cell.setCellValue(objdetail.get(i).currency);
                                                                    }

                                                                    else if (mapping[k].split("=")[1].endsWith("Payment Mode"))
                                                                    {
                                                                        cell.setCellValue(objdetail.get(i).paymentmode);
                                                                    }

                                                                    else if (mapping[k].split("=")[1].endsWith("Account Type"))
                                                                    {
                                                                        cell.setCellValue(objdetail.get(i).accounttype);
                                                                    }

                                                                    else if (mapping[k].split("=")[1].endsWith("ReceiptItemCategories"))
                                                                    {
                                                                        JSONArray mainarray = new JSONArray(objdetail.get(i).category);

                                                                        String category = "";
                                                                        for (int n = 0; n < mainarray.length(); n++) {
                                                                            if(mainarray.getJSONObject(n).has("category"))
                                                                            {
                                                                                category = category + mainarray.getJSONObject(n).getString("category")+ ",";
                                                                            }
                                                                        }

                                                                        cell.setCellValue(category.isEmpty() ? category : category.substring(0, category.length() - 1));


                                                                    }

                                                                }

                                                            }
                                                        }




                                                        FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/XLS/"+"MyTemplate_Copy.xls");
                                                        workbook.write(out);
                                                        out.close();

                                                        File source = new File(Environment.getExternalStorageDirectory() +"/" + Global.APP_FOLDER + "/XLS/"+"MyTemplate_Copy.xls");

                                                        numreceipttemplatexlsstoredlocation=numreceipttemplatexlsstoredlocation.substring(0, numreceipttemplatexlsstoredlocation.lastIndexOf(".")+1)+fileType;
                                                        File dest = new File(numreceipttemplatexlsstoredlocation);
                                                        source.renameTo(dest);
                                                    }
                                                    catch (Exception e)
                                                    {

                                                    }
                                                }

                                                else if(fileType.equals("xlsx"))
                                                {

                                                }
                                            } finally {
                                                // Pairs with acquire() at 387 and runs on every exit
                                                // from the try, including the cancellation return.
                                                mWakeLock.release();
                                            }

                                        }
                                    }
                                }
                                else
                                {
                                    // The server sent a status other than "1", so no custom
                                    // template applies.
                                    numreceiptxmltemplate = false;

                                }
                            }

                        }
                        catch (JSONException e) {
                            // Only JSON errors are caught here. error was set to null at 83 and is
                            // not set again, so a malformed response leaves no message for the
                            // caller.
                            e.printStackTrace();
                        }

                    }
                    else if (mEntry.getValue().equals("Zip - Receipt Images")) {
                        // Produces the image archive independently of any template settings.
                        generatezip();
                    }

                }
                // The result is always null. Outcomes reach the caller only through error, the
                // generated files and numreceiptxmltemplate.
                return null;
            } catch (Throwable thrown) {
                // rethrows checked exceptions without declaring them
                throw rethrow$(thrown);
            }
        }
    }

}
