package com.melleria.numr.scanreceipt;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fragment that renders the expense report PDF, with its summary, per-user receipt tables and
 * paper receipt images.
 */
public class PieChart extends Fragment {

    static int i = 1;
    static boolean barchart_visiblity = true;
    /**
     * When false, the saved chart.jpg is left out of the PDF.
     */
    boolean isvalidedchart = true;
    String showstartdate = null,showenddate = null;
    String id="";
    /**
     * Pattern for dates in the PDF. Rows and captions compare it with this default to choose
     * between fixed patterns and datformat itself.
     */
    String datformat = "dd-MMM-yyyy hh:mm:ss a";
    /**
     * Static, so every instance shares the range. Both must be set before generatepdf formats
     * them.
     */
    static Date first_date,last_date;
    double total;
    ListView list =null;
    /**
     * Maps a currency to the label printed after amounts; the value "default" means the currency
     * symbol is used.
     */
    HashMap<String,String> pdf_currency = new HashMap<String, String>();

    Context mContext = null;

    SimpleDateFormat sdf;

    ViewGroup container = null;

    Spinner empspinner = null;

    /**
     * All four start as the same undated path. generatepdf resets them and adds the layout and
     * date range to the name.
     */
    private static String pdfstoredlocation =  Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/Numreceipt_Report.pdf";
    private static String pdfstoredlocationTworeceiptperpage =  Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/Numreceipt_Report.pdf";
    private static String pdfstoredlocationThreereceiptperpage =  Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/Numreceipt_Report.pdf";
    private static String pdfstoredlocationFourreceiptperpage =  Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/Numreceipt_Report.pdf";

    /**
     * Receipts to report. Each needs a non-null currency and date, because both are used without a
     * null check.
     */
    ArrayList<InboxItem> mTempReceiptList = new ArrayList<InboxItem>();

