/*
 * Calls Global's static helpers directly, without screens, against the backend server that the
 * base class runs. It checks how amounts are parsed and formatted and how account and category
 * tables are built from server answers. It also checks how call 26 renews a lost session and
 * caches only answers that succeeded, and whether a picture from another host is fetched without
 * the session cookie. The tests share Global's and MainActivity's static fields, so each one first
 * sets the user fields it relies on.
 */
package com.melleria.numr.scanreceipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melleria.numr.backend.BackendServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.Arrays;

/** The rules of Global that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class GlobalRulesTest extends ServerTestBase {

    @Test
    public void amountsAreReadInTheAppsFormsAndWrittenWithTwoDecimals() {
        // A comma followed by three digits is a thousands separator, while in "12,50" below the
        // comma is the decimal point.
        assertEquals(1234.56, Global.getDouble("1,234.56"), 1e-9);
        assertEquals(12.5, Global.getDouble("12,50"), 1e-9);
        // The currency sign and the space are ignored, and text with no number reads as 0.
        assertEquals(12, Global.getDouble("$ 12"), 1e-9);
        assertEquals(0, Global.getDouble("abc"), 1e-9);
        assertEquals("1234.50", Global.formatDouble(1234.5));
        assertEquals("12.50", Global.formatDouble("12,5"));
        assertEquals("$", Global.getCurrencySymbol("USD"));
        // binarySearch gives a result of 0 or more only if mCurrencyNames is sorted and holds
        // "EUR".
        assertTrue(Arrays.binarySearch(Global.mCurrencyNames, "EUR") >= 0);
    }

    @Test
    public void categoryAndAccountTablesComeFromTheServersAnswers() throws Exception {
        JSONObject login = signUpAndLogIn("dee@example.com", "Secret123");
        // The login answer carries the account types as a string, and Global builds its tables
        // from it.
        Global.setAccountTypes(login.getString("accountTypes"));
        assertTrue(Global.accTypes.contains("Personal"));
        assertEquals("adminaccounttype", Global.getAccTableName("Personal"));
        assertNotEquals("", Global.getAccTypeId("Personal"));

        String answer = Global.globalObj.makeServerCall(26, "userPID=" + MainActivity.sUserPID);
        // Parses the call 26 answer into mCategoryItem, one row per category.
        Global.globalObj.getCategory2DArray(answer);
        assertTrue(Global.mCategoryItem.length > 0);
        for (String[] row : Global.mCategoryItem) {
            // Each row's first cell reads "a=b~c": text without '=', an '=', text without '~', a
            // '~' and at least one more character.
            assertTrue(row[0], row[0].matches("[^=]+=[^~]*~.+"));
        }
        // A successful answer is also saved in the cache folder under the call's index.
        assertEquals(answer, Global.readFile("cache", "callindex26"));
    }

    @Test
    public void expiredSessionLogsInAgainAndFailuresAreNotCached() throws Exception {
        signUpAndLogIn("eve@example.com", "Secret123");
        // The stored name and password let Global log in again by itself when the session is lost.
        MainActivity.sUsername = "eve@example.com";
        MainActivity.sPassword = "Secret123";
        String first = Global.globalObj.makeServerCall(26, "userPID=" + MainActivity.sUserPID);
        String oldCookie = MainActivity.sCookie;

        // The new server uses the same port and data folder, so only the sessions are lost.
        int port = server.getPort();
        server.stop();
        server = BackendServer.start(port, dataFolder); // sessions are forgotten on a restart
        String again = Global.globalObj.makeServerCall(26, "userPID=" + MainActivity.sUserPID);
        // The call still succeeds after the restart, and it does so with a new cookie.
        assertEquals("1", new JSONObject(again).getJSONObject("response").getString("status"));
        assertNotEquals(oldCookie, MainActivity.sCookie);

        server.stop();
        // With the server down the answer has status 0, and the cache keeps the last successful
        // answer instead.
        String failed = Global.globalObj.makeServerCall(26, "userPID=" + MainActivity.sUserPID);
        assertEquals("0", new JSONObject(failed).getJSONObject("response").getString("status"));
        assertEquals(again, Global.readFile("cache", "callindex26"));
        assertTrue(first.length() > 0);
        server = null;
    }

    @Test
    public void picturesFromAnotherHostAreFetchedWithoutTheSessionCookie() throws Exception {
        signUpAndLogIn("fay@example.com", "Secret123");
        assertTrue(MainActivity.sCookie.length() > 0);
        // The "not asked" value stays if no request arrives, and getFirst gives null when the
        // request has no Cookie header, so only a request without a cookie passes.
        final String[] cookie = {"not asked"};
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer logos = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        logos.createContext("/", ex -> {
            cookie[0] = ex.getRequestHeaders().getFirst("Cookie");
            // A 404 with length -1 sends no body; only the request headers matter to this test.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        logos.start();
        try {
            Global.getBitMapFromUrl("http://localhost:" + logos.getAddress().getPort() + "/logo.png");
        } finally {
            logos.stop(0);
        }
        assertNull(cookie[0]);
    }
}
