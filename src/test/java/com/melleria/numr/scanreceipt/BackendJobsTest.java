/*
 * Tests of the backend jobs that call Global.makeServerCallJsonResponse directly, with numbered
 * calls and form-style parameter strings and no screens. Each test first signs up and logs in,
 * which sets MainActivity.sUserPID, and the tests put that value into the parameters of later
 * calls. The JSON answers are then parsed with the app's own Global parsers (getInboxItem,
 * getIncomeItem, getDouble), so those parsers are checked against what the backend stores.
 */
package com.melleria.numr.scanreceipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melleria.numr.income.IncomeItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's data jobs through the real Global calls against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest extends ServerTestBase {

    /**
     * Call 5 lists receipts 0 to 59 of every account type; its answer is an array whose first
     * element holds the receipt rows.
     */
    private JSONArray inbox() throws Exception {
        return new JSONArray(Global.makeServerCallJsonResponse(5, "startindex=0&endindex=59&userPID="
                + MainActivity.sUserPID + "&gmtvalue=+0000&accounttype=[ALL]")).getJSONArray(0);
    }

    @Test
    public void loginIsCheckedAndStartsOnTheFreePlan() throws Exception {
        JSONObject login = signUpAndLogIn("ann@example.com", "Secret123");
        // A login that succeeds answers with loginstatus "1" and leaves a session cookie starting
        // with "NUMRSESSION=".
        assertEquals("1", login.getString("loginstatus"));
        assertTrue(MainActivity.sCookie.startsWith("NUMRSESSION="));
        assertTrue(login.toString().contains("FREE"));
        // Failed logins return plain strings instead of JSON: "Unauthorized" for a wrong password
        // and "Not Found" for an unknown user.
        assertEquals("Unauthorized", Global.makeServerCallJsonResponse(0,
                "userId=ann@example.com&password=wrong&defaultTimeZone=UTC"));
        assertEquals("Not Found", Global.makeServerCallJsonResponse(0,
                "userId=nobody@example.com&password=Secret123&defaultTimeZone=UTC"));
    }

    @Test
    public void savedReceiptComesBackInTheInboxAndGoesOnDelete() throws Exception {
        signUpAndLogIn("bob@example.com", "Secret123");
        // A new receipt with a single Food item; the same JSON later comes back through the inbox.
        JSONObject receipt = new JSONObject()
                .put("receiptid", "").put("localid", "L1").put("receiptStatus", "Create")
                .put("accountType", "Personal").put("currency", "USD").put("notes", "team lunch")
                .put("receiptUrl", "").put("receiptDate", "17-Dec-2026 10:00:00").put("tips", "0")
                .put("userPID", MainActivity.sUserPID).put("paymentMode", "CreditCard").put("tax", "1.00")
                .put("total", "12.50").put("recurring", "No").put("retailer", "Corner Shop")
                .put("receiptitems", new JSONArray().put(new JSONObject().put("id", "").put("name", "Lunch")
                        .put("Category", "Food").put("CategoryId", "").put("price", "12.50").put("categoryURL", "")));
        // The JSON is appended to "receipt=" as it is, without URL encoding.
        String saved = Global.makeServerCallJsonResponse(7, "receipt=" + receipt);
        assertEquals("1", new JSONObject(saved).getJSONObject("response").getString("savereceiptstatus"));

        JSONArray list = inbox();
        assertEquals(1, list.length());
        InboxItem item = Global.getInboxItem(list.getJSONObject(0));
        assertEquals("Corner Shop", item.retailer);
        // The total travels as the string "12.50"; Global.getDouble turns it into 12.5.
        assertEquals(12.5, Global.getDouble(item.total), 0.001);

        // The delete uses the id the backend gave in the inbox, not the localid "L1".
        String deleted = Global.makeServerCallJsonResponse(10, "receiptID=" + item.id);
        assertEquals("1", new JSONObject(deleted).getJSONObject("response").getString("deletereceiptstatus"));
        assertEquals(0, inbox().length());
    }

    @Test
    public void incomeAndTripAreStoredAndListed() throws Exception {
        signUpAndLogIn("cy@example.com", "Secret123");
        String pid = MainActivity.sUserPID;
        JSONObject income = new JSONObject().put("id", "").put("incomeinfo", "Invoice 7").put("userPID", pid)
                .put("accounttype", "Personal").put("incomecategory", "Salary").put("incomecategoryid", "")
                .put("incomecategoryurl", "").put("total", "250.00").put("currency", "USD").put("recurring", "No")
                .put("notes", "").put("upload_status", "loading").put("incomedate", "17 12 2026 10:00:00 AM");
        // Call 31 saves the income; its answer reports saveincomestatus "1".
        String saved = Global.makeServerCallJsonResponse(31, "incomedetails=" + income);
        assertEquals("1", new JSONObject(saved).getJSONObject("response").getString("saveincomestatus"));
        // Call 32 lists incomes by month ("Dec 2026"); the time zone is URL-encoded, %2B being "+"
        // and %3A being ":".
        JSONArray incomes = new JSONArray(Global.makeServerCallJsonResponse(32,
                "dateandyear=Dec 2026&userPID=" + pid + "&timezone=GMT%2B00%3A00"));
        IncomeItem item = Global.getIncomeItem(incomes.getJSONObject(0));
        assertEquals("Invoice 7", item.incomeinfo);

        // 12 miles at a rate of 0.5 give the total 6.00, and the odometer runs from 100 to 112.
        JSONObject trip = new JSONObject().put("id", "").put("localid", "T1").put("tripName", "Client visit")
                .put("miles", "12.0").put("unit", "Miles").put("rate", "0.5").put("startOdometer", "100")
                .put("endOdometer", "112").put("userPID", pid).put("notes", "").put("accountType", "Personal")
                .put("total", "6.00").put("tripDate", "17-Dec-2026 09:00");
        String tripSaved = Global.makeServerCallJsonResponse(19, "JSONmiles=" + trip);
        assertEquals("1", new JSONObject(tripSaved).getJSONObject("response").getString("savemilesstatus"));
        // Like the inbox, call 20 answers with an array whose first element is the trip list.
        JSONArray trips = new JSONArray(Global.makeServerCallJsonResponse(20,
                "startindex=0&endindex=19&userPID=" + pid)).getJSONArray(0);
        // The odometer comes back as the string "112", just as it was sent.
        assertEquals("112", trips.getJSONObject(0).getString("endOdometer"));
    }
}
