/*
 * Tests the hub's income features with Robolectric against the base class's server. They cover
 * adding incomes through the form, the month list and its total, editing and deleting a row, the
 * XLS and PDF income report, and the refusals from the form and the plan. The hub field holds the
 * activity from the latest login, and page() reads whichever fragment now fills content_frame, so
 * each helper sees the screen the last action left. Most tests store incomes first with call 31,
 * log in again, open the income screen and wait for its list before acting.
 */
package com.melleria.numr.scanreceipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/** Income from the hub: record, list by month, edit, delete, income report (XLS, PDF). */
@RunWith(RobolectricTestRunner.class)
public class IncomeTest extends AppTestBase {

    /**
     * Set by start or openIncome; page() and the other helpers need it to be set first.
     */
    private FragmentViewContainer hub;

    /** Each test has its own external storage; Global keeps the folder it found first. */
    private View page() {
        // The fragment is looked up anew on each call, because menu actions replace it.
        return hub.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    private void idle(int seconds) {
        // Advances the main looper's clock, running every task that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void waitForToast(final String text) throws Exception {
        waitFor(text, new Callable<Boolean>() {
            public Boolean call() {
                // getTextOfLatestToast is null when no toast was shown, so the check stays false
                // until the toast appears.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits for the month's list (call 32); the first visit's tips run out meanwhile. */
    private void waitForList() throws Exception {
        waitFor("income list", new Callable<Boolean>() {
            public Boolean call() {
                // The progress view is GONE once the month list (call 32) has answered.
                return page().findViewById(R.id.incomelist_progress).getVisibility() == View.GONE;
            }
        });
        idle(30);
    }

    /** The app started anew and the user logs in. */
    private FragmentViewContainer start(String mail) throws Exception {
        MainActivity.sCookie = null;
        return logIn(mail, "Secret123");
    }

    private FragmentViewContainer openIncome(String mail) throws Exception {
        hub = start(mail);
        // Index 5 opens the income screen.
        FragmentViewContainer.mngfarg.replaceFragment(5);
        waitForList();
        return hub;
    }

    /** An income of today stored for the signed-up user (call 31), as the app sends it. */
    private void storeIncome(String info, String total, String category) throws Exception {
        // The date is sent as a 12-hour time with an AM/PM marker in GMT, in US English.
        SimpleDateFormat f = new SimpleDateFormat("dd MM yyyy hh:mm:ss a", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT0"));
        // An empty id makes this a new income; the total is sent as text such as "250.50".
        JSONObject income = new JSONObject().put("id", "").put("incomeinfo", info)
                .put("userPID", MainActivity.sUserPID).put("accounttype", "Personal").put("incomecategory", category)
                .put("incomecategoryid", "").put("incomecategoryurl", "").put("total", total).put("currency", "USD")
                .put("recurring", "None").put("notes", "").put("incomedate", f.format(new Date()));
        Global.makeServerCallJsonResponse(31, "incomedetails=" + income);
    }

    /** Fills the open income form; categoryRow is a row of the category dialog (call 30). */
    private void fillForm(String info, String typedTotal, int categoryRow) {
        ((EditText) page().findViewById(R.id.textView2)).setText(info);
        ((EditText) page().findViewById(R.id.textView9)).setText(typedTotal);
        // The total field takes digits only; "25050" shows up as $250.50 in the list, so the last
        // two digits are the cents.
        page().findViewById(R.id.income_categorylayout).performClick();
        // The latest alert is the category dialog that the click opened; rows 0 and 3 show up
        // later as Salary and Business.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((ListView) d.findViewById(R.id.listView1)).performItemClick(null, categoryRow, 0);
        // The positive button confirms the chosen category, and one idle second lets the form show
        // it.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
    }

    private void save() throws Exception {
        // The toast record is cleared first, so an earlier "saved" toast cannot satisfy the wait.
        ShadowToast.reset();
        shadowOf(hub).clickMenuItem(R.id.save);
        waitForToast("Income saved successfully.");
        // After a save the screen returns to the month list, so the list is awaited again.
        waitForList();
    }

    private String monthTotal() {
        return ((TextView) page().findViewById(R.id.headertotal)).getText().toString();
    }

    private int rowOf(String info) {
        ListView list = (ListView) page().findViewById(R.id.listView1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no recycled view builds every row, including rows not laid out on
            // screen.
            View row = list.getAdapter().getView(i, null, list);
            if (info.equals(((TextView) row.findViewById(R.id.income_info)).getText().toString())) {
                return i;
            }
        }
        // No matching row fails the test with the missing text.
        throw new AssertionError("no row " + info);
    }

    /** Opens the income at its row of the month's list (a tap on the row). */
    private void openRow(String info) {
        ListView list = (ListView) page().findViewById(R.id.listView1);
        // The list has to be enabled for the tap to count as the user's.
        assertTrue(list.isEnabled());
        list.performItemClick(null, rowOf(info), 0);
    }

    private void deleteOpenIncome() throws Exception {
        shadowOf(hub).clickMenuItem(R.id.delete);
        // The toast record is cleared only after the delete menu has shown its confirmation and
        // before it is confirmed.
        ShadowToast.reset();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Income deleted successfully.");
        waitForList();
    }

    @Test
    public void recordsTwoIncomesInTheMonthsListWithItsTotal() throws Exception {
        signUpAndLogIn("ida@example.com", "Secret123");
        hub = start("ida@example.com");
        // The hub's income button opens the empty form straight away.
        hub.findViewById(R.id.fab_income).performClick();
        assertTrue(page().findViewById(R.id.incomedetails).isShown());
        fillForm("Invoice 7", "25050", 0);
        save();
        shadowOf(hub).clickMenuItem(R.id.Add);
        assertTrue(page().findViewById(R.id.incomedetails).isShown());
        fillForm("Flat rent", "10000", 3);
        save();

        String list = screenText(page().findViewById(R.id.incomepage));
        // screenText gives each text on its own line, so the info is followed by its category on
        // the next line.
        assertTrue(list, list.contains("Invoice 7\nSalary\n") && list.contains("$250.50"));
        assertTrue(list, list.contains("Flat rent\nBusiness\n") && list.contains("$100.00"));
        // The header sums the month with a "$ " in front: 250.50 + 100.00 = 350.50.
        assertEquals("$ 350.50", monthTotal());
        page().findViewById(R.id.previousmonth).performClick();
        // An empty month shows "$ 0" without decimals, together with a notice.
        assertEquals("$ 0", monthTotal());
        assertTrue(screenText(page()).contains("No income this month"));
        page().findViewById(R.id.nextmonth).performClick();
        assertEquals("$ 350.50", monthTotal());
        assertFalse(screenText(page()).contains("No income this month"));
    }

    @Test
    public void editsAnIncome() throws Exception {
        signUpAndLogIn("jo@example.com", "Secret123");
        storeIncome("Invoice 7", "250.50", "Salary");
        openIncome("jo@example.com");
        openRow("Invoice 7");
        // The stored total comes back into the field with a dot and two decimals.
        assertEquals("250.50", ((EditText) page().findViewById(R.id.textView9)).getText().toString());
        ((EditText) page().findViewById(R.id.textView2)).setText("Invoice 7b");
        ((EditText) page().findViewById(R.id.textView9)).setText("30000");
        ShadowToast.reset();
        shadowOf(hub).clickMenuItem(R.id.save);
        waitForToast("Income saved successfully.");
        waitForList();

        String list = screenText(page().findViewById(R.id.incomepage));
        assertTrue(list, list.contains("Invoice 7b\nSalary\n") && list.contains("$300.00"));
        // Saving an opened income replaces its old amount instead of adding a second row.
        assertFalse(list, list.contains("$250.50"));
        assertEquals("$ 300.00", monthTotal());
    }

    @Test
    public void deletesAnIncomeFromItsPage() throws Exception {
        signUpAndLogIn("kim@example.com", "Secret123");
        storeIncome("Invoice 7", "250.50", "Salary");
        storeIncome("Flat rent", "100.00", "Rental");
        openIncome("kim@example.com");
        openRow("Flat rent");
        deleteOpenIncome();

        String list = screenText(page().findViewById(R.id.incomepage));
        assertFalse(list, list.contains("Flat rent"));
        assertTrue(list, list.contains("Invoice 7"));
        // Only Invoice 7's 250.50 is left after Flat rent's 100.00 is deleted.
        assertEquals("$ 250.50", monthTotal());
    }

    @Test
    public void incomeReportFilesHoldWhatIsLeft() throws Exception {
        signUpAndLogIn("lu@example.com", "Secret123");
        storeIncome("Invoice 7", "250.50", "Salary");
        storeIncome("Flat rent", "100.00", "Rental");
        openIncome("lu@example.com");
        // a long press on the row deletes it too
        ListView list = (ListView) page().findViewById(R.id.listView1);
        // The long-click listener is called directly with a null view, at the row that rowOf
        // found.
        list.getOnItemLongClickListener().onItemLongClick(list, null, rowOf("Flat rent"), 0);
        ShadowToast.reset();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Income deleted successfully.");
        waitForList();
        assertEquals("$ 250.50", monthTotal());

        // the income report is for paid plans; the test account is given one here
        hub.getSharedPreferences("Settings", 0).edit().putString("planType", "PLUS").commit();
        // Index 4 opens the report screen.
        FragmentViewContainer.mngfarg.replaceFragment(4);
        idle(30);
        SwitchCompat expenseOrIncome = (SwitchCompat) hub.findViewById(R.id.switchAB);
        // A click on the switch moves the report from expenses to income, shown as unchecked and
        // by the title.
        expenseOrIncome.performClick();
        idle(5);
        assertFalse(expenseOrIncome.isChecked());
        assertEquals("Income Report", hub.getTitle().toString());

        page().findViewById(R.id.xlsgeneration).performClick();
        final File xlsFolder = new File(Global.extStorageDirectory + "/" + Global.APP_FOLDER + "/XLS");
        waitFor("xls", new Callable<Boolean>() {
            public Boolean call() {
                // The button comes back when the file is done; the folder must then hold exactly
                // one file.
                return page().findViewById(R.id.xlsgeneration).getVisibility() == View.VISIBLE
                        && xlsFolder.list() != null && xlsFolder.list().length == 1;
            }
        });
        // jxl's getCell takes the column first and then the row: row 1 holds the income, with its
        // info in column 0 and its category in column 4.
        jxl.Sheet sheet = jxl.Workbook.getWorkbook(xlsFolder.listFiles()[0]).getSheet(0);
        assertEquals("Invoice 7", sheet.getCell(0, 1).getContents());
        assertEquals("Salary", sheet.getCell(4, 1).getContents());
        assertEquals("Total", sheet.getCell(0, 3).getContents());
        assertEquals("250.50", sheet.getCell(5, 3).getContents());
        // Four rows in all: the header at row 0, the one remaining income at row 1, row 2, and the
        // total at row 3.
        assertEquals(4, sheet.getRows());

        final File pdf = new File(Global.extStorageDirectory + "/" + Global.APP_FOLDER + "/PDF/Numreceipt_Report.pdf");
        page().findViewById(R.id.pdfgeneration).performClick();
        waitFor("pdf", new Callable<Boolean>() {
            public Boolean call() {
                // File.length is 0 while the PDF does not exist, so the wait also covers its
                // creation.
                return page().findViewById(R.id.pdfgeneration).getVisibility() == View.VISIBLE && pdf.length() > 0;
            }
        });
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
        // The PDF lists the income numbered from 1, and Flat rent's deletion carries over into the
        // report.
        assertTrue(text, text.contains("Income Report") && text.contains("1 Invoice 7") && text.contains("250.50"));
        assertFalse(text, text.contains("Flat rent"));
    }

    @Test
    public void freePlanIsOfferedAnUpgradeInsteadOfTheIncomeReport() throws Exception {
        signUpAndLogIn("mo@example.com", "Secret123");
        // No plan is set for this account, so it stays on the FREE plan.
        hub = start("mo@example.com");
        FragmentViewContainer.mngfarg.replaceFragment(4);
        idle(30);
        SwitchCompat expenseOrIncome = (SwitchCompat) hub.findViewById(R.id.switchAB);
        expenseOrIncome.performClick();
        idle(1);
        // For a FREE account the switch stays on expenses, and an upgrade offer is shown instead.
        assertTrue(expenseOrIncome.isChecked());
        assertEquals("Expense Report", hub.getTitle().toString());
        String offer = screenText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        assertTrue(offer, offer.contains("Please upgrade to PLUS/PRO type to use income report"));
    }

    @Test
    public void formRejectsHarmlessMistakes() throws Exception {
        signUpAndLogIn("ned@example.com", "Secret123");
        openIncome("ned@example.com");
        shadowOf(hub).clickMenuItem(R.id.Add);
        TextInputLayout info = (TextInputLayout) page().findViewById(R.id.Input_layout_income_info);

        // Saving the empty form sets an error on the info field's layout, not a toast.
        shadowOf(hub).clickMenuItem(R.id.save);
        assertEquals("Please  enter the income details", String.valueOf(info.getError()));
        ((EditText) page().findViewById(R.id.textView2)).setText("Rent #4");
        shadowOf(hub).clickMenuItem(R.id.save);
        // '#' is outside the allowed characters, while "Rent 4" passes on to the total check.
        assertEquals("Only - _ . and spaces are allowed in Income info", String.valueOf(info.getError()));
        ((EditText) page().findViewById(R.id.textView2)).setText("Rent 4");
        shadowOf(hub).clickMenuItem(R.id.save);
        assertEquals("Please  enter the total", String.valueOf(
                ((TextInputLayout) page().findViewById(R.id.Input_layout_income_total)).getError()));

        // a category that is not in the list
        page().findViewById(R.id.income_categorylayout).performClick();
        AlertDialog categories = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) categories.findViewById(R.id.editText1)).setText("Lottery");
        // A name typed into the dialog that is not one of its rows is refused with a toast.
        categories.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        assertEquals("Adding New Category Not Allowed", ShadowToast.getTextOfLatestToast());

        // a future date is for paid plans
        ((EditText) page().findViewById(R.id.textView9)).setText("5000");
        page().findViewById(R.id.date_layout).performClick();
        // The latest dialog is the date picker, which the date row's click opened.
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        // A date one month ahead is a future date, which the FREE plan does not allow.
        picker.updateDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        shadowOf(hub).clickMenuItem(R.id.save);
        String offer = screenText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        assertTrue(offer, offer.contains("Future date is allowed only for PLUS / PRO users"));
        // The user's list from call 32 is empty, so none of the refused saves stored an income.
        assertEquals("[]", Global.makeServerCallJsonResponse(32, "dateandyear=&userPID=" + MainActivity.sUserPID));
    }

    @Test
    public void oneTapOnTheAccountRowOpensTheAccountChooser() throws Exception {
        JSONObject login = signUpAndLogIn("pia@example.com", "Secret123");
        // This plan is set on the server, not in the local Settings preferences.
        setPlanOnServer(login.getString("userPID"), "PLUS");
        openIncome("pia@example.com");
        shadowOf(hub).clickMenuItem(R.id.Add);
        idle(1);
        // The more-options button shows the account row, which defaults to Personal.
        tapShown(page().findViewById(R.id.more_option));
        assertEquals("Personal", ((TextView) page().findViewById(R.id.account)).getText().toString());
        // After the reset getLatestAlertDialog gives null unless a new dialog appears.
        ShadowAlertDialog.reset();
        page().findViewById(R.id.accountlayout).performClick();
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // A single performClick has to show the chooser.
        assertTrue("no dialog after one tap", chooser != null && chooser.isShowing());
        assertTrue(screenText(chooser.getWindow().getDecorView()).contains("Account Type"));
    }
}
