/*
 * Drives the hub's trips page end to end under Robolectric, against the same server calls the app
 * uses. Trips are made in one of two ways: recorded on screen from locations fed to the shadow
 * location manager, or posted straight to the server with call 19 and then loaded by the page.
 * Results are checked on the list, the form fields and the map dialogs, and by reading call 20
 * back. Each test signs up and logs in, then openTrips puts the hub on page 6 and keeps it in hub,
 * which history, tapMap and the tests read.
 */
package com.melleria.numr.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melleria.numr.scanreceipt.AppTestBase;
import com.melleria.numr.scanreceipt.FragmentViewContainer;
import com.melleria.numr.scanreceipt.Global;
import com.melleria.numr.scanreceipt.MainActivity;
import com.melleria.numr.scanreceipt.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/** Trips and mileage, from the hub's trips page (drawer entry 6). */
@RunWith(RobolectricTestRunner.class)
public class TripsTest extends AppTestBase {

    /**
     * The hub activity under test. It is set by openTrips and set again after a recreate, because
     * the old instance is gone by then.
     */
    private FragmentViewContainer hub;

    private FragmentViewContainer openTrips(String mail) throws Exception {
        // Clears the stored session cookie so that logIn starts without one.
        MainActivity.sCookie = null;
        hub = logIn(mail, "Secret123");
        // Switches the hub to the trips page. The idle after it runs the work the switch posts.
        FragmentViewContainer.mngfarg.replaceFragment(6);
        idle(0);
        return hub;
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock by the given seconds and runs what falls due; idle(0)
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private ListView history(final int rows) throws Exception {
        // Waits for an exact row count, not a minimum. A list that still holds an old row fails
        // until the row goes.
        waitFor(rows + " trips listed", new Callable<Boolean>() {
            public Boolean call() {
                ListView l = (ListView) hub.findViewById(R.id.listView1);
                return l != null && l.getAdapter().getCount() == rows;
            }
        });
        return (ListView) hub.findViewById(R.id.listView1);
    }

    /** Saves a trip as the app posts it (call 19), with its date now. */
    private static void saveTrip(String name, String end) throws Exception {
        saveTrip(name, end, "Personal", new Date());
    }

    /** Saves a trip as the app posts it (call 19), for the account type, on the date given. */
    private static void saveTrip(String name, String end, String account, Date when) throws Exception {
        // Dates are written in GMT, and the pattern letters kk count hours from 1 to 24.
        SimpleDateFormat f = new SimpleDateFormat("dd-MMM-yyyy kk:mm", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The trip comes back with 12 miles at rate 0.5 (total 6.00) and runs from odometer 100 to
        // the given end. It starts at 40.70,-74.01 and stops at 51.5,-0.12, the points the map
        // tests look for.
        Global.makeServerCallJsonResponse(19, "JSONmiles=" + new JSONObject().put("id", "").put("localid", name)
                .put("tripName", name).put("miles", "12").put("unit", "Miles").put("rate", "0.5")
                .put("startOdometer", "100").put("endOdometer", end).put("total", "6.00").put("notes", "")
                .put("startlatitude", "40.70").put("startlongitude", "-74.01").put("stoplatitude", "51.5")
                .put("stoplongitude", "-0.12").put("accountType", account).put("userPID", MainActivity.sUserPID)
                .put("tripDate", f.format(when)));
    }

    private static int tripsOnServer() throws Exception {
        // Call 20's answer is an array whose first element holds the trip list. Only the first
        // page, indexes 0 to 19, is counted.
        return new JSONArray(Global.makeServerCallJsonResponse(20, "startindex=0&endindex=19&userPID="
                + MainActivity.sUserPID)).getJSONArray(0).length();
    }

    private static void clickYes() {
        // Confirms the newest dialog, which here is always a delete prompt.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Location at(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // Gives each fix the current time, as a fix fresh from the provider would carry.
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void tripRecordedAlongPositionsIsListedWithItsDistanceThenDeleted() throws Exception {
        signUpAndLogIn("tom@example.com", "Secret123");
        openTrips("tom@example.com").findViewById(R.id.new_trip).performClick();
        ShadowLocationManager gps = shadowOf((LocationManager) hub.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location a = at(40.7128, -74.0060), b = at(40.7306, -73.9866), c = at(40.7580, -73.9855);
        // The first fix comes before Start is pressed, so the recording begins at point a.
        gps.simulateLocation(a);
        hub.findViewById(R.id.btn_start_stop).performClick();
        // Each five-second idle lets the page take in the fix before the next one arrives.
        idle(5);
        gps.simulateLocation(b);
        idle(5);
        gps.simulateLocation(c);
        idle(5);
        hub.findViewById(R.id.webView1).performClick();  // the start map shows the start point
        hub.getFragmentManager().executePendingTransactions();
        MapviewDialog map = (MapviewDialog) hub.getFragmentManager().findFragmentByTag("mapFragment");
        assertEquals(a.getLatitude(), map.gMap.getMarkers().get(0).getPosition().latitude, 1e-9);
        map.dismiss();
        hub.findViewById(R.id.btn_start_stop).performClick();
        // Expected miles: the two legs a to b and b to c, summed in metres, divided by 1609.3 and
        // rounded to two places.
        String miles = String.format("%.2f", (a.distanceTo(b) + b.distanceTo(c)) / 1609.3);
        assertEquals(miles, ((EditText) hub.findViewById(R.id.distance_view)).getText().toString());
        ((EditText) hub.findViewById(R.id.trip_notes)).setText("Client visit");
        hub.findViewById(R.id.save).performClick();

        ListView list = history(1);
        String row = screenText(list);
        assertTrue(row, row.contains("Client visit") && row.contains(miles + " Miles"));
        // The row shows the miles priced at 0.58 per mile, to two places.
        assertTrue(row, row.contains(String.format("%.2f", Double.parseDouble(miles) * 0.58)));

        // A long press on row 0 asks to delete that trip. The toast and call 20 then check that it
        // left both the list and the server.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        clickYes();
        history(0);
        assertEquals("Trip deleted successfully!!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, tripsOnServer());
    }

    /** Android's WebView takes the frame its layout gives it; Robolectric's keeps it 0x0. */
    @Implements(WebView.class)
    public static class LaidOutWebView extends ShadowWebView {
        @RealObject
        WebView real;

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            // Runs View's own setFrame instead of the shadow's, so the web view takes the size its
            // layout gives it and can be tapped.
            return reflector(ViewFrame.class, real).setFrame(left, top, right, bottom);
        }
    }

    @ForType(View.class)
    interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    /** Scrolls the opened trip to a map and taps it; returns the map dialog's latitude, closing the dialog. */
    private double tapMap(int id) {
        tapShown(hub.findViewById(id));
        // Lets the dialog fragment be added before it is looked up by its tag.
        hub.getFragmentManager().executePendingTransactions();
        MapviewDialog map = (MapviewDialog) hub.getFragmentManager().findFragmentByTag("mapFragment");
        double latitude = map.gMap.getMarkers().get(0).getPosition().latitude;
        // Closes with the dialog's own close image. The assertion below checks that the fragment
        // is gone.
        tapShown(map.getView().findViewById(R.id.img_map_close));
        hub.getFragmentManager().executePendingTransactions();
        assertTrue(hub.getFragmentManager().findFragmentByTag("mapFragment") == null);
        return latitude;
    }

    @Test
    @Config(shadows = LaidOutWebView.class)
    public void openedTripShowsItsMapsAndDeletesItself() throws Exception {
        signUpAndLogIn("ann@example.com", "Secret123");
        saveTrip("Airport", "112");
        saveTrip("Harbour", "130");
        openTrips("ann@example.com");
        // Ten seconds let the first-run guide finish before the menu is used.
        idle(10); // the first-run guide over the menu ends
        // Refresh makes the page load the two trips that were posted straight to the server.
        hub.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(hub).getOptionsMenu().findItem(R.id.refresh_miles));
        ListView list = history(2);
        assertEquals(1, ((ViewGroup) hub.findViewById(R.id.container_business_miles)).getChildCount());
        // The list order isn't fixed, so the test notes which trip sits in row 1 before opening
        // it.
        String opened = screenText(list.getAdapter().getView(1, null, list)).contains("Harbour") ? "Harbour" : "Airport";
        list.performItemClick(null, 1, 0);
        idle(0);
        // %7C is the URL-encoded "|". The start map must carry an S label at the saved start
        // point, 40.70,-74.01.
        assertTrue(shadowOf((WebView) hub.findViewById(R.id.webView1)).getLastLoadedUrl().contains("label:S%7C40.70,-74.01"));
        assertTrue(shadowOf((WebView) hub.findViewById(R.id.webView2)).getLastLoadedUrl().contains("51.5,-0.12"));
        assertEquals(40.70, tapMap(R.id.webView1), 1e-9);
        assertEquals(51.5, tapMap(R.id.webView2), 1e-9);

        // Deletes the opened trip from its detail form. Only the other trip may remain.
        hub.findViewById(R.id.trip_delete).performClick();
        clickYes();
        list = history(1);
        assertTrue(!screenText(list.getAdapter().getView(0, null, list)).contains(opened));
    }

    @Test
    @Config(shadows = LaidOutWebView.class)
    public void mapShownWhileTheScreenTurnsComesBackAtTheSamePoint() throws Exception {
        signUpAndLogIn("liz@example.com", "Secret123");
        saveTrip("Airport", "112");
        openTrips("liz@example.com");
        history(1).performItemClick(null, 0, 0);
        idle(0);
        tapShown(hub.findViewById(R.id.webView1));
        // The dialog was open when the hub was rebuilt. It must come back with its marker still at
        // the trip's start latitude, 40.70.
        hub.recreate(); // the screen turns: the system builds the hub again from its saved state
        idle(0);
        // Reads the new hub instance that the rebuilt activity registers.
        hub = (FragmentViewContainer) FragmentViewContainer.mngfarg;
        hub.getFragmentManager().executePendingTransactions();
        MapviewDialog map = (MapviewDialog) hub.getFragmentManager().findFragmentByTag("mapFragment");
        assertEquals(40.70, map.gMap.getMarkers().get(0).getPosition().latitude, 1e-9);
    }

    @Test
    public void newTripStartsAtTheLastEndOdometerNeedsANameAndResets() throws Exception {
        signUpAndLogIn("joe@example.com", "Secret123");
        saveTrip("Airport", "112");
        openTrips("joe@example.com").findViewById(R.id.new_trip).performClick();
        // The start odometer is filled asynchronously, with 112, the end odometer of the saved
        // trip.
        waitFor("start odometer", new Callable<Boolean>() {
            public Boolean call() {
                return ((EditText) hub.findViewById(R.id.str_odo_view)).getText().toString().equals("112");
            }
        });
        ((EditText) hub.findViewById(R.id.end_odo_view)).setText("130");
        // The distance is end minus start: 130 - 112 = 18.00.
        assertEquals("18.00", ((EditText) hub.findViewById(R.id.distance_view)).getText().toString());
        hub.findViewById(R.id.save).performClick();
        assertEquals("Please Enter the trip Name",
                String.valueOf(((TextInputLayout) hub.findViewById(R.id.Input_layout_trip_notes)).getError()));
        // Deleting the unsaved form only clears it. The server keeps the one trip saved before.
        hub.findViewById(R.id.trip_delete).performClick();
        clickYes();
        idle(1);
        assertEquals("", ((EditText) hub.findViewById(R.id.end_odo_view)).getText().toString());
        assertEquals(1, tripsOnServer());
    }

    @Test
    public void editedTripSavedWithoutPickingAnAccountKeepsItsAccountType() throws Exception {
        signUpAndLogIn("eve@example.com", "Secret123");
        saveTrip("Airport", "112", "Business", new Date());
        openTrips("eve@example.com");
        history(1).performItemClick(null, 0, 0);
        idle(0);
        assertEquals("Business", ((TextView) hub.findViewById(R.id.account)).getText().toString());
        // Clears earlier toasts so that the wait sees only the toast this save raises.
        ShadowToast.reset();
        // Saved without touching the account picker, the trip must still be stored as Business.
        tapShown(hub.findViewById(R.id.save));
        waitFor("trip saved", new Callable<Boolean>() {
            public Boolean call() {
                String t = ShadowToast.getTextOfLatestToast();
                return t != null && t.endsWith("trip saved successfully.");
            }
        });
        JSONObject trip = new JSONArray(Global.makeServerCallJsonResponse(20, "startindex=0&endindex=19&userPID="
                + MainActivity.sUserPID)).getJSONArray(0).getJSONObject(0);
        assertEquals("Airport", trip.getString("tripName"));
        assertEquals("Business", trip.getString("accountType"));
    }

    @Test
    public void tripAtMidnightOnTheFirstCountsInThisMonth() throws Exception {
        signUpAndLogIn("max@example.com", "Secret123");
        Calendar first = Calendar.getInstance();
        // Builds local midnight on the first day of the current month, the earliest moment that
        // still belongs to that month.
        first.set(first.get(Calendar.YEAR), first.get(Calendar.MONTH), 1, 0, 0, 0);
        first.set(Calendar.MILLISECOND, 0);
        saveTrip("Airport", "112", "Personal", first.getTime());
        openTrips("max@example.com");
        waitFor("this year's total", new Callable<Boolean>() {
            public Boolean call() {
                // The trip's total of 6.00 must count in this year's total and in this month's.
                return "$6.00".equals(((TextView) hub.findViewById(R.id.current_year_value)).getText().toString());
            }
        });
        assertEquals("$6.00", ((TextView) hub.findViewById(R.id.current_month_value)).getText().toString());
        ListView list = (ListView) hub.findViewById(R.id.listView1);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(screenText(list.getAdapter().getView(0, null, list)).contains("Airport"));
    }
}
