/*
 * Robolectric tests that drive the app's expense screens: the hand-entry form, the inbox, editing,
 * deleting, search and the employee approval flow. Each test creates accounts and receipts
 * directly with numbered Global.makeServerCallJsonResponse calls, then logs in through relogIn,
 * which sets the hub field the UI helpers read. Receipts must be saved before relogIn so the app
 * lists them when it loads, and saved() needs MainActivity.sUserPID, which signUpAndLogIn or
 * logInThroughGlobal sets first. Asynchronous screen work is polled with waitFor. Results are
 * checked through the latest toast, the latest dialog and the inbox's rows with date headers left
 * out.
 */
package com.melleria.numr.scanreceipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Expenses added by hand, the inbox, edit, delete, search and approvals, from the start. */
@RunWith(RobolectricTestRunner.class)
public class ExpensesTest extends AppTestBase {

    /** The date of the receipts saved before the app starts: a minute ago (GMT), as the app writes it. */
    private static final String A_MINUTE_AGO;

    static {
        // Locale.US keeps the month abbreviation in English whatever the machine's default locale
        // is, and GMT keeps the hour independent of the machine's zone.
        SimpleDateFormat f = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        // 60000 ms is one minute, so the date is always in the past when the app checks it.
        A_MINUTE_AGO = f.format(new Date(System.currentTimeMillis() - 60000));
    }

    /**
     * Set only by relogIn. Every helper that finds views calls through it, so each test must log
     * in before using the form or the inbox.
     */
    private FragmentViewContainer hub;

