/*
 * Robolectric tests cover the app's report fragment (the app's own PieChart class, not the chart
 * library's) as reached from the drawer. openReport signs up, stores two receipts directly through
 * Global.makeServerCallJsonResponse call 7, and may upload an XLS template to the test server. It
 * then logs in again, opens drawer row 4, and waits for the fragment's pdf_call field. Tests press
 * controls by id through click, press and pick, then read the table text, totals and charts. They
 * also open the files behind the VIEW and SEND_MULTIPLE intents the fragment starts, parsed with
 * iText, jxl and ZipFile. openReport sets hub, report and root for the helpers and moves
 * lastQuarter into the previous quarter.
 */
package com.melleria.numr.scanreceipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipFile;

/**
 * The report screen: from login, the drawer's report entry with two receipts stored
 * through Global (Food today with a paper image, Travel in the last quarter without one).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends AppTestBase {

    private FragmentViewContainer hub;
    private PieChart report;
    private View root;
    /**
     * It starts as now and is only meaningful after openReport has moved it; sameYear and the date
     * pickers read it.
     */
    private final Calendar lastQuarter = Calendar.getInstance();

    /**
     * Each receipt has a single item priced at the receipt total, and its localid is the retailer
     * name. Its date is formatted with Locale.US, so month names stay English whatever the default
     * locale is.
     */
    private void store(String retailer, String category, String total, String tax, Calendar day, String image) throws Exception {
        JSONObject item = new JSONObject().put("id", "").put("name", retailer).put("Category", category)
                .put("CategoryId", "").put("price", total).put("categoryURL", "");
        JSONObject r = new JSONObject().put("receiptid", "").put("localid", retailer).put("receiptStatus", "Create")
                .put("accountType", "Personal").put("currency", "USD").put("notes", "").put("receiptUrl", image)
                .put("receiptDate", new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US).format(day.getTime()))
                .put("tips", "0").put("userPID", MainActivity.sUserPID).put("paymentMode", "CreditCard")
                .put("tax", tax).put("total", total).put("recurring", "No").put("retailer", retailer)
                .put("receiptitems", new JSONArray().put(item));
        // The JSON is sent as the form field receipt through call 7, and storing counts as done
        // only when the answer text holds savereceiptstatus "1".
        assertTrue(Global.makeServerCallJsonResponse(7, "receipt=" + r).contains("\"savereceiptstatus\":\"1\""));
    }

    /** Signs up, stores the two receipts, optionally uploads an XLS template (as the web portal does), opens the report. */
    private void openReport(boolean withTemplate) throws Exception {
        signUpAndLogIn("ann@example.com", "Secret123");
        // A real 40x60 JPEG becomes the Food receipt's paper image, so the PDF and the image zip
        // have an image to embed; the Travel receipt gets an empty image path.
        File paper = File.createTempFile("paper", ".jpg");
        Bitmap b = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(paper);
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        store("Corner Shop", "Food", "12.50", "0.00", Calendar.getInstance(), paper.getAbsolutePath());
        // Day 10 lies between the pickers' later choices of day 1 and day 20, so a range on that
        // month can include or exclude the receipt.
        lastQuarter.set(Calendar.DAY_OF_MONTH, 10);
        // Worked example: in May (month 4), 4%3 = 1, so 2 months are taken off, giving 10 March,
        // in the previous quarter. In January (month 0) 1 month is taken off, giving 10 December
        // of the previous year, which sameYear reports.
        lastQuarter.add(Calendar.MONTH, -(lastQuarter.get(Calendar.MONTH) % 3) - 1);
        store("Taxi Co", "Travel", "30.00", "0.90", lastQuarter, "");
        if (withTemplate) {
            File tpl = File.createTempFile("tpl", ".xls");
            jxl.write.WritableWorkbook w = jxl.Workbook.createWorkbook(tpl);
            // The template has a single header cell, Shop, in A1, which the later Team file must
            // keep.
            w.createSheet("Expenses", 0).addCell(new jxl.write.Label(0, 0, "Shop"));
            w.write();
            w.close();
            // Row mapping 1 and the mapping A=Retailer, B=Total ask the server to fill column A
            // with the retailer and column B with the total. The ~#~ separator is URL-encoded so
            // it survives in the query string.
            HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "uploadXlsTemplate?userPID="
                    + MainActivity.sUserPID + "&fileName=Team.xls&rowMapping=1&columnMapping="
                    + URLEncoder.encode("A=Retailer~#~B=Total", "UTF-8")).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(java.nio.file.Files.readAllBytes(tpl.toPath()));
            assertEquals(200, c.getResponseCode());
        }
        MainActivity.sCookie = null;
        hub = logIn("ann@example.com", "Secret123");
        ListView drawer = (ListView) hub.findViewById(R.id.left_drawer);
        // performItemClick needs the row's view, position and id, so row 4's view is built from
        // the adapter and 4 is passed for both position and id.
        drawer.performItemClick(drawer.getAdapter().getView(4, null, drawer), 4, 4);
        report = (PieChart) hub.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        root = report.getView();
        // pdf_call is set once the report data has loaded, so the tests read the screen only after
        // that.
        waitFor("the report rows (calls 8 and 22)", () -> report.pdf_call != null);
    }

    private String text(int id) {
        return screenText(root.findViewById(id));
    }

    private void click(int id) throws Exception {
        root.findViewById(id).performClick();
        waitFor("the click", () -> true);
    }

    private static void press(android.app.Dialog d, int button) throws Exception {
        ((AlertDialog) d).getButton(button).performClick();
        waitFor("the dialog's answer", () -> true);
    }

    private void pick(int picker, int year, int month, int day) throws Exception {
        click(picker);
        // Months given to updateDate are 0-based as in Calendar, so lastQuarter's own values can
        // be passed straight in.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        press(d, DialogInterface.BUTTON_POSITIVE);
        // The wait also needs Travel in the table, so pick only suits ranges that include the
        // Travel receipt.
        waitFor("the range's report", () -> report.refresh_icon.equals("show")
                && text(R.id.table_chart).contains("Travel"));
    }

    /** A custom period from the first of the Travel receipt's month to today. */
    private void bothReceipts() throws Exception {
        pick(R.id.startdatepicker, lastQuarter.get(Calendar.YEAR), lastQuarter.get(Calendar.MONTH), 1);
    }

    private boolean sameYear() {
        // When today is in January to March, the previous quarter is last year, so the year
        // figures leave out the Travel receipt.
        return lastQuarter.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }

    private Intent started(final String action) throws Exception {
        // A one-element array lets the lambda keep its find. Each poll takes the next started
        // activity, and activities with another action are used up and dropped. The first match is
        // then kept.
        final Intent[] got = new Intent[1];
        waitFor(action, () -> {
            Intent i = shadowOf(hub).getNextStartedActivity();
            got[0] = i != null && action.equals(i.getAction()) ? i : got[0];
            return got[0] != null;
        });
        return got[0];
    }

    private static File fileOf(Uri uri) {
        // The app's URIs carry a /external_files/ segment; stripping it leaves the path under
        // external storage where the file was written.
        return new File(Environment.getExternalStorageDirectory(), uri.getPath().replace("/external_files/", ""));
    }

    private static String pdfText(File f) throws Exception {
        PdfReader r = new PdfReader(f.getAbsolutePath());
        StringBuilder sb = new StringBuilder();
        // iText numbers pages from 1, so the loop runs to getNumberOfPages inclusive.
        for (int p = 1; p <= r.getNumberOfPages(); p++) {
            sb.append(PdfTextExtractor.getTextFromPage(r, p)).append('\n');
        }
        return sb.toString();
    }

    private static String cells(File f) throws Exception {
        // Only the first sheet is read. Each cell is followed by a pipe and each row by a newline,
        // so a row reads like Taxi Co|30.0|.
        jxl.Sheet s = jxl.Workbook.getWorkbook(f).getSheet(0);
        StringBuilder sb = new StringBuilder();
        for (int r = 0; r < s.getRows(); r++) {
            for (jxl.Cell c : s.getRow(r)) {
                sb.append(c.getContents()).append('|');
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /** Picks attachment options by their row and says Yes; returns the mail intent. */
    private Intent mail(int... rows) throws Exception {
        click(R.id.emailgeneration);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView options = (ListView) d.findViewById(R.id.composemailoption);
        for (int row : rows) {
            // Row positions double as item ids; which row means which attachment is set by the
            // dialog's list, as noted in the tests.
            options.performItemClick(options.getAdapter().getView(row, null, options), row, row);
        }
        press(d, DialogInterface.BUTTON_POSITIVE);
        // The mail is sent through a SEND_MULTIPLE chooser intent, so its extras carry the subject
        // and attached files.
        return started(Intent.ACTION_SEND_MULTIPLE);
    }

    @Test
    public void reportChartsEachCategoryOfThisMonthAndTheMonthAndQuarterTotals() throws Exception {
        openReport(false);
        // The default range is this month, so only the Food receipt stored today is listed.
        assertTrue(text(R.id.table_chart), text(R.id.table_chart).contains("Food\n$ 12.50"));
        assertFalse(text(R.id.table_chart).contains("Travel"));
        assertEquals("12.50$", ((TextView) root.findViewById(R.id.totalexp)).getText().toString());
        BarChart bars = (BarChart) root.findViewById(R.id.bar_chart);
        assertEquals(12.5f, bars.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0.001);
        com.github.mikephil.charting.charts.PieChart pie =
                (com.github.mikephil.charting.charts.PieChart) root.findViewById(R.id.pie_chart);
        assertEquals("Food", pie.getData().getDataSet().getEntryForIndex(0).getLabel());
        assertEquals("$ 12.50", text(R.id.current_month_value).trim());
        // Today's receipt falls in the current quarter and the Travel one in the last, so each
        // quarter box holds one receipt.
        assertEquals("$ 12.50", text(R.id.frst_quater_month_value).trim());
        assertEquals("$ 30.00", text(R.id.last_quater_month_value).trim());
        // Worked example: 12.50 + 30.00 = 42.50 when both receipts are in this year; otherwise
        // only 12.50.
        assertEquals(sameYear() ? "$ 42.50" : "$ 12.50", text(R.id.current_year_value).trim());

        // This control switches the chart from bars to the pie layout.
        click(R.id.im_chat_option);
        assertEquals(View.VISIBLE, root.findViewById(R.id.ln_pie_chart).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.bar_chart).getVisibility());
    }

    @Test
    public void rangesPickTheReceiptsOfTheQuarterTheYearAndACustomPeriod() throws Exception {
        openReport(false);
        click(R.id.last_quarter_layout);
        assertTrue(text(R.id.table_chart).contains("Travel\n$ 30.00"));
        assertFalse(text(R.id.table_chart).contains("Food"));
        assertEquals("30.00$", ((TextView) root.findViewById(R.id.totalexp)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.last_quarter_layout).getVisibility());

        click(R.id.current_year_layout);
        // With both receipts in the year, Travel is listed before Food.
        assertEquals(sameYear() ? "Travel\n$ 30.00\nFood\n$ 12.50\n" : "Food\n$ 12.50\n", text(R.id.table_chart));

        bothReceipts();
        // Ending on day 20 of the Travel month leaves out today's Food receipt.
        pick(R.id.enddatepicker, lastQuarter.get(Calendar.YEAR), lastQuarter.get(Calendar.MONTH), 20);
        assertEquals("Travel\n$ 30.00\n", text(R.id.table_chart));
    }

    @Test
    public void customEndOnAPaidPlanRedrawsTheReportForTheNewEnd() throws Exception {
        openReport(false);
        // only a test sets a paid plan: PLUS takes custom ranges in place (report_data)
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0).edit()
                .putString("planType", "PLUS").commit();
        // Start and end both change on the paid plan, and the table must follow the new end.
        pick(R.id.startdatepicker, lastQuarter.get(Calendar.YEAR), lastQuarter.get(Calendar.MONTH), 1);
        pick(R.id.enddatepicker, lastQuarter.get(Calendar.YEAR), lastQuarter.get(Calendar.MONTH), 20);
        assertEquals("Travel\n$ 30.00\n", text(R.id.table_chart));
        assertEquals("30.00$", ((TextView) root.findViewById(R.id.totalexp)).getText().toString());
    }

    @Test
    public void pdfButtonWritesTheReportWithBothReceiptsAndThePaperImage() throws Exception {
        openReport(false);
        bothReceipts();
        click(R.id.pdfgeneration);
        Intent view = started(Intent.ACTION_VIEW);
        assertEquals("application/pdf", view.getType());
        String pdf = pdfText(fileOf(view.getData()));
        // PDF text is matched as extracted, spacing included. The receipt without an image is
        // receipt 1, Taxi Co, and it gets a note in place of a picture.
        assertTrue(pdf, pdf.contains("Total  : 42.50 $"));
        assertTrue(pdf.contains("1005 Taxi Co Travel 30.00 $"));
        assertTrue(pdf.contains("1003 Corner Food 12.50 $"));
        assertTrue(pdf.contains("2) Corner Shop-"));
        assertTrue(pdf.contains("No Paper Receipt available for Receipt 1"));
    }

    @Test
    public void xlsButtonWritesOneRowPerReceiptAndTheTotal() throws Exception {
        openReport(false);
        bothReceipts();
        click(R.id.xlsgeneration);
        Intent view = started(Intent.ACTION_VIEW);
        assertEquals("application/vnd.ms-excel", view.getType());
        String xls = cells(fileOf(view.getData()));
        assertTrue(xls, xls.contains("Taxi Co|"));
        // Each receipt row holds total, tax, user e-mail, currency, retailer, category and item
        // price, in that order.
        assertTrue(xls.contains("|30.00|0.90|ann@example.com|USD|Taxi Co|Travel|30.00|"));
        assertTrue(xls.contains("|12.50|0.00|ann@example.com|USD|Corner Shop|Food|12.50|"));
        // The total row sums totals to 42.50 and tax to 0.90.
        assertTrue(xls.contains("Total||||||42.50|0.90|"));
    }

    @Test
    public void mailAttachesThePdfLayoutsTheXlsAndBothTemplates() throws Exception {
        openReport(true);
        bothReceipts();
        // rows: 1-4 one to four receipts per page, 6 NumReceipt template, 7 my template (call 29)
        Intent mail = mail(1, 2, 3, 4, 6, 7);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("NumReceipt Report "));
        List<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Six chosen options give six attachments, one file each.
        assertEquals(6, files.size());
        List<String> names = new ArrayList<String>();
        for (Uri u : files) {
            File f = fileOf(u);
            // File names end with an underscore and a date part, which is stripped so only the
            // fixed base names are compared.
            names.add(f.getName().replaceAll("_\\d\\d-.*", ""));
            String content = f.getName().endsWith(".pdf") ? pdfText(f) : cells(f);
            // Every attachment, whether PDF or XLS, must hold both receipts of the custom range.
            assertTrue(f.getName() + content, content.contains("Taxi Co") && content.contains("Corner Shop"));
        }
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("Numreceipt_Report_1perpage",
                "Numreceipt_Report_2perpage", "Numreceipt_Report_3perpage", "Numreceipt_Report_4perpage",
                "Numreceipt_Report", "Team")));
        for (Uri u : files) {
            if (fileOf(u).getName().startsWith("Team_")) {
                // The uploaded template keeps its Shop header, and each receipt fills the mapped
                // columns. Totals come out as numbers, 30.0 and 12.5, not as the two-decimal
                // strings used elsewhere.
                assertEquals("Shop|\nTaxi Co|30.0|\nCorner Shop|12.5|\n", cells(fileOf(u)));
            }
        }
    }

    @Test
    public void mailOfTheZipHoldsThePaperImageAndANoteForTheReceiptWithoutOne() throws Exception {
        openReport(false);
        bothReceipts();
        Intent mail = mail(8);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("NumReceipt Images "));
        List<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        ZipFile zip = new ZipFile(fileOf(files.get(0)));
        // Image entries are named receipt number, today's date in ddMMMyyyy form, retailer, total
        // and currency, and the entry must not be empty.
        assertTrue(zip.getEntry("2_" + new SimpleDateFormat("ddMMMyyyy", Locale.US).format(new java.util.Date())
                + "_Corner Shop_12.50USD.jpg").getSize() > 0);
        assertEquals(2, zip.size());
        // Of the two entries, the first is the text note for Taxi Co, which had no paper image.
        java.util.zip.ZipEntry note = zip.entries().nextElement();
        assertTrue(note.getName().endsWith("_Taxi Co_30.00USD.txt"));
        // The \A delimiter makes Scanner return the whole stream as one token.
        String text = new java.util.Scanner(zip.getInputStream(note), "UTF-8").useDelimiter("\\A").next();
        assertTrue(text, text.contains("Total :30.0 $") && text.contains("Tax :0.9 $"));
    }

    @Test
    public void mailMistakesAreToldAndNothingIsSent() throws Exception {
        openReport(false);
        click(R.id.emailgeneration);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, first.findViewById(R.id.compose_error).getVisibility());
        // Confirming with nothing chosen must show the error in the dialog now showing instead of
        // sending.
        press(first, DialogInterface.BUTTON_POSITIVE);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        TextView error = (TextView) again.findViewById(R.id.compose_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Please choose at least one attachment.", error.getText().toString());

        ListView options = (ListView) again.findViewById(R.id.composemailoption);
        // Row 7 is the user's own template, and openReport(false) uploaded none.
        options.performItemClick(options.getAdapter().getView(7, null, options), 7, 7);
        press(again, DialogInterface.BUTTON_POSITIVE);
        // The export ends with the e-mail button shown again and a toast that there is no
        // template, and no mail intent is started.
        waitFor("the export", () -> root.findViewById(R.id.emailgeneration).getVisibility() == View.VISIBLE
                && String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("You do not have an XLS template uploaded"));
        assertEquals(null, shadowOf(hub).getNextStartedActivity());
    }

    /** Ticks or unticks an account type in the dialog that the given control opens. */
    private void toggleAccountType(int control, String type) throws Exception {
        tapShown(root.findViewById(control));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        ListView types = (ListView) d.findViewById(R.id.DropDownList_dropDownList);
        waitFor("the types listed", () -> types.getChildCount() > 0);
        for (int i = 0; i < types.getChildCount(); i++) {
            // Rows are found by their text starting with the type and a newline, so a type whose
            // name merely begins the same way is not matched.
            if (screenText(types.getChildAt(i)).startsWith(type + "\n")) {
                tapShown(types.getChildAt(i).findViewById(R.id.DropDownList_checkbox));
            }
        }
        // The dialog closes on its own after a tick, and the report is redrawn for the types still
        // ticked.
        waitFor("the report of the chosen types", () -> !d.isShowing() && report.refresh_icon.equals("show"));
    }

    @Test
    public void accountTypeChoiceKeepsOnlyTheReceiptsOfTheTypesTicked() throws Exception {
        openReport(false);
        // Both receipts are Personal, so unticking Personal leaves nothing and the total becomes
        // 0.00.
        toggleAccountType(R.id.create, "Personal");
        assertFalse(text(R.id.table_chart), text(R.id.table_chart).contains("Food"));
        assertEquals("0.00$", ((TextView) root.findViewById(R.id.totalexp)).getText().toString());

        // The same type is ticked again through the second control, which brings back this month's
        // Food receipt.
        toggleAccountType(R.id.SelectBox, "Personal");
        assertTrue(text(R.id.table_chart), text(R.id.table_chart).contains("Food\n$ 12.50"));
        assertEquals("12.50$", ((TextView) root.findViewById(R.id.totalexp)).getText().toString());
    }

    @Test
    public void freePlanKeepsTheIncomeReportAndDatesOverAYearBehindTheUpgrade() throws Exception {
        openReport(false);
        // Turning the switch off asks for the income report, which a free plan may not use, so the
        // alert is shown and the switch goes back on.
        report.switchAB.setChecked(false);
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(screenText(upgrade.getWindow().getDecorView())
                .contains("Please upgrade to PLUS/PRO type to use income report."));
        assertTrue(report.switchAB.isChecked());

        Calendar old = Calendar.getInstance();
        // A start 14 months back is over a year, which the free plan refuses.
        old.add(Calendar.MONTH, -14);
        click(R.id.startdatepicker);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(old.get(Calendar.YEAR), old.get(Calendar.MONTH), 1);
        press(d, DialogInterface.BUTTON_POSITIVE);
        TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message_alert);
        assertEquals("You cannot set date more than one year.Please Upgrade to Basic,Plus or Pro", message.getText());
        // The refused date leaves the range as it was, so this month's Food receipt is still
        // listed.
        assertTrue(text(R.id.table_chart).contains("Food"));
    }
}