    /**
     * Page event for the free plans: every page gets a watermark behind its content and the footer
     * from addFooter.
     */
    class MyPdfPageEventHelper extends PdfPageEventHelper {
        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // watermark for the free plans
            ColumnText.showTextAligned(writer.getDirectContentUnder(), Element.ALIGN_CENTER,
                    new Phrase("NumReceipt", new Font(Font.FontFamily.HELVETICA, 70f, Font.ITALIC, BaseColor.LIGHT_GRAY)),
                    300f, 400f, 45f);
            PieChart.this.addFooter(writer);
        }
    }

    /**
     * Builds the expense report for mTempReceiptList and writes it to the app's PDF folder.
     * receiptperpage "One", "Two" or "Three" picks that image layout, and any other value gives
     * four per page. mContext, container, empspinner, sdf, first_date and last_date must be set
     * first. Errors are not passed to the caller: JSON and iText errors are only printed, and
     * anything else is also reported to the server.
     */
    public void generatepdf(final String receiptperpage) {

        try {

            ArrayList<InboxItem> mTempReceiptList = this.mTempReceiptList;
            Font cellfont = new Font();
            cellfont.setSize(8f);

            PdfPTable table1; // paper receipt images
            // Eleven relative widths that sum to 250, so the item-details column at 70 gets 28% of
            // the table. Width 110% makes the table wider than the page's text area.
            PdfPTable table2 = new PdfPTable(11); // receipt details table
            table2.setWidthPercentage(110);
            table2.setWidths(new float[]{
                    10f, 20f, 22f, 20f, 20f, 18f, 15f, 15f, 20f, 70f, 20f});

            if (receiptperpage.equals("One"))
            {
                // Each call resets the stored paths to the undated base, because the dated name is
                // made with replace on this value. Without the reset, a second run would add a
                // second suffix after the first.
                pdfstoredlocation = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/Numreceipt_Report.pdf";
                table1 = new PdfPTable(1);
            }
            else if (receiptperpage.equals("Two"))
            {
                pdfstoredlocationTworeceiptperpage = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/Numreceipt_Report.pdf";
                // Four columns hold two receipts per row, each as a narrow empty cell (10)
                // followed by its 85-wide image cell.
                table1 = new PdfPTable(4);
                table1.setWidths(new float[]{
                        10f, 85f, 10f, 85f});
            } else if (receiptperpage.equals("Three"))
            {
                pdfstoredlocationThreereceiptperpage = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/Numreceipt_Report.pdf";
                table1 = new PdfPTable(4);
                table1.setWidths(new float[]{
                        10f, 85f, 10f, 85f});
            } else {
                pdfstoredlocationFourreceiptperpage = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/Numreceipt_Report.pdf";
                table1 = new PdfPTable(4);
                table1.setWidths(new float[]{
                        10f, 85f, 10f, 85f});
            }

            table1.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            table1.setWidthPercentage(100);

            // Holds the missing-paper-receipt message printed after each user's images.
            PdfPTable table3 = new PdfPTable(1);
            table3.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            table3.setWidthPercentage(100);


            Phrase mTH_Receipt = new Phrase("Receipt Details");
            PdfPCell cell_RD = new PdfPCell(mTH_Receipt);
            cell_RD.setColspan(11);
            cell_RD.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell_RD.setUseBorderPadding(true);
            cell_RD.setBorderWidthTop(1.5f);
            cell_RD.setBorderWidthLeft(1.5f);
            cell_RD.setBorderWidthRight(1.5f);
            cell_RD.setBorderColor(BaseColor.BLACK);
            table2.addCell(cell_RD);
            BaseFont bf = BaseFont.createFont(BaseFont.TIMES_ROMAN,
                    BaseFont.CP1252, BaseFont.EMBEDDED);
            Font THF_Receipt = new Font(bf, 12);

            // The outer frame uses 1.5 pt on the left of the first column and the right of the
            // last. Inner lines are 0.5 pt and row separators 0.25 pt.
            mTH_Receipt = new Phrase("No", THF_Receipt);
            cell_RD = new PdfPCell(mTH_Receipt);
            cell_RD.setUseBorderPadding(true);
            cell_RD.setBorder(Rectangle.NO_BORDER);
            cell_RD.setBorderWidthTop(0.5f);
            cell_RD.setBorderWidthRight(0.5f);
            cell_RD.setBorderWidthLeft(1.5f);
            cell_RD.setBorderColor(BaseColor.BLACK);
            table2.addCell(cell_RD);


            mTH_Receipt = new Phrase("Retailer Name", THF_Receipt);
            cell_RD = new PdfPCell(mTH_Receipt);
            cell_RD.setUseBorderPadding(true);
            cell_RD.setBorder(Rectangle.NO_BORDER);
            cell_RD.setBorderWidthTop(0.5f);
            cell_RD.setBorderWidthRight(0.5f);
            cell_RD.setBorderColor(BaseColor.BLACK);
            table2.addCell(cell_RD);

            mTH_Receipt = new Phrase("Receipt Date", THF_Receipt);
            cell_RD = new PdfPCell(mTH_Receipt);
            table2.addCell(cell_RD);

            mTH_Receipt = new Phrase("Account Type", THF_Receipt);
            cell_RD = new PdfPCell(mTH_Receipt);
            table2.addCell(cell_RD);

            mTH_Receipt = new Phrase("Payment Mode", THF_Receipt);
            cell_RD = new PdfPCell(mTH_Receipt);
            table2.addCell(cell_RD);

            mTH_Receipt = new Phrase("Notes", THF_Receipt);
            cell_RD = new PdfPCell(mTH_Receipt);
            table2.addCell(cell_RD);

            mTH_Receipt = new Phrase("Total", THF_Receipt);
            cell_RD = new PdfPCell(mTH_Receipt);
            table2.addCell(cell_RD);

            mTH_Receipt = new Phrase("Tax", THF_Receipt);
            cell_RD = new PdfPCell(mTH_Receipt);
            table2.addCell(cell_RD);

            mTH_Receipt = new Phrase("User ID", THF_Receipt);
            cell_RD = new PdfPCell(mTH_Receipt);
            table2.addCell(cell_RD);

            mTH_Receipt = new Phrase("");
            cell_RD = new PdfPCell(mTH_Receipt);

            // Widths match table5 in every row, so item columns line up under these headings.
            PdfPTable cat_table = new PdfPTable(4);
            cat_table.setWidthPercentage(102);
            cat_table.setWidths(new float[]{
                    10f, 20f, 25f, 15f});

            mTH_Receipt = new Phrase("Receipt Item Details");
            PdfPCell rec_item_cat = new PdfPCell(mTH_Receipt);
            rec_item_cat.setHorizontalAlignment(Element.ALIGN_CENTER);
            rec_item_cat.setColspan(4);
            rec_item_cat.setBorder(Rectangle.NO_BORDER);
            cat_table.addCell(rec_item_cat);


            mTH_Receipt = new Phrase("ID", THF_Receipt);
            rec_item_cat = new PdfPCell(mTH_Receipt);
            rec_item_cat.setBorder(Rectangle.NO_BORDER);
            rec_item_cat.setBorderWidthTop(0.5f);
            rec_item_cat.setBorderWidthRight(0.5f);
            rec_item_cat.setBorderColor(BaseColor.BLACK);
            cat_table.addCell(rec_item_cat);

            mTH_Receipt = new Phrase("Name", THF_Receipt);
            rec_item_cat = new PdfPCell(mTH_Receipt);
            rec_item_cat.setBorder(Rectangle.NO_BORDER);
            rec_item_cat.setBorderWidthTop(0.5f);
            rec_item_cat.setBorderWidthRight(0.5f);
            rec_item_cat.setBorderColor(BaseColor.BLACK);
            cat_table.addCell(rec_item_cat);

            mTH_Receipt = new Phrase("Category", THF_Receipt);
            rec_item_cat = new PdfPCell(mTH_Receipt);
            rec_item_cat.setBorder(Rectangle.NO_BORDER);
            rec_item_cat.setBorderWidthTop(0.5f);
            rec_item_cat.setBorderWidthRight(0.5f);
            rec_item_cat.setBorderColor(BaseColor.BLACK);
            cat_table.addCell(rec_item_cat);

            mTH_Receipt = new Phrase("Price", THF_Receipt);
            rec_item_cat = new PdfPCell(mTH_Receipt);
            rec_item_cat.setBorder(Rectangle.NO_BORDER);
            rec_item_cat.setBorderWidthTop(0.5f);
            rec_item_cat.setBorderColor(BaseColor.BLACK);
            cat_table.addCell(rec_item_cat);


            cell_RD.setBorder(Rectangle.NO_BORDER);
            cell_RD.setBorderWidthTop(0.5f);
            cell_RD.setBorderWidthRight(0.5f);
            cell_RD.setBorderColor(BaseColor.BLACK);
            cell_RD.addElement(cat_table);
            table2.addCell(cell_RD);


            mTH_Receipt = new Phrase("Paper Receipt", THF_Receipt);
            cell_RD = new PdfPCell(mTH_Receipt);
            cell_RD.setUseBorderPadding(true);
            cell_RD.setBorder(Rectangle.NO_BORDER);
            cell_RD.setBorderWidthTop(0.5f);
            cell_RD.setBorderWidthRight(1.5f);
            cell_RD.setBorderColor(BaseColor.BLACK);
            table2.addCell(cell_RD);

            // Top block, with the logo and summary on the left and the title, chart and bar chart
            // note on the right.
            PdfPTable table4 = new PdfPTable(2);
            table4.setWidthPercentage(100);
            table4.setWidths(new float[]{
                    50f, 50f});
            table4.getDefaultCell().setBorder(Rectangle.NO_BORDER);


            PdfPTable table = new PdfPTable(1);
            Paragraph pcompanyName = new Paragraph();

            Font ffont = FontFactory.getFont("Times-Roman", 12, Font.BOLD);
            SharedPreferences settings = mContext.getSharedPreferences(
                    "Settings", Context.MODE_PRIVATE);
            PdfPCell cell = null;
            // numbers of the receipts without a paper receipt image, comma separated
            String noPaperReceipts = "";

            String nfile = null;
            try {
                // These plans get the business logo when one is uploaded. All other plans, and
                // these plans without an uploaded logo, get the launcher icon and the website line
                // in the summary.
                if (settings.getString("planType", "FREE").equals("PLUS") || settings.getString("planType", "FREE").equals("PRO")
                        || settings.getString("planType", "FREE").equals("BUSINESSPLUS") || settings.getString("planType", "FREE").equals("BUSINESSPRO")
                        || settings.getString("planType", "FREE").equals("ACCOUNTANTPRO") || settings.getString("planType", "FREE").equals("ACCOUNTANTFREE")) {
                    // For Business Logo
                    if (settings.getBoolean("uploadbusinesslogo", false)) {
                        // Online, the logo comes from MainActivity.businessLogoURL. A null or
                        // empty URL leaves nfile null, so Image.getInstance throws and the catch
                        // below puts text in its place.
                        if (Global.dc.isConnectingToInternet()) {
                            if (MainActivity.businessLogoURL != null && !MainActivity.businessLogoURL.equals(""))
                                nfile = MainActivity.businessLogoURL;
                        } else {
                            // Offline, the logo is read from the local file that the other
                            // branches fill with the launcher icon when it is missing.
                            String durl = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/numreceiptnewlogo.png";
                            nfile = durl;
                        }

                    } else {
                        String durl = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/numreceiptnewlogo.png";

                        Bitmap logoBitmap = BitmapFactory.decodeResource(this.mContext.getResources(),
                                R.drawable.launcher_icon);

                        File f11 = new File(durl);

                        // The launcher icon is written only when the file is missing, so an
                        // existing file at this path is used as it is.
                        if (!f11.exists()) {
                            FileOutputStream out = new FileOutputStream(f11);
                            logoBitmap
                                    .compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();

                            out.close();
                        }
                        // Added before the Email line, so the website link is the first line of
                        // the summary.
                        pcompanyName.add(new Chunk("https://www.scanapp.example", ffont));
                        nfile = durl;
                    }
                } else {
                    String durl = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/numreceiptnewlogo.png";

                    Bitmap logoBitmap = BitmapFactory.decodeResource(this.mContext.getResources(),
                            R.drawable.launcher_icon);

                    File f11 = new File(durl);

                    if (!f11.exists()) {
                        FileOutputStream out = new FileOutputStream(f11);
                        logoBitmap
                                .compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();

                        out.close();
                    }
                    pcompanyName.add(new Chunk("https://www.scanapp.example", ffont));
                    nfile = durl;
                }

                Image D = Image.getInstance(nfile);
                // The logo is drawn in an 80 × 80 pt box whatever its aspect ratio.
                D.scaleAbsolute(80f, 80f);
                D.setAlignment(Element.ALIGN_RIGHT);
                cell = new PdfPCell(D);
            } catch (Exception e) {
                Phrase p = new Phrase("NumReceipt");
                cell = new PdfPCell(p);
            }

            cell.setBackgroundColor(BaseColor.WHITE);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);

            // The header shows the signed-in user, except when a business owner picks one other
            // employee; then it shows that employee's id, which also limits the totals and
            // sections below. For a business owner the spinner must have a selected item, or the
            // equals call throws.
            String emailId = MainActivity.sUsername;
            String spinneremp = (String) empspinner.getSelectedItem();
            String role = settings.getString("RoleName", "");
            Boolean chck_bool = !role.equals("");
            if (chck_bool) {
                if (role.equals("BUSINESSOWNER")) {
                    if (!spinneremp.equals("All Employees") && !spinneremp.equals(MainActivity.sUsername)) {
                        emailId = spinneremp;
                    }

                }
            }

            SimpleDateFormat pickerFormat = new SimpleDateFormat("dd-MMM-yyyy");

            String datepickerStartDate = pickerFormat.format(first_date);
            String datepickerEndDate = pickerFormat.format(last_date);

            String orgStartDate = pickerFormat.format(first_date);
            String orgEndDate = pickerFormat.format(last_date);

            // Both strings come from the same first_date, so neither before nor after holds and
            // the last branch sets showstartdate. The end date below works the same way. These
            // values only go into the file name, since both are formatted again after
            // document.open.
            if(pickerFormat.parse(datepickerStartDate).before(pickerFormat.parse(orgStartDate)))
            {
                boolean type_of = datformat.contains("dd-MMM-yyyy");
                if(type_of)
                    showstartdate = orgStartDate;
                else
                    showstartdate = pickerFormat.format(first_date);


            }
            else if(pickerFormat.parse(datepickerStartDate).after(pickerFormat.parse(orgStartDate)))
            {
                showstartdate = datepickerStartDate;
            }
            else
            {
                showstartdate = datepickerStartDate;
            }

            if(pickerFormat.parse(datepickerEndDate).after(pickerFormat.parse(orgEndDate)))
            {
                showenddate = orgEndDate;
            }
            else if(pickerFormat.parse(datepickerEndDate).before(pickerFormat.parse(orgEndDate)))
            {
                showenddate = datepickerEndDate;
            }
            else
            {
                showenddate = datepickerEndDate;
            }
            pdfstoredlocation = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/Numreceipt_Report.pdf";
            Document document = new Document();
            // A writer is first opened on the undated path. If creating the dated file below
            // throws, pdfWriter still refers to this one.
            PdfWriter pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(pdfstoredlocation));
            try {
                if(receiptperpage.equals("One"))
                {
                    // The name carries the layout and the range, as
                    // Numreceipt_Report_1perpage_<start>_<end>.pdf with both dates in dd-MMM-yyyy.
                    // Each layout and range gets its own file, and a rerun overwrites it.
                    pdfstoredlocation = pdfstoredlocation.replace("Numreceipt_Report", "Numreceipt_Report_1perpage_"+showstartdate+"_"+showenddate);
                    pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(pdfstoredlocation));
                }
                else if(receiptperpage.equals("Two"))
                {
                    pdfstoredlocationTworeceiptperpage = pdfstoredlocationTworeceiptperpage.replace("Numreceipt_Report", "Numreceipt_Report_2perpage_"+showstartdate+"_"+showenddate);
                    pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(pdfstoredlocationTworeceiptperpage));
                }
                else if(receiptperpage.equals("Three"))
                {
                    pdfstoredlocationThreereceiptperpage = pdfstoredlocationThreereceiptperpage.replace("Numreceipt_Report", "Numreceipt_Report_3perpage_"+showstartdate+"_"+showenddate);
                    pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(pdfstoredlocationThreereceiptperpage));
                }
                else
                {
                    pdfstoredlocationFourreceiptperpage = pdfstoredlocationFourreceiptperpage.replace("Numreceipt_Report", "Numreceipt_Report_4perpage_"+showstartdate+"_"+showenddate);
                    pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(pdfstoredlocationFourreceiptperpage));
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (DocumentException e) {
                e.printStackTrace();
            }

            InboxItem MT;
            // Only the free plans get the watermark and footer page event.
            if (settings.getString("planType", "FREE").equals("FREE") || settings.getString("planType", "FREE").equals("BUSINESSFREE") || settings.getString("planType", "FREE").equals("ACCOUNTANTFREE")) {

                MyPdfPageEventHelper objPdfPageEventHelper = new MyPdfPageEventHelper();
                pdfWriter.setPageEvent(objPdfPageEventHelper);
            }
            document.open();

            pcompanyName.add(new Chunk("\n\nEmail\t  : ", ffont));
            pcompanyName.add(new Chunk(emailId, cellfont));
            pcompanyName.add(new Chunk("\nFrom Date : ", ffont));

            // Cutting off the time gives the start date pattern. With the default datformat this
            // is dd-MMM-yyyy followed by a space, and the end date below uses plain dd-MMM-yyyy. A
            // datformat without " hh:mm:ss a" is used unchanged, time included.
            String date_format = datformat.replace(" hh:mm:ss a", " ");
            SimpleDateFormat dataformat = new SimpleDateFormat(date_format);
            showstartdate = dataformat.format(first_date);

            pcompanyName.add(new Chunk(showstartdate, cellfont));
            pcompanyName.add(new Chunk("\nTo date   : ", ffont));
            date_format = datformat.replace(" hh:mm:ss a", "");
            dataformat = new SimpleDateFormat(date_format);
            showenddate = dataformat.format(last_date);
            pcompanyName.add(new Chunk(showenddate, cellfont));

            float itotal = 0, tax = 0;
            ArrayList<String> email = new ArrayList<String>();
            email.add(emailId);

            // Totals count only receipts whose account type passes isValidAccountType and whose
            // currency matches the one picked on screen. A business owner viewing one employee
            // sums only that employee's receipts. Otherwise each new non-null user id is appended
            // to email after emailId, and that order sets the order of the user sections below.
            for (int i = 0; i < mTempReceiptList.size(); i++)
            {
                MT = mTempReceiptList.get(i);
                if (chck_bool) {
                    if (role.equals("BUSINESSOWNER") && !spinneremp.equals("All Employees")) {
                        if (emailId.equals(MT.userid)) {
                            if (isValidAccountType(MT.accounttype)) {
                                if (isValidcurrnecy(MT.currency.trim(), ((TextView)container.findViewById(R.id.currencyselected)).getText().toString())) {
                                    // Amounts go through Global.formatDouble and are parsed back
                                    // with Float.valueOf, so its output has to parse as a number.
                                    // A NumberFormatException ends generation in the outer catch.
                                    // Sums are kept in float.
                                    itotal += Float.valueOf(Global.formatDouble(MT.total));
                                    tax += Float.valueOf(Global.formatDouble(MT.tax));
                                }
                            }
                        }
                    } else {
                        if (isValidAccountType(MT.accounttype)) {
                            if (isValidcurrnecy(MT.currency.trim(), ((TextView)container.findViewById(R.id.currencyselected)).getText().toString())) {
                                itotal += Float.valueOf(Global.formatDouble(MT.total));
                                tax += Float.valueOf(Global.formatDouble(MT.tax));
                                if (MT.userid != null && !email.contains(MT.userid))
                                    email.add(MT.userid);
                            }
                        }
                    }
                } else {
                    if (isValidAccountType(MT.accounttype)) {
                        if (isValidcurrnecy(MT.currency.trim(), ((TextView)container.findViewById(R.id.currencyselected)).getText().toString())) {
                            itotal += Float.valueOf(Global.formatDouble(MT.total));
                            tax += Float.valueOf(Global.formatDouble(MT.tax));
                            if (MT.userid != null && !email.contains(MT.userid))
                                email.add(MT.userid);
                        }
                    }
                }
            }

            // email must not change after this iterator is taken, because it is walked by the
            // section loop below.
            Iterator<String> iterator = email.iterator();
            pcompanyName.add(new Chunk("\nTotal\t  : ", ffont));
            String typeData   = ((TextView)container.findViewById(R.id.currencyselected)).getText().toString();
            if (typeData == null || typeData.equals(""))
                typeData = settings.getString("Default Currency", "USD");

            // pdf_currency maps a currency to the label printed after amounts, and a value of
            // "default" in any case means Global.getCurrencySymbol is used instead. When the map
            // is not empty it needs an entry for typeData: a missing key gives null here, and the
            // whole PDF is abandoned in the outer catch.
            if(pdf_currency != null) {
                if (!typeData.equals("") && pdf_currency.size() > 0) {
                    String j = pdf_currency.get(typeData);
                    if (!j.equalsIgnoreCase("default"))
                    {
                        pcompanyName.add(new Chunk(Global.formatDouble(itotal) + " " + pdf_currency.get(typeData), cellfont));
                    }
                    else
                    {
                        pcompanyName.add(new Chunk(Global.formatDouble(itotal) + " " + Global.getCurrencySymbol(typeData), cellfont));
                    }
                }else
                {
                    pcompanyName.add(new Chunk(Global.formatDouble(itotal) + " " + Global.getCurrencySymbol(typeData), cellfont));
                }
            }else
            {
                pcompanyName.add(new Chunk(Global.formatDouble(itotal) + " " + Global.getCurrencySymbol(typeData), cellfont));

            }

            pcompanyName.add(new Chunk("\nTax \t  : ", ffont));
            // Same label rule as for the total.
            if(pdf_currency != null) {
                if (!typeData.equals("") && pdf_currency.size() > 0) {
                    String j = pdf_currency.get(typeData);
                    if (!j.equalsIgnoreCase("default"))
                    {
                        pcompanyName.add(new Chunk(Global.formatDouble(tax) + " " + pdf_currency.get(typeData), cellfont));
                    }
                    else {
                        pcompanyName.add(new Chunk(Global.formatDouble(tax) + " " + Global.getCurrencySymbol(typeData), cellfont));
                    }
                }else
                {
                    pcompanyName.add(new Chunk(Global.formatDouble(tax) + " " + Global.getCurrencySymbol(typeData), cellfont));
                }
            }else
            {
                pcompanyName.add(new Chunk(Global.formatDouble(tax) + " " + Global.getCurrencySymbol(typeData), cellfont));
            }


            Phrase pname = new Phrase(pcompanyName);

            cell = new PdfPCell(pname);

            cell.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell);

            table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            table4.addCell(table);

            Font paraFont = FontFactory.getFont("Times-Roman", 16, Font.BOLD);
            paraFont.setSize(25);
            table = new PdfPTable(1);
            table.setWidthPercentage(100);
            table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            PdfPCell titleCell = new PdfPCell(new Phrase("Expense Report", paraFont));
            titleCell.setPaddingTop(10);
            titleCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            titleCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(titleCell);

            // Used only when present. It is decoded and re-encoded as PNG, then placed at its own
            // width and height.
            String in = Environment.getExternalStorageDirectory() + "/" + Global.APP_FOLDER + "/PDF/chart.jpg";
            File imgFile = new File(in);

            if (isvalidedchart) {
                if (imgFile.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    Image myImg = Image.getInstance(stream.toByteArray());
                    myImg.scaleAbsolute(myImg.getWidth(), myImg.getHeight());
                    myImg.setAlignment(Element.ALIGN_RIGHT);
                    PdfPCell cell2 = new PdfPCell(myImg);
                    cell2.setPaddingTop(10);
                    cell2.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell2.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cell2);
                }
            }

            if (barchart_visiblity) {

                Font f5 = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.BOLDITALIC);

                Font noteFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.ITALIC);

                // Underline 0.6 pt thick, 2 pt below the baseline.
                Chunk noteChunk = new Chunk("Note:", f5);
                noteChunk.setUnderline(0.6f, -2f);
                Phrase pname1 = new Phrase(noteChunk);
                pname1.add(new Chunk(" Only 6 categories shown in bar chart view.", noteFont));
                PdfPCell cell8 = new PdfPCell(pname1);
                cell8.setPaddingTop(10);
                cell8.setPaddingLeft(30);
                cell8.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell8.setBorder(Rectangle.NO_BORDER);
                table.addCell(cell8);
            }


            table4.addCell(table);
            PdfPCell cellGap = new PdfPCell();
            cellGap.setMinimumHeight(10);
            cellGap.setColspan(2);
            cellGap.setBorder(Rectangle.NO_BORDER);
            table4.addCell(cellGap);
            // Document() already starts in A4, and setting it here applies to pages begun from now
            // on.
            document.setPageSize(PageSize.A4);
            // getheader is added for every plan except PLUS and PRO, free plans included.
            if (!settings.getString("planType", "FREE").equals("PLUS") && !settings.getString("planType", "FREE").equals("PRO")) {
                document.add(getheader(pdfWriter, cellfont));
            }
            document.add(table4);

            // s: account number shown for business owners, k: receipts laid out two per page,
            // threeCount: receipts laid out three per page
            int s = 1, k = 0, threeCount = 0;
            boolean noReceiptFound = true;

            if (!mTempReceiptList.equals("null") && !mTempReceiptList.isEmpty() && mTempReceiptList.size() > 0) {

                // One section per user id in email, in insertion order. Each section has, for
                // business owners, an account heading, then the detail rows of table2, a new page,
                // the images in table1, the missing-paper list in table3 and another new page.
                while (iterator.hasNext()) {

                    String val = iterator.next();

                    int cnt = 0;
                    // cnt restarts at 1 for each user. The No column, the image captions and the
                    // missing-paper list all share it, so their numbers match.
                    for (int i = 0; i < mTempReceiptList.size(); i++) {
                        MT = mTempReceiptList.get(i);

                        if (val.equals(MT.userid)) {
                            if (isValidAccountType(MT.accounttype)) {
                                String type_dat = ((TextView)container.findViewById(R.id.currencyselected)).getText().toString();

                                if (isValidcurrnecy(MT.currency.trim(), type_dat)) {
                                    Global.getCurrencySymbol(MT.currency);

                                    cnt++;
                                    String processdate;

                                    // The eleven cells of a row must follow the heading order
                                    // built above: No, retailer, date, account type, payment mode,
                                    // notes, total, tax, user id, item table, paper receipt.
                                    mTH_Receipt = new Phrase(String.valueOf(cnt), cellfont);
                                    cell_RD = new PdfPCell(mTH_Receipt);
                                    cell_RD.setUseBorderPadding(true);
                                    cell_RD.setBorder(Rectangle.NO_BORDER);
                                    cell_RD.setBorderWidthTop(0.25f);
                                    cell_RD.setBorderWidthBottom(0.25f);
                                    cell_RD.setBorderWidthRight(0.5f);
                                    cell_RD.setBorderWidthLeft(1.5f);
                                    cell_RD.setBorderColor(BaseColor.BLACK);
                                    table2.addCell(cell_RD);

                                    mTH_Receipt = new Phrase(MT.retailer, cellfont);
                                    cell_RD = new PdfPCell(mTH_Receipt);
                                    cell_RD.setUseBorderPadding(true);
                                    cell_RD.setBorder(Rectangle.NO_BORDER);
                                    cell_RD.setBorderWidthTop(0.25f);
                                    cell_RD.setBorderWidthBottom(0.25f);
                                    cell_RD.setBorderWidthRight(0.5f);
                                    cell_RD.setBorderColor(BaseColor.BLACK);
                                    table2.addCell(cell_RD);

                                    // Rows show the full date and time when datformat contains the
                                    // default pattern, and datformat itself otherwise.
                                    SimpleDateFormat rowFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a");
                                    if (datformat.contains("dd-MMM-yyyy hh:mm:ss a")) {
                                        processdate = rowFormat.format(MT.date).toString();
                                        mTH_Receipt = new Phrase(processdate, cellfont);
                                        // addCell stores a copy of the cell. So the same object
                                        // can take a new phrase and be added again, keeping the
                                        // borders set on the retailer cell.
                                        cell_RD.setPhrase(mTH_Receipt);
                                        table2.addCell(cell_RD);
                                    } else {
                                        rowFormat = new SimpleDateFormat(datformat);
                                        processdate = rowFormat.format(MT.date).toString();
                                        mTH_Receipt = new Phrase(processdate, cellfont);
                                        cell_RD.setPhrase(mTH_Receipt);
                                        table2.addCell(cell_RD);

                                    }

                                    mTH_Receipt = new Phrase(MT.accounttype, cellfont);
                                    cell_RD.setPhrase(mTH_Receipt);
                                    table2.addCell(cell_RD);

                                    mTH_Receipt = new Phrase(MT.paymentmode, cellfont);
                                    cell_RD.setPhrase(mTH_Receipt);
                                    table2.addCell(cell_RD);

                                    mTH_Receipt = new Phrase(MT.notes, cellfont);
                                    cell_RD.setPhrase(mTH_Receipt);
                                    table2.addCell(cell_RD);

                                    String slipCurrencySymbol = MT.currency;

                                    // Row amounts use the receipt's own currency with the same
                                    // label rule as the summary. Whenever the map is not empty, it
                                    // needs an entry for every receipt currency.
                                    if(pdf_currency != null) {
                                        if (!slipCurrencySymbol.equals("") && pdf_currency.size() > 0) {

                                            String j = pdf_currency.get(slipCurrencySymbol);
                                            if (!j.equalsIgnoreCase("default")) {
                                                mTH_Receipt = new Phrase(Global.formatDouble(Global.getDouble(MT.total)) + " " + pdf_currency.get(slipCurrencySymbol), cellfont);
                                                cell_RD.setPhrase(mTH_Receipt);
                                            } else {
                                                mTH_Receipt = new Phrase(Global.formatDouble(Global.getDouble(MT.total)) + " " + Global.getCurrencySymbol(MT.currency), cellfont);
                                                cell_RD.setPhrase(mTH_Receipt);
                                            }
                                        }else
                                        {
                                            mTH_Receipt = new Phrase(Global.formatDouble(Global.getDouble(MT.total)) + " " + Global.getCurrencySymbol(MT.currency), cellfont);
                                            cell_RD.setPhrase(mTH_Receipt);
                                        }
                                    }else
                                    {
                                        mTH_Receipt = new Phrase(Global.formatDouble(Global.getDouble(MT.total)) + " " + Global.getCurrencySymbol(MT.currency), cellfont);
                                        cell_RD.setPhrase(mTH_Receipt);
                                    }
                                    table2.addCell(cell_RD);

                                    // fails on an amount that is not a number
                                    Float.valueOf(MT.total).floatValue();

                                    if(pdf_currency != null) {
                                        if (!slipCurrencySymbol.equals("") && pdf_currency.size() > 0) {

                                            String j = pdf_currency.get(slipCurrencySymbol);
                                            if (!j.equalsIgnoreCase("default")) {
                                                mTH_Receipt = new Phrase(Global.formatDouble(Global.getDouble(MT.tax)) + " " + pdf_currency.get(slipCurrencySymbol), cellfont);
                                                cell_RD.setPhrase(mTH_Receipt);
                                            } else {
                                                mTH_Receipt = new Phrase(Global.formatDouble(Global.getDouble(MT.tax)) + " " + Global.getCurrencySymbol(MT.currency), cellfont);
                                                cell_RD.setPhrase(mTH_Receipt);
                                            }
                                        }else
                                        {
                                            mTH_Receipt = new Phrase(Global.formatDouble(Global.getDouble(MT.tax)) + " " + Global.getCurrencySymbol(MT.currency), cellfont);
                                            cell_RD.setPhrase(mTH_Receipt);
                                        }
                                    }else
                                    {
                                        mTH_Receipt = new Phrase(Global.formatDouble(Global.getDouble(MT.tax)) + " " + Global.getCurrencySymbol(MT.currency), cellfont);
                                        cell_RD.setPhrase(mTH_Receipt);
                                    }
                                    table2.addCell(cell_RD);
                                    // Same parse check for the tax.
                                    Float.valueOf(MT.tax).floatValue();


                                    mTH_Receipt = new Phrase(MT.userid, cellfont);
                                    cell_RD.setPhrase(mTH_Receipt);
                                    table2.addCell(cell_RD);

                                    // Keep these widths equal to cat_table's above.
                                    PdfPTable table5 = new PdfPTable(4);
                                    table5.setWidthPercentage(102);
                                    table5.setWidths(new float[]{
                                            10f, 20f, 25f, 15f});

                                    // A receipt with no item list still gets one empty cell, 25 pt
                                    // high, across the four item columns.
                                    if (MT.category == null) {
                                        mTH_Receipt = new Phrase("");
                                        PdfPCell cell_RD2 = new PdfPCell(mTH_Receipt);
                                        cell_RD2.setColspan(4);
                                        cell_RD2.setBorder(Rectangle.NO_BORDER);
                                        cell_RD2.setMinimumHeight(25);
                                        table5.addCell(cell_RD2);
                                    } else {
                                        PdfPCell cellcategory;

                                        // category is a JSON array of objects with id, name,
                                        // category and price. Bad JSON or a missing key throws
                                        // JSONException, which ends generation without the server
                                        // report.
                                        String categoryJson = mTempReceiptList.get(i).category.toString();
                                        JSONArray jsonArray = new JSONArray(categoryJson);
                                        if (jsonArray.length() > 0) {
                                            for (int j = 0; j < jsonArray.length(); j++) {

                                                Phrase catid = new Phrase(String.valueOf(jsonArray.getJSONObject(j).getString("id")), cellfont);

                                                PdfPCell catid_table = new PdfPCell(catid);
                                                catid_table.setBorder(Rectangle.NO_BORDER);
                                                catid_table.setBorderWidthRight(0.5f);
                                                catid_table.setMinimumHeight(25);

                                                // Only items after the first get a 0.5 pt line above
                                                // them, so no line is drawn between the headings and
                                                // the first item.
                                                if (j > 0) {
                                                    catid_table.setBorderWidthTop(0.5f);
                                                    catid_table.setBorderColor(BaseColor.BLACK);
                                                }

                                                table5.addCell(catid_table);

                                                // An item named exactly Item1 or item1 is shown with
                                                // an empty name cell.
                                                if ("Item1".equals(jsonArray.getJSONObject(j).getString("name")) || "item1".equals(jsonArray.getJSONObject(j).getString("name"))) {
                                                    cellcategory = new PdfPCell(new Phrase(""));
                                                } else {
                                                    cellcategory = new PdfPCell(new Phrase(jsonArray.getJSONObject(j).getString("name"), cellfont));
                                                }

                                                cellcategory.setBorder(Rectangle.NO_BORDER);
                                                cellcategory.setBorderWidthRight(0.5f);
                                                cellcategory.setMinimumHeight(25);

                                                if (j > 0) {
                                                    cellcategory.setBorderWidthTop(0.5f);
                                                    cellcategory.setBorderColor(BaseColor.BLACK);
                                                }


                                                table5.addCell(cellcategory);

                                                Phrase catname = new Phrase(jsonArray.getJSONObject(j).getString("category"), cellfont);

                                                PdfPCell catname_table = new PdfPCell(catname);
                                                catname_table.setBorder(Rectangle.NO_BORDER);
                                                catname_table.setMinimumHeight(25);
                                                catname_table.setBorderWidthRight(0.5f);
                                                if (j > 0) {
                                                    catname_table.setBorderWidthTop(0.5f);
                                                    catname_table.setBorderColor(BaseColor.BLACK);
                                                }
                                                table5.addCell(catname_table);

                                                if(pdf_currency != null) {
                                                    if (!slipCurrencySymbol.equals("") && pdf_currency.size() > 0) {
                                                        String j1 = pdf_currency.get(slipCurrencySymbol);
                                                        if (!j1.equalsIgnoreCase("default")) {
                                                            cellcategory = new PdfPCell(new Phrase(Global.formatDouble(Global.getDouble(jsonArray.getJSONObject(j).getString("price"))) + " " + pdf_currency.get(slipCurrencySymbol), cellfont));
                                                        } else {
                                                            cellcategory = new PdfPCell(new Phrase(Global.formatDouble(Global.getDouble(jsonArray.getJSONObject(j).getString("price"))) + " " + Global.getCurrencySymbol(MT.currency), cellfont));
                                                        }
                                                    }else
                                                    {
                                                        cellcategory = new PdfPCell(new Phrase(Global.formatDouble(Global.getDouble(jsonArray.getJSONObject(j).getString("price"))) + " " + Global.getCurrencySymbol(MT.currency), cellfont));
                                                    }
                                                }else
                                                {
                                                    cellcategory = new PdfPCell(new Phrase(Global.formatDouble(Global.getDouble(jsonArray.getJSONObject(j).getString("price"))) + " " + Global.getCurrencySymbol(MT.currency), cellfont));
                                                }

                                                cellcategory.setBorder(Rectangle.NO_BORDER);
                                                cellcategory.setMinimumHeight(25);
                                                if (j > 0) {
                                                    cellcategory.setBorderWidthTop(0.5f);
                                                    cellcategory.setBorderColor(BaseColor.BLACK);
                                                }


                                                table5.addCell(cellcategory);
                                            }
                                        }
                                    }
                                    mTH_Receipt = new Phrase("");
                                    cell_RD = new PdfPCell(mTH_Receipt);
                                    cell_RD.setUseBorderPadding(true);
                                    cell_RD.setBorder(Rectangle.NO_BORDER);
                                    cell_RD.setBorderWidthTop(0.25f);
                                    cell_RD.setBorderWidthBottom(0.25f);
                                    cell_RD.setBorderWidthRight(0.5f);
                                    cell_RD.setBorderColor(BaseColor.BLACK);
                                    cell_RD.addElement(table5);
                                    table2.addCell(cell_RD);

                                    // Spaces are escaped as %20 so the address can be loaded as a
                                    // URL. A missing or empty address, or one containing "null",
                                    // marks the receipt as having no paper receipt and puts NO in
                                    // the last column.
                                    String trimmedCloudurl = MT.receiptUrl == null ? null : MT.receiptUrl.replaceAll(" ", "%20");
                                    if (trimmedCloudurl == null || trimmedCloudurl.contains("null") || trimmedCloudurl.equals("")) {
                                        noPaperReceipts = noPaperReceipts + String.valueOf(cnt) + ",";

                                        mTH_Receipt = new Phrase("NO", cellfont);
                                        cell_RD = new PdfPCell(mTH_Receipt);
                                        cell_RD.setUseBorderPadding(true);
                                        cell_RD.setBorder(Rectangle.NO_BORDER);
                                        cell_RD.setBorderWidthTop(0.25f);
                                        cell_RD.setBorderWidthBottom(0.25f);
                                        cell_RD.setBorderWidthRight(1.5f);
                                        cell_RD.setHorizontalAlignment(Element.ALIGN_CENTER);
                                        cell_RD.setBorderColor(BaseColor.BLACK);
                                        table2.addCell(cell_RD);
                                    }
                                    else {
                                        // full size paper receipt image
                                        try
                                        {
                                            // A non-null result from Global.chkFileAvailability is
                                            // loaded in place of the URL; null means the URL
                                            // itself is fetched.
                                            String chkavail = Global.chkFileAvailability(trimmedCloudurl,"Receipts");
                                            Image D1;
                                            if(chkavail == null)
                                            {
                                                D1 = Image.getInstance(trimmedCloudurl);
                                            }
                                            else
                                            {
                                                D1 = Image.getInstance(chkavail);
                                            }
                                            mTH_Receipt = new Phrase("");
                                            PdfPCell pdfPCell = new PdfPCell(mTH_Receipt);
                                            pdfPCell.setBorder(Rectangle.NO_BORDER);
                                            // A spacer goes before each receipt, filling the
                                            // 10-wide column in the four-column layouts and a row
                                            // of its own in the one-column layout.
                                            table1.addCell(pdfPCell);

                                            PdfPTable pdfPTable = new PdfPTable(1);

                                            String retailerforpdf = MT.retailer;
                                            // Only the empty string is replaced.
                                            if ("".equals(retailerforpdf))
                                                retailerforpdf = "Unknown Retailer";

                                            // Captions use sdf for any datformat containing
                                            // dd-MMM-yyyy, so sdf must be set before generation.
                                            if (datformat.contains("dd-MMM-yyyy")) {
                                                processdate = sdf.format(MT.date).toString();
                                            } else {
                                                SimpleDateFormat receiptFormat = new SimpleDateFormat(datformat);
                                                processdate = receiptFormat.format(MT.date).toString();
                                            }

                                            // A caption reads like 3) Unknown
                                            // Retailer-<date>-<total> <symbol>. Here the total
                                            // always uses Global.getCurrencySymbol, never the
                                            // pdf_currency label.
                                            mTH_Receipt = new Phrase(String.valueOf(cnt) + ") " + retailerforpdf + "-" + processdate + "-" + String.valueOf(Global.formatDouble(Global.getDouble(MT.total))) + " " + Global.getCurrencySymbol(MT.currency), cellfont);
                                            PdfPCell cell_RD2 = new PdfPCell(mTH_Receipt);
                                            cell_RD2.setBorder(Rectangle.NO_BORDER);
                                            cell_RD2.setHorizontalAlignment(Element.ALIGN_LEFT);
                                            pdfPTable.addCell(cell_RD2);

                                            if (receiptperpage.equals("One")) {
                                                // An image taller than the limit for its layout is
                                                // forced into a fixed box, ignoring aspect ratio.
                                                // The limits are 1500 px to 400 × 700 pt for one per
                                                // page, 2400 to 160 × 700 for two, and 1200 to 160 ×
                                                // 350 for three and four. Smaller images keep their
                                                // own size.
                                                if (D1.getHeight() > 1500) {
                                                    D1.scaleAbsolute(400f, 700f);
                                                }
                                                cell_RD2 = new PdfPCell(D1);
                                                cell_RD2.setBorder(Rectangle.NO_BORDER);
                                                pdfPTable.addCell(cell_RD2);
                                                table1.addCell(pdfPTable);
                                            } else if (receiptperpage.equals("Two")) {

                                                k++;

                                                if (D1.getHeight() > 2400) {
                                                    D1.scaleAbsolute(160f, 700f);
                                                }
                                                cell_RD2 = new PdfPCell(D1);
                                                cell_RD2.setBorder(Rectangle.NO_BORDER);
                                                pdfPTable.addCell(cell_RD2);
                                                table1.addCell(pdfPTable);
                                            } else if (receiptperpage.equals("Three")) {
                                                threeCount++;

                                                if (D1.getHeight() > 1200) {
                                                    D1.scaleAbsolute(160f, 350f);
                                                }

                                                // The first two receipts of each group of three take
                                                // the usual spacer and image cells. Together these
                                                // fill one four-column row.
                                                if (threeCount % 3 != 0) {
                                                    cell_RD2 = new PdfPCell(D1);
                                                    cell_RD2.setBorder(Rectangle.NO_BORDER);
                                                    pdfPTable.addCell(cell_RD2);
                                                    table1.addCell(pdfPTable);
                                                } else {
                                                    // every third receipt gets a full, centred row; the count restarts here
                                                    threeCount = 0;
                                                    PdfPTable table6 = new PdfPTable(1);
                                                    String dateforpdf = String.valueOf(cnt) + ") " + retailerforpdf + "-" + sdf.format(MT.date).toString() + "-" + Global.formatDouble(Global.getDouble(MT.total)) + " " + Global.getCurrencySymbol(MT.currency);

                                                    PdfPCell ddate = new PdfPCell(new Phrase(dateforpdf, cellfont));
                                                    ddate.setPaddingTop(20);
                                                    ddate.setHorizontalAlignment(Element.ALIGN_CENTER);
                                                    ddate.setBorder(Rectangle.NO_BORDER);
                                                    table6.addCell(ddate);

                                                    ddate = new PdfPCell(D1);
                                                    ddate.setHorizontalAlignment(Element.ALIGN_CENTER);
                                                    ddate.setBorder(Rectangle.NO_BORDER);
                                                    table6.addCell(ddate);

                                                    PdfPCell ddate2 = new PdfPCell();
                                                    ddate2.addElement(table6);
                                                    ddate2.setColspan(4);
                                                    ddate2.setBorder(Rectangle.NO_BORDER);
                                                    table1.addCell(ddate2);
                                                }

                                            } else {
                                                if (D1.getHeight() > 1200) {
                                                    D1.scaleAbsolute(160f, 350f);
                                                }
                                                cell_RD2 = new PdfPCell(D1);
                                                cell_RD2.setBorder(Rectangle.NO_BORDER);
                                                pdfPTable.addCell(cell_RD2);
                                                table1.addCell(pdfPTable);
                                            }
                                        } catch (Exception e) {
                                            noPaperReceipts = noPaperReceipts + String.valueOf(cnt) + ",";
                                            ThrowableExtension.printStackTrace(e);
                                        }

                                        // thumbnail in the receipt details table
                                        try {
                                            PdfPCell imgCell;
                                            // A thumbnail that cannot be loaded becomes a NO cell,
                                            // so the row still gets its eleventh cell.
                                            try {
                                                String durl = trimmedCloudurl.trim();
                                                String chkurl = Global.chkFileAvailability(durl, "Thumnail");
                                                Image D;
                                                if (chkurl != null) {
                                                    D = Image.getInstance(chkurl);
                                                } else {
                                                    D = Image.getInstance(durl);
                                                }
                                                D.scalePercent(70f, 70f);
                                                imgCell = new PdfPCell(D);
                                                imgCell.setPaddingLeft(10);
                                            } catch (Exception e) {
                                                mTH_Receipt = new Phrase("NO", cellfont);
                                                imgCell = new PdfPCell(mTH_Receipt);
                                                imgCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                                            }
                                            imgCell.setUseBorderPadding(true);
                                            imgCell.setBorder(Rectangle.NO_BORDER);
                                            imgCell.setBorderWidthTop(0.25f);
                                            imgCell.setBorderWidthBottom(0.25f);
                                            imgCell.setBorderWidthRight(1.5f);
                                            imgCell.setPaddingTop(5);
                                            imgCell.setBorderColor(BaseColor.BLACK);
                                            table2.addCell(imgCell);
                                        } catch (Exception e) {
                                            ThrowableExtension.printStackTrace(e);
                                            Runnable runnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    DateFormat df = new SimpleDateFormat(
                                                            "MM-dd-yyyy HH:mm:ss a z");
                                                    df.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
                                                    df.format(System.currentTimeMillis());

                                                    // report the failure to the server
                                                    Log.e("", "Error LogVV Response" +
                                                            Global.makeServerCallJsonResponse(15,
                                                                    "userPID=" + MainActivity.sUserPID + "&deviceDetails="
                                                                            + MainActivity.sUsername + "||"
                                                                            + df.format(System
                                                                            .currentTimeMillis())
                                                                            + "|Model:"
                                                                            + Build.MODEL
                                                                            + "|Android Version:"
                                                                            + Build.VERSION.RELEASE

                                                                            + "|MajorVersion"
                                                                            + Build.ID
                                                                            + "|Manufacturer:"
                                                                            + Build.MANUFACTURER

                                                                            + "|NumrAndroid Version:"
                                                                            + Global.getVersionInfo(mContext)
                                                                            + "&errorLog=ERR-xxxxx:"
                                                                            + "ERR-00001-PDF-Generation|StackTrace: "+Global.errorTrace(e)));
                                                }
                                            };

                                            new Thread(runnable).start();
                                        }
                                    }

                                    noReceiptFound = false;
                                }
                            }
                        }

                        // bottom border after the last item of the list
                        if (i == mTempReceiptList.size() - 1)
                        {
                            // The check is on the last list index whether or not that receipt
                            // belongs to this user, so every section ends with this line.
                            cell_RD = new PdfPCell();
                            cell_RD.setBorder(Rectangle.NO_BORDER);
                            cell_RD.setColspan(10);
                            cell_RD.setBorderWidthBottom(1.25f);
                            table2.addCell(cell_RD);
                        }
                    }

                    // write out the section of this user
                    if (noPaperReceipts != null && !noPaperReceipts.equals("")) {

                        Phrase pdf_PaperRec = new Phrase();
                        PdfPCell pdfPCell = new PdfPCell(pdf_PaperRec);
                        pdfPCell.setBorder(Rectangle.NO_BORDER);
                        table1.addCell(pdfPCell);

                        // Drops the trailing comma, so "1,3," becomes "No Paper Receipt available
                        // for Receipt 1,3".
                        String msg = "No Paper Receipt available for Receipt " + noPaperReceipts.substring(0, noPaperReceipts.length() - 1);
                        Phrase norec = new Phrase(msg, cellfont);
                        PdfPCell cellgap = new PdfPCell(norec);
                        cellgap.setMinimumHeight(50);
                        cellgap.setColspan(2);
                        cellgap.setBorder(Rectangle.NO_BORDER);
                        table1.addCell("");
                        table3.addCell(cellgap);
                    }

                    PdfPTable table6 = new PdfPTable(1);

                    if (chck_bool) {
                        if (role.equals("BUSINESSOWNER")) {
                            // The heading reads like Account1:<user id>. s keeps counting across
                            // sections, and the heading is written before that user's detail
                            // table.
                            String msg = "Account" + s + ":<" + val + ">";
                            Phrase norec = new Phrase(msg);

                            PdfPCell cellgap = new PdfPCell(norec);
                            s++;
                            cellgap.setMinimumHeight(50);
                            cellgap.setColspan(2);
                            cellgap.setBorder(Rectangle.NO_BORDER);
                            table6.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                            table6.setWidthPercentage(100);
                            table6.addCell(cellgap);

                            document.add(table6);
                        }

                    }

                    if (noReceiptFound) {

                        Phrase name = new Phrase("Receipt not available");
                        PdfPCell cell_RD2 = new PdfPCell(name);
                        cell_RD2.setColspan(10);
                        cell_RD2.setHorizontalAlignment(Element.ALIGN_CENTER);
                        cell_RD2.setUseBorderPadding(true);
                        cell_RD2.setBorderWidthBottom(1.25f);
                        cell_RD2.setBorderWidthLeft(1.5f);
                        cell_RD2.setBorderWidthRight(1.5f);
                        cell_RD2.setBorderColor(BaseColor.BLACK);
                        table2.addCell(cell_RD2);
                    }

                    // Pads the open last row with default cells. iText leaves an incomplete final
                    // row out when the table is written, so without this the bottom border row,
                    // which spans 10 of 11 columns, would be dropped.
                    table2.completeRow();


                    // For each user, the details table comes first, then a new page, the images
                    // and the missing-paper list.
                    document.add(table2);
                    document.newPage();
                    document.setPageSize(PageSize.A4);



                    Phrase pdf_PaperRec = new Phrase();
                    PdfPCell pdfPCell = new PdfPCell(pdf_PaperRec);
                    pdfPCell.setBorder(Rectangle.NO_BORDER);

                    // table1 prints only complete rows, and in this layout each receipt fills two
                    // of its four columns. With an odd count such as k = 5, the third row holds
                    // one receipt, so two empty cells finish it.
                    if (k % 2 == 1 && receiptperpage.equals("Two"))
                    {
                        table1.addCell("");
                        table1.addCell("");
                    }
                    document.add(table1);
                    table4.addCell(cellGap);
                    document.add(table3);

                    document.newPage();
                    // Rows are cleared only after document.add has written them. This lets the
                    // next user's section start from empty tables; clearing before the add would
                    // lose this section.
                    table6.flushContent();
                    table2.flushContent();

                    table1.flushContent();
                    table3.flushContent();
                }
            }

            // Finishes the file. It is reached only when nothing above threw.
            document.close();
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (DocumentException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (Exception e1)
        { ThrowableExtension.printStackTrace(e1);
            // Reported from a new thread, with the layout name included in the error log.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    DateFormat df = new SimpleDateFormat(
                            "MM-dd-yyyy HH:mm:ss a z");
                    df.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
                    df.format(System.currentTimeMillis());

                    // report the failure to the server
                    Log.e("", "Error LogVV Response" +
                            Global.makeServerCallJsonResponse(15,
                                    "userPID=" + MainActivity.sUserPID + "&deviceDetails="
                                            + MainActivity.sUsername + "||"
                                            + df.format(System
                                            .currentTimeMillis())
                                            + "|Model:"
                                            + Build.MODEL
                                            + "|Android Version:"
                                            + Build.VERSION.RELEASE

                                            + "|MajorVersion"
                                            + Build.ID
                                            + "|Manufacturer:"
                                            + Build.MANUFACTURER

                                            + "|NumrAndroid Version:"
                                            + Global.getVersionInfo(mContext)
                                            + "&errorLog=ERR-xxxxx:"
                                            + "ERR-00001-PDF-Generation | PDF Type :"+receiptperpage+" receipt per page |StackTrace: "+Global.errorTrace(e1)));
                }
            };

            new Thread(runnable).start();
        }

    }

}