    /** A fresh install for each test: the app's folder is a static that outlives one test. */
    private Fragment top() {
        // The fragment now placed in the hub's content_frame. It can be any screen, so callers
        // check its type before casting.
        return hub.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Keeps the real receipts in list order and drops the date header entries, which carry a
     * headername.
     */
    private static List<InboxItem> rows(Inbox inbox) {
        List<InboxItem> out = new ArrayList<InboxItem>();
        for (InboxItem i : inbox.mReceiptList) {
            if (i.headername == null) {
                out.add(i);
            }
        }
        return out;
    }

    /** The receipts the inbox lists (date headers left out) once it shows the given retailers. */
    private List<InboxItem> inboxShows(final String retailers) throws Exception {
        // The wait ends only when the Inbox is on top, loadinpoxprogress is false, and the
        // comma-joined retailers match exactly. For example, "Corner Shop,Bus Co" fails if the
        // order differs or a third row appears.
        waitFor("inbox with " + retailers, () -> {
            if (!(top() instanceof Inbox) || ((Inbox) top()).loadinpoxprogress) {
                return false;
            }
            StringBuilder sb = new StringBuilder();
            for (InboxItem i : rows((Inbox) top())) {
                // The comma goes in only from the second name on, so rows A and B give "A,B".
                sb.append(sb.length() == 0 ? "" : ",").append(i.retailer);
            }
            return sb.toString().equals(retailers);
        });
        // The rows are read again after the wait, so they match the list the condition accepted.
        return rows((Inbox) top());
    }

    private static AlertDialog dialog() {
        // The newest alert dialog shown in the test. It is null when none has been shown yet.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses the dialog's positive button; its listener runs from the main looper. */
    private static void yes(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's listener posts work to the main looper. Idling runs it before the caller
        // looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the category chooser of the form and waits for its list of categories. */
    private AlertDialog openCategories() throws Exception {
        hub.findViewById(R.id.categorylayout).performClick();
        // The tests treat row 0 as "Add Category", so more than one entry means at least one real
        // category has appeared.
        waitFor("the categories", () -> categoryList().getAdapter().getCount() > 1);
        return dialog();
    }

    private static ListView categoryList() {
        // Looked up in the latest dialog each time. After a main category is clicked, the same
        // call returns the list now showing its sub-categories.
        return (ListView) dialog().findViewById(R.id.listView1);
    }

    /** Clicks an entry of the inbox's selection bar (the action mode the long press opened). */
    private void selectionAction(Inbox inbox, int id) throws Exception {
        // The callback keeps its action mode in a private field named actionMode. It is read by
        // reflection because onActionItemClicked needs the mode and its menu. It is null unless a
        // long press has started the selection first.
        java.lang.reflect.Field f = inbox.mActionModeCallback.getClass().getDeclaredField("actionMode");
        f.setAccessible(true);
        android.view.ActionMode mode = (android.view.ActionMode) f.get(inbox.mActionModeCallback);
        inbox.mActionModeCallback.onActionItemClicked(mode, mode.getMenu().findItem(id));
    }

    /** The receipt of that retailer in the inbox shown now, or null. */
    private InboxItem row(String retailer) {
        // Returns the first matching row in list order. It returns null when another screen is on
        // top or no row has that retailer.
        if (top() instanceof Inbox) {
            for (InboxItem i : rows((Inbox) top())) {
                if (retailer.equals(i.retailer)) {
                    return i;
                }
            }
        }
        return null;
    }

    private void longPress(Inbox inbox, String retailer) {
        // The position is the row's index in mReceiptList, which includes headers, because that is
        // the adapter's position. The view argument is left null.
        inbox.mInboxListView.getOnItemLongClickListener().onItemLongClick(inbox.mInboxListView, null,
                inbox.mReceiptList.indexOf(row(retailer)), 0);
    }

    private static EditText firstEditText(View v) {
        // Depth-first search that returns the first EditText in child order, or null. The loop's
        // instanceof check ends it at once for views that are not ViewGroups.
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            EditText e = firstEditText(((android.view.ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    private static String signUp(String mail, String role) {
        // Call 1 registers an account. The role is joined unescaped, so a caller can append extra
        // parameters such as "&ownerId=...". The raw response text is returned.
        return Global.makeServerCallJsonResponse(1, "userId=" + mail + "&password=Secret123&age=0&sex=Male"
                + "&defaultTimeZone=UTC&rolename=" + role);
    }

    private static void logInThroughGlobal(String mail) throws Exception {
        // Call 0 logs in without touching the screen and stores the response's userPID in
        // MainActivity.sUserPID. saved() then files receipts under that user.
        MainActivity.sUserPID = new JSONObject(Global.makeServerCallJsonResponse(0, "userId=" + mail
                + "&password=Secret123&defaultTimeZone=UTC")).getJSONObject("response").getString("userPID");
    }

    /** Saves a receipt of the user logged in through Global (call 7) and returns its id. */
    private static String saved(String retailer, String total, String category) throws Exception {
        // The receipt has one unnamed item whose price equals the total, with tax 0.00 and the
        // date A_MINUTE_AGO.
        JSONObject receipt = new JSONObject().put("receiptid", "").put("receiptStatus", "Create")
                .put("accountType", "Personal").put("currency", "USD").put("notes", "").put("receiptUrl", "")
                .put("receiptDate", A_MINUTE_AGO).put("userPID", MainActivity.sUserPID)
                .put("paymentMode", "CreditCard").put("tax", "0.00").put("total", total).put("recurring", "")
                .put("retailer", retailer).put("receiptitems", new JSONArray().put(new JSONObject().put("id", "")
                        .put("name", "").put("Category", category).put("CategoryId", "").put("price", total)
                        .put("categoryURL", "")));
        // Call 7 returns the new receipt's id under response.receiptid. The approval test passes
        // these ids to call 43.
        return new JSONObject(Global.makeServerCallJsonResponse(7, "receipt=" + receipt))
                .getJSONObject("response").getString("receiptid");
    }

    private FragmentViewContainer relogIn(String mail) throws Exception {
        // Clears the stored cookie so logIn starts a new session instead of reusing the last
        // user's.
        MainActivity.sCookie = null;
        hub = logIn(mail, "Secret123");
        return hub;
    }

    /** Fills the add-expense form: the total typed digit by digit, a category row (and a sub row). */
    private void addExpense(String retailer, String digits, int categoryRow, int subRow) throws Exception {
        // Screen index 2 is the add-expense form.
        FragmentViewContainer.mngfarg.replaceFragment(2);
        type(hub, R.id.textView2, retailer);
        EditText total = (EditText) hub.findViewById(R.id.textView9);
        // Digits are appended one at a time like keystrokes. The first test shows that "1250" ends
        // up as "12.50" in the field.
        for (char c : digits.toCharArray()) {
            total.append(String.valueOf(c));
        }
        AlertDialog chooser = openCategories();
        shadowOf(categoryList()).performItemClick(categoryRow);
        // A negative subRow picks only the main category. Otherwise the second click lands in the
        // sub-category list the first click opened.
        if (subRow >= 0) {
            shadowOf(categoryList()).performItemClick(subRow);
        }
        // Confirms the chooser with its positive button, so the category text is written to the
        // form.
        yes(chooser);
    }

    /** Sets the form's date with its date picker dialog. */
    private static void pickDate(Calendar day) {
        // Expects the date picker to be the latest dialog, so the form's datepicker view must have
        // been clicked just before.
        AlertDialog picker = dialog();
        ((DatePicker) picker.findViewById(R.id.DatePicker)).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Calendar.MONTH counts from zero, as updateDate expects, so the month passes through
        // unchanged.
        picker.findViewById(R.id.SetDateTime).performClick();
    }

    private void save() throws Exception {
        // Clearing the toasts stops a success message from an earlier save from ending the wait at
        // once.
        ShadowToast.reset();
        hub.findViewById(R.id.save).performClick();
        waitFor("the save", () -> "Expense Saved Successfully".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addsTwoExpensesByHandAndSeesBothInTheInbox() throws Exception {
        signUpAndLogIn("ann@example.com", "Secret123");
        // signUpAndLogIn alone leaves hub unset. relogIn opens the app as this user and sets it.
        relogIn("ann@example.com");

        // Row 1 is Food.
        addExpense("Corner Shop", "1250", 1, -1); // Food
        // The four typed digits end up as 12.50, with the point placed before the last two digits.
        assertEquals("12.50", ((TextView) hub.findViewById(R.id.textView9)).getText().toString());
        EditText tax = (EditText) hub.findViewById(R.id.textView8);
        tax.append("7");
        // Typing 7 then 5 gives a tax of 0.75, which the assertion after the second save expects.
        tax.append("5");
        type(hub, R.id.textView3, "team lunch");
        hub.findViewById(R.id.payment_button).performClick();
        shadowOf(dialog()).clickOnItem(2); // Cash
        hub.findViewById(R.id.recurring_Ln_layout).performClick();
        shadowOf(dialog()).clickOnItem(3); // Monthly
        save();
        inboxShows("Corner Shop");

        // Row 2, then row 5 of its sub-list, stored as "Travel::Taxi".
        addExpense("Bus Co", "320", 2, 5); // Travel, then its sub-category Taxi
        assertEquals("Travel::Taxi", ((TextView) hub.findViewById(R.id.category)).getText().toString());
        AutoCompleteTextView retailer = (AutoCompleteTextView) hub.findViewById(R.id.textView2);
        // Calls the focus listener directly so the field fills its suggestions. The retailer saved
        // by the first expense must be among them.
        retailer.getOnFocusChangeListener().onFocusChange(retailer, true);
        List<Object> known = new ArrayList<Object>(); // the retailers the auto-completion offers
        for (int i = 0; i < retailer.getAdapter().getCount(); i++) {
            known.add(retailer.getAdapter().getItem(i));
        }
        assertTrue(known.toString(), known.contains("Corner Shop"));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        hub.findViewById(R.id.datepicker).performClick();
        pickDate(yesterday);
        save();

        // This order is asserted: the first expense (Corner Shop) is at index 0 and the backdated
        // one is at index 1.
        List<InboxItem> list = inboxShows("Corner Shop,Bus Co");
        assertEquals("12.50|0.75|team lunch|Cash|Monthly", list.get(0).total + "|" + list.get(0).tax + "|"
                + list.get(0).notes + "|" + list.get(0).paymentmode + "|" + list.get(0).expenseRecurring);
        // The category field holds quoted names, so the check looks for "Food" in quotes rather
        // than comparing the whole text.
        assertTrue(list.get(0).category, list.get(0).category.contains("\"Food\""));
        assertEquals("3.20", list.get(1).total);
        assertTrue(list.get(1).category, list.get(1).category.contains("\"Travel::Taxi\""));
        Calendar day = Calendar.getInstance();
        day.setTime(list.get(1).date);
        // Only the day of the year is compared, not the year or the time.
        assertEquals(yesterday.get(Calendar.DAY_OF_YEAR), day.get(Calendar.DAY_OF_YEAR));
        String screen = screenText(hub.getWindow().getDecorView());
        // The inbox cuts the retailer to ten characters plus "...", so "Corner Shop" shows as
        // "Corner Sho...".
        assertTrue(screen, screen.contains("$12.50\nCorner Sho...\nteam lunch"));
    }

    @Test
    public void theDashboardsAddMenuOpensTheFormWhereADeletedLastRowIsAddedAgain() throws Exception {
        signUpAndLogIn("ann@example.com", "Secret123");
        relogIn("ann@example.com");
        waitFor("the dashboard", () -> hub.findViewById(R.id.fab_ic) != null);
        tapShown(hub.findViewById(R.id.fab_ic));
        // One second of looper time lets the add menu's animations finish before each view is
        // checked for being fully shown.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the menu's moves
        for (int id : new int[] {R.id.fab_scan_new, R.id.scan_text_new, R.id.fab_scan, R.id.scan_text_view,
                R.id.income_text_view, R.id.fab_income, R.id.fab_miles, R.id.add_miles_text_view, R.id.expense_text_view}) {
            assertShownWhole(hub.findViewById(id));
        }
        tapShown(hub.findViewById(R.id.fab_manual));
        waitFor("the form", () -> top() instanceof ReceiptDetail && top().getView() != null);
        android.widget.LinearLayout table = (android.widget.LinearLayout) hub.findViewById(R.id.tablerlayout);
        // Deletes the item row just below the header until only the header and the add footer
        // remain.
        while (table.getChildCount() > 2) { // header, item rows, add footer
            tapShown(table.getChildAt(1).findViewById(R.id.delete_add_icon));
        }
        tapShown(hub.findViewById(R.id.add_data));
        // One press of add_data brings back exactly one row. Its icon is tagged "delete", like any
        // item row.
        assertEquals(3, table.getChildCount());
        assertEquals("delete", table.getChildAt(1).findViewById(R.id.delete_add_icon).getTag());
    }

    /** Picks a currency in the form's currency chooser, which starts the conversion. */
    private void chooseCurrency(String code) {
        hub.findViewById(R.id.currency_value).performClick();
        // The dialog's item positions follow Global.currencycodes, so a code's index in that array
        // is the row to click.
        shadowOf(dialog()).clickOnItem(java.util.Arrays.asList(Global.currencycodes).indexOf(code));
    }

    @Test
    public void anExpenseInEurosIsSavedAtTheRateTablesRateAndACurrencyItLacksGetsTheMessage() throws Exception {
        signUpAndLogIn("fay@example.com", "Secret123");
        relogIn("fay@example.com");
        addExpense("Cafe Paris", "2000", 1, -1); // 20.00, Food; the default currency is USD
        chooseCurrency("AED"); // not in the ECB table of 29 December 2023
        // A currency missing from the rate table only shows this toast, and the form stays in USD.
        waitFor("the message", () -> "Currency Converter is not available at this time, please try again later."
                .equals(ShadowToast.getTextOfLatestToast()));
        chooseCurrency("EUR");
        waitFor("the rate dialog", () -> dialog().findViewById(R.id.exchangerate) != null);
        AlertDialog rate = dialog();
        assertEquals("1.105", ((EditText) rate.findViewById(R.id.exchangerate)).getText().toString());
        // 20.00 × 1.105 = 22.1, shown with two decimals as 22.10.
        assertEquals("22.10", ((EditText) rate.findViewById(R.id.finaltotal)).getText().toString());
        yes(rate);
        // After the conversion is accepted, the label stays USD and the total saved is the
        // converted 22.10.
        assertEquals("USD", ((TextView) hub.findViewById(R.id.currency)).getText().toString());
        save();
        assertEquals("22.10", inboxShows("Cafe Paris").get(0).total);
    }

    @Test
    public void theFormsMistakesGetTheirMessagesAndTheFreePlanLimitsCategories() throws Exception {
        signUpAndLogIn("bob@example.com", "Secret123");
        for (int i = 1; i <= 3; i++) {
            // Call 27 adds three own main categories for this user before the app loads them.
            // Together with Pets, this makes the four the later loop relies on.
            Global.makeServerCallJsonResponse(27, "category=Own" + i + "&userPID=" + MainActivity.sUserPID);
        }
        relogIn("bob@example.com");
        FragmentViewContainer.mngfarg.replaceFragment(2);
        // Saving the empty form stops at the first missing field and puts its error on the
        // retailer's input layout.
        hub.findViewById(R.id.save).performClick();
        assertEquals("Please Enter retailer",
                ((TextInputLayout) hub.findViewById(R.id.Input_layout_txt_retailer)).getError().toString());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        hub.findViewById(R.id.datepicker).performClick();
        pickDate(tomorrow);
        hub.findViewById(R.id.save).performClick();
        // A future date is refused on this account's plan with an upgrade question instead of a
        // save.
        assertEquals("Future date is allowed only for PLUS / PRO users. Do you want to upgrade?",
                shadowOf(dialog()).getMessage());

        openCategories();
        shadowOf(categoryList()).performItemClick(0); // Add Category
        // An empty name keeps the dialog open and writes the error into it, so dialog() below is
        // still that dialog.
        yes(dialog()); // with no name
        assertEquals("Enter the Main Category",
                ((TextView) dialog().findViewById(R.id.addmaincategoryerror)).getText().toString());
        ((EditText) dialog().findViewById(R.id.entermaincategory)).setText("Pets");
        yes(dialog());
        final TextView category = (TextView) hub.findViewById(R.id.category);
        waitFor("the new category", () -> "Pets".equals(category.getText().toString()));

        openCategories();
        shadowOf(categoryList()).performItemClick(1); // Food
        // Once Food is clicked, its list shows "Add Sub Category" at row 5.
        shadowOf(categoryList()).performItemClick(5); // Add Sub Category
        ((EditText) dialog().findViewById(R.id.addsubcategory)).setText("Snacks");
        yes(dialog());
        waitFor("the new sub-category", () -> "Food::Snacks".equals(category.getText().toString()));

        // four own main categories now, and the FREE plan allows five
        for (String name : new String[] {"Toys", "Garden"}) {
            openCategories();
            shadowOf(categoryList()).performItemClick(0);
            ((EditText) dialog().findViewById(R.id.entermaincategory)).setText(name);
            yes(dialog());
            // The wait accepts either outcome: the category is accepted, or the upgrade dialog
            // appears. Toys is accepted as the fifth own category and Garden gets the dialog, as
            // the two assertions below check.
            waitFor("the category " + name, () -> dialog() != null && (name.equals(category.getText().toString())
                    || "Do you want to upgrade?".equals(String.valueOf(shadowOf(dialog()).getTitle()))));
        }
        // The refused Garden does not replace the category already chosen.
        assertEquals("Toys", category.getText().toString());
        assertEquals("Do you want to upgrade?", shadowOf(dialog()).getTitle());

        hub.findViewById(R.id.account_button).performClick();
        assertEquals("Account types are available only on paid plans. Do you want to upgrade now?",
                shadowOf(dialog()).getMessage());
    }

    @Test
    public void anEditedReceiptShowsItsNewAmountInTheInbox() throws Exception {
        signUpAndLogIn("cy@example.com", "Secret123");
        // The receipt is saved before relogIn so the inbox lists it on first load.
        saved("Corner Shop", "12.50", "Travel::Taxi");  // an item with no name, as the scan form saves it
        relogIn("cy@example.com");
        FragmentViewContainer.mngfarg.replaceFragment(1);
        inboxShows("Corner Shop");
        Inbox inbox = (Inbox) top();
        // Clicking a row opens the receipt in the form, filled with its saved values.
        shadowOf(inbox.mInboxListView).performItemClick(inbox.mReceiptList.indexOf(rows(inbox).get(0)));
        assertEquals("12.50", ((TextView) hub.findViewById(R.id.textView9)).getText().toString());
        assertEquals("Travel::Taxi", ((TextView) hub.findViewById(R.id.category)).getText().toString());

        type(hub, R.id.textView2, "Corner Shop Two");
        // type replaces the field's text, unlike the digit-by-digit append of addExpense.
        type(hub, R.id.textView9, "20.00");
        save();
        assertEquals("20.00", inboxShows("Corner Shop Two").get(0).total);
    }

    @Test
    public void theDashboardAndCalendarShownBeforeASaveShowItWhenOpenedAgain() throws Exception {
        signUpAndLogIn("dee@example.com", "Secret123");
        relogIn("dee@example.com");
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The calendar cell index is the weekday of the month's first day (Sunday = 1) plus
        // today's day of the month minus one. For example, a month starting on a Wednesday (4)
        // with today the 10th gives 4 + 10 − 1 = 13, so "expensetextView13".
        final String todayCell = "expensetextView" + (first.get(Calendar.DAY_OF_WEEK) + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1);
        // Screen 7 is the calendar.
        FragmentViewContainer.mngfarg.replaceFragment(7);  // the calendar, loaded before the save
        // The preference flag turns false once the calendar's first-use tour has run.
        waitFor("the calendar's first-use tour", () -> !hub.getSharedPreferences("Settings", 0).getBoolean("CalenderT", true));
        addExpense("Corner Shop", "1250", 1, -1);
        save();
        inboxShows("Corner Shop");
        // Dashboard (call 28 anew), Inbox, then Dashboard again from the cache of call 28
        for (int i = 0; i < 2; i++) {
            FragmentViewContainer.mngfarg.replaceFragment(0);
            // The dashboard's text must show the new 12.50 total on both visits.
            waitFor("the dashboard's total", () -> screenText(hub.getWindow().getDecorView())
                    .contains(")\n12.50 $"));
            FragmentViewContainer.mngfarg.replaceFragment(1);
        }
        FragmentViewContainer.mngfarg.replaceFragment(7);
        // The cell id is looked up by name at run time because its number comes from today's date.
        waitFor("the calendar's day", () -> top().getView() != null && "12.50$".equals(((TextView) top().getView()
                .findViewById(hub.getResources().getIdentifier(todayCell, "id", hub.getPackageName()))).getText().toString()));
    }

    @Test
    public void deletesOneFromItsPageAndSeveralFromTheList() throws Exception {
        signUpAndLogIn("dee@example.com", "Secret123");
        saved("Alpha", "1.00", "Food");
        saved("Beta", "2.00", "Food");
        saved("Gamma", "3.00", "Food");
        saved("Delta", "4.00", "Food");
        relogIn("dee@example.com");
        FragmentViewContainer.mngfarg.replaceFragment(1);
        Inbox inbox = (Inbox) top();
        // The inbox lists the four receipts in the reverse of their saving order.
        inboxShows("Delta,Gamma,Beta,Alpha");

        shadowOf(inbox.mInboxListView).performItemClick(inbox.mReceiptList.indexOf(rows(inbox).get(0)));
        // Delete from the open receipt's own menu asks for confirmation first. The message's
        // double space is the app's own text.
        shadowOf(hub).clickMenuItem(R.id.delete); // the edit page's Delete
        assertEquals("Delete  Receipt, Are You Sure?", shadowOf(dialog()).getMessage());
        yes(dialog());
        inboxShows("Gamma,Beta,Alpha");

        inbox = (Inbox) top();
        int first = inbox.mReceiptList.indexOf(rows(inbox).get(0));
        // The long press starts the selection with the first row. The item click on the next
        // position adds the row below it, Beta, which assumes no date header lies between them.
        inbox.mInboxListView.getOnItemLongClickListener().onItemLongClick(inbox.mInboxListView, null, first, 0);
        shadowOf(inbox.mInboxListView).performItemClick(first + 1);
        selectionAction(inbox, R.id.deleteitm);
        yes(dialog());
        inboxShows("Alpha");
        // Call 14 searches the server's stored receipts for "Gamma" and finds nothing, so the
        // deletion reached the server and not only the list.
        assertEquals("[[]]", Global.makeServerCallJsonResponse(14, "startindex=0&endindex=20&userPID="
                + MainActivity.sUserPID + "&searchKey=Gamma&accounttype=ALL"));
    }

    @Test
    public void theSearchFindsAReceiptByItsRetailer() throws Exception {
        signUpAndLogIn("eve@example.com", "Secret123");
        saved("Corner Shop", "12.50", "Food");
        saved("Bus Co", "3.20", "Travel");
        relogIn("eve@example.com");
        FragmentViewContainer.mngfarg.replaceFragment(1);
        inboxShows("Bus Co,Corner Shop");

        // Runs pending main-looper work so the hub's search view is ready before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        hub.findViewById(R.id.Searchs).performClick();  // the hub's bar while the list shows
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The query is lowercase while the retailer is "Bus Co", and the test still expects the
        // match.
        firstEditText(ask.getWindow().getDecorView()).setText("bus");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        inboxShows("Bus Co");
    }

    @Test
    public void anEmployeeSendsReceiptsForApproval() throws Exception {
        signUp("boss@example.com", "BusinessOwner");
        // The role string carries the ownerId parameter that links this employee to the owner.
        signUp("emp@example.com", "Employee&ownerId=boss@example.com");
        // Makes the employee the user saved() files the receipt under.
        logInThroughGlobal("emp@example.com");
        saved("Taxi Co", "30.00", "Travel");
        relogIn("emp@example.com");
        FragmentViewContainer.mngfarg.replaceFragment(1);
        Inbox inbox = (Inbox) top();
        // An employee's newly saved receipt has the status Review.
        assertEquals("Review", inboxShows("Taxi Co").get(0).receiptStatus);

        longPress(inbox, "Taxi Co");
        selectionAction(inbox, R.id.sendforapproval);
        // The request succeeds first, then the row's status is polled until it reads Pending.
        waitFor("sent", () -> "Send for approval success.".equals(ShadowToast.getTextOfLatestToast()));
        waitFor("pending", () -> row("Taxi Co") != null && "Pending".equals(row("Taxi Co").receiptStatus));
    }

    @Test
    public void theOwnerApprovesAndRejectsAndSeesTheEmployees() throws Exception {
        signUp("boss@example.com", "BusinessOwner");
        signUp("emp@example.com", "Employee&ownerId=boss@example.com");
        logInThroughGlobal("boss@example.com");
        saved("Owner Lunch", "9.00", "Food");
        logInThroughGlobal("emp@example.com");
        // The two ids are kept for call 43 below.
        String taxi = saved("Taxi Co", "30.00", "Travel");
        String hotel = saved("Hotel Inn", "80.00", "Travel");
        // Call 43 takes the ids as a JSON array. Afterward the owner's inbox lists exactly these
        // two employee receipts.
        Global.makeServerCallJsonResponse(43, "idlist=[\"" + taxi + "\",\"" + hotel + "\"]");
        relogIn("boss@example.com");
        FragmentViewContainer.mngfarg.replaceFragment(1);
        Inbox inbox = (Inbox) top();
        inboxShows("Hotel Inn,Taxi Co");

        longPress(inbox, "Hotel Inn");
        // The approval is seen when the row's status changes.
        selectionAction(inbox, R.id.approve);
        waitFor("approved", () -> row("Hotel Inn") != null && "Approved".equals(row("Hotel Inn").receiptStatus));
        // The inbox is fetched again because the list may be a new fragment after the refresh.
        inbox = (Inbox) top();
        longPress(inbox, "Taxi Co");
        selectionAction(inbox, R.id.reject);
        waitFor("rejected", () -> "Rejected successfully.".equals(ShadowToast.getTextOfLatestToast()));

        ((Spinner) hub.findViewById(R.id.empspinner)).setSelection(1); // the owner's own receipts
        inboxShows("Owner Lunch");

        ((Inbox) top()).reject_receipts_button.performClick();
        assertEquals("Rejected", inboxShows("Taxi Co").get(0).receiptStatus);

        // Screen 9 lists the owner's employees.
        FragmentViewContainer.mngfarg.replaceFragment(9); // Employees
        waitFor("the employees", () -> top() instanceof EmployeeInbox
                && screenText(top().getView()).contains("emp@example.com"));
        ListView employees = (ListView) hub.findViewById(R.id.emps_list);
        // A long press on the first employee asks to remove them, and yes confirms it.
        employees.getOnItemLongClickListener().onItemLongClick(employees, null, 0, 0);
        yes(dialog());
        waitFor("the employee's removal", () -> "Employee deleted successfully..".equals(ShadowToast.getTextOfLatestToast()));
        // After the removal, the list's adapter is empty.
        assertEquals(0, employees.getAdapter().getCount());
    }

    @Test
    public void theOwnerAddsAnEmployeeByEMailThroughThePlus() throws Exception {
        signUp("boss@example.com", "BusinessOwner");
        // The role name is kept exactly as the server call receives it.
        signUp("pat@example.com", "Indivitual");
        relogIn("boss@example.com");
        FragmentViewContainer.mngfarg.replaceFragment(9); // Employees
        waitFor("the bar's +", () -> top() instanceof EmployeeInbox && hub.findViewById(R.id.add_emp) != null);
        tapShown(hub.findViewById(R.id.add_emp));
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        firstEditText(ask.getWindow().getDecorView()).setText("pat@example.com");
        // tapShown checks that the button is on screen before it is pressed.
        tapShown(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor("the server's answer", () -> "Employee added successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screenText(top().getView()).contains("pat@example.com"));
        // Logging in as the added user through call 0 shows that their role is now EMPLOYEE.
        assertEquals("EMPLOYEE", new JSONObject(Global.makeServerCallJsonResponse(0, "userId=pat@example.com"
                + "&password=Secret123&defaultTimeZone=UTC")).getJSONObject("response").getString("roleName"));
    }
}
