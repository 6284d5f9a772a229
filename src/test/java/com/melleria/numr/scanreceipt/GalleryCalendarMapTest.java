/*
 * Drives the receipt screens end to end under Robolectric. Each test stores receipts through
 * Global.uploadImage for a freshly signed-up user, then logs in again to reach the hub. It opens a
 * screen by clicking its drawer entry and checks what the gallery, calendar, full-screen image,
 * Preview, referral screen and map show. The helpers share state only through the app's static
 * fields (Global.extStorageDirectory, MainActivity.sCookie, FragmentViewContainer.mngfarg) and the
 * main looper, which they idle so that posted work reaches the views. The order matters: set the
 * storage folder, sign up, store the receipts, clear the cookie, then log in.
 */
package com.melleria.numr.scanreceipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/** Gallery, full-screen image, calendar and map of receipts, from the start. */
@RunWith(RobolectricTestRunner.class)
public class GalleryCalendarMapTest extends AppTestBase {

    /** A scanned receipt (image, date, place) stored through Global; monthsBack 1 = last month. */
    private void store(String retailer, int monthsBack, int day, String lat, String lng) throws Exception {
        // The receipt date is monthsBack months before today, moved to the given day at noon; for
        // example, monthsBack 1 and day 10 gives the 10th of last month at 12:00 local time.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -monthsBack);
        c.set(Calendar.DAY_OF_MONTH, day);
        // With noon local time, formatting in GMT below changes the calendar day only in zones
        // more than twelve hours away from GMT.
        c.set(Calendar.HOUR_OF_DAY, 12);
        // The US locale gives English month abbreviations for the MMM field whatever the device
        // locale is, and the text is written in GMT.
        SimpleDateFormat f = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        // A plain gray 40 by 60 PNG is enough as the receipt image; its cache file is named after
        // the retailer without spaces, so "Corner Shop" becomes CornerShop.png.
        Bitmap b = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.GRAY);
        File img = new File(RuntimeEnvironment.getApplication().getCacheDir(), retailer.replace(" ", "") + ".png");
        FileOutputStream out = new FileOutputStream(img);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The total is the day followed by "1.00": day 1 gives 11.00, day 2 gives 21.00 and day 10
        // gives 101.00, which are the amounts the calendar tests look for.
        JSONObject r = new JSONObject().put("retailer", retailer).put("total", day + "1.00")
                .put("notes", "").put("receiptDate", f.format(c.getTime()))
                .put("latitude", lat).put("longitude", lng);
        String answer = Global.uploadImage(r.toString(), img.getAbsolutePath(), "");
        // The whole server answer is the assertion message, so a failed save shows what came back
        // instead of a status of "1".
        assertEquals(answer, "1", new JSONObject(answer).getJSONObject("response").getString("savereceiptstatus"));
    }

    /** Three receipts in two months (one without a location), then the login screen to the hub. */
    private FragmentViewContainer hubWithThreeReceipts() throws Exception {
        // each test has its own storage folder; the app reads it once, when Global is loaded
        Global.extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        // The account has to exist and be logged in before store can save receipts for it.
        signUpAndLogIn("gina@example.com", "Secret123");
        // Corner Shop is dated the 1st of this month and has a location, so it is the one receipt
        // of this month that gets a map marker.
        store("Corner Shop", 0, 1, "52.52", "13.40");
        // A latitude and longitude of 0.0 mark the receipt without a location; the map test
        // expects no marker for Book Store.
        store("Book Store", 0, 2, "0.0", "0.0");
        // Fuel Stop falls on the 10th of last month, so screens that show only the current month
        // leave it out.
        store("Fuel Stop", 1, 10, "48.85", "2.35");
        // The static session cookie left by the sign-up is cleared before the login that opens the
        // hub.
        MainActivity.sCookie = null;
        return logIn("gina@example.com", "Secret123");
    }

    /** Opens a drawer entry as the user does. */
    private static View open(FragmentViewContainer hub, int entry) {
        // The click goes through the drawer's list with a null view; the entry is used as both
        // position and id.
        ListView drawer = (ListView) hub.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, entry, entry);
        // Two seconds of main-looper time let the fragment transaction and its posted work run
        // before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The result is the view of whatever fragment now fills content_frame.
        return hub.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    /** The file the image shown was read from ("" for none). */
    private static String fileOf(ImageView v) {
        // A missing drawable or one that is not a bitmap (such as a placeholder) gives "".
        if (!(v.getDrawable() instanceof BitmapDrawable)) {
            return "";
        }
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        // Robolectric's shadow bitmap records the file it was decoded from; a bitmap built any
        // other way has no such path and also gives "".
        String path = b == null ? null : shadowOf(b).getCreatedFromPath();
        // Only the name after the last '/' is kept, so "/x/Receipts/a_b.png" becomes "a_b.png"; a
        // path without '/' is returned whole, because -1 + 1 is 0.
        return path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Throws if the id is not in the tree or is not a TextView, which makes a wrong id fail the
     * test at once.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The calendar cell (1..42) of a day of the month shown: the grid starts on Sunday. */
    private static int cellOf(int monthsBack, int day) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -monthsBack);
        c.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK counts Sunday as 1 through Saturday as 7, so the 1st falls in the cell
        // numbered by its weekday; in a month that starts on a Wednesday (4), day 10 sits in cell
        // 13.
        return c.get(Calendar.DAY_OF_WEEK) + day - 1;
    }

    /**
     * The calendar's 42 cells are numbered views (expensetextView1, linearLayout1 and so on), so
     * their ids are looked up by name; getIdentifier answers 0 when no such name exists.
     */
    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
                RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Opens the gallery and waits until it shows this month's two receipt images. */
    private static View gallery(FragmentViewContainer hub) throws Exception {
        // Drawer entry 8 opens the gallery.
        View gallery = open(hub, 8);
        final GridView grid = (GridView) gallery.findViewById(R.id.gridView1);
        // The images load after the grid appears, so the condition is polled until it holds.
        waitFor("the month's images", new Callable<Boolean>() {
            public Boolean call() {
                Set<String> shown = new HashSet<String>();
                for (int i = 0; i < grid.getChildCount(); i++) {
                    // Only the grid's laid-out children are read, which is enough for a two-item
                    // month.
                    shown.add(fileOf((ImageView) grid.getChildAt(i).findViewById(R.id.receipt_image)));
                }
                // The set's text is searched for each name's ending, because the stored names
                // carry a prefix before "_cornershop.png".
                return shown.toString().contains("_cornershop.png") && shown.toString().contains("_bookstore.png");
            }
        });
        return gallery;
    }

    /** The local file whose image a Preview page shows. */
    private static String shown(Preview preview) {
        String page = shadowOf((WebView) preview.findViewById(R.id.WebView)).getLastLoadDataWithBaseURL().data;
        int at = page.indexOf("src=\"file://") + 12;
        return page.substring(at, page.indexOf('"', at));
    }

    @Test
    public void galleryShowsTheMonthsImagesAndOpensOneFullScreen() throws Exception {
        FragmentViewContainer hub = hubWithThreeReceipts();
        View gallery = gallery(hub);
        GridView grid = (GridView) gallery.findViewById(R.id.gridView1);
        // Only this month's two receipts are in the adapter; Fuel Stop, dated last month, is not.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(" (2)", text(gallery, R.id.totalreceiptcount));

        String first = fileOf((ImageView) grid.getChildAt(0).findViewById(R.id.receipt_image));
        // The click goes to position 0 with its child view, and nextActivity gives back the
        // Preview it started.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Preview preview = nextActivity(hub, Preview.class);
        // The Preview shows, from the Receipts folder, the same file that the first gallery cell
        // showed.
        assertTrue(shown(preview).endsWith("/Receipts/" + first));

        // its next button shows the gallery's next image
        String second = fileOf((ImageView) grid.getChildAt(1).findViewById(R.id.receipt_image));
        // The next button starts a new Preview, whose page is read in the line that follows.
        preview.findViewById(R.id.nex_img).performClick();
        assertTrue(shown(nextActivity(hub, Preview.class)).endsWith("/Receipts/" + second));
    }

    /** A finger's tap at the middle of a view (a tour's prompt takes it where it lies over the view). */
    private static void touch(FragmentViewContainer hub, View at) {
        int[] xy = new int[2];
        // getLocationInWindow gives the view's top-left corner in window pixels; a view at (100,
        // 200) that is 80 by 40 is tapped at (140, 220).
        at.getLocationInWindow(xy);
        float x = xy[0] + at.getWidth() / 2f;
        float y = xy[1] + at.getHeight() / 2f;
        // Sending the events through the decor view, unlike performClick, lets any overlay drawn
        // above the view receive them first.
        View screen = hub.getWindow().getDecorView();
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // ACTION_DOWN at time 0 and ACTION_UP at 50 ms, both at the same point, form a short tap
        // with no movement.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The screen's frames, which slide the drawer in and out. */
    private static void frames(FragmentViewContainer hub) {
        for (int frame = 0; frame < 3; frame++) {
            // Each pass draws the whole window into an offscreen 480 by 800 bitmap and then
            // advances the clock 400 ms; three passes cover 1.2 seconds of the drawer's slide.
            hub.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
    }

    @Test
    public void afterTheFirstVisitsTourTheGalleryOpensTheDrawerAndAnImage() throws Exception {
        FragmentViewContainer hub = hubWithThreeReceipts();
        View gallery = gallery(hub);
        // the tour's prompts point at the month arrows and the bar's Refresh: the user taps each
        for (int target : new int[] {R.id.previousmonth, R.id.nextmonth, R.id.Refresh}) {
            // Each prompt appears only after the last one was answered, so the loop waits for a
            // prompt before every tap.
            waitFor("the tour's prompt", () -> hub.findViewById(R.id.material_target_prompt_view) != null);
            touch(hub, hub.findViewById(target));
        }
        // After the three taps no prompt view is left in the hub.
        assertEquals(null, hub.findViewById(R.id.material_target_prompt_view));

        // The drawer's menu button has no id of its own here, so it is found by its content
        // description.
        ArrayList<View> menuButton = new ArrayList<View>();
        hub.getWindow().getDecorView().findViewsWithText(menuButton, hub.getString(R.string.hub_drawer_open),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        tapShown(menuButton.get(0));
        frames(hub);
        // The drawer counts as open only after the frames have let its slide run.
        assertTrue(((DrawerLayout) hub.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        hub.onBackPressed();
        // The drawer slides shut before the grid is touched, so the tap below is not caught by it.
        frames(hub);

        GridView grid = (GridView) gallery.findViewById(R.id.gridView1);
        String first = fileOf((ImageView) grid.getChildAt(0).findViewById(R.id.receipt_image));
        // A real touch rather than performItemClick shows that nothing left from the tour or
        // drawer covers the grid.
        touch(hub, grid.getChildAt(0));
        assertTrue(shown(nextActivity(hub, Preview.class)).endsWith("/Receipts/" + first));
    }

    @Test
    public void calendarShowsEachReceiptOnItsDayAndMovesBetweenMonths() throws Exception {
        FragmentViewContainer hub = hubWithThreeReceipts();
        // a paid plan, set by the test: the FREE plan shows only the current month
        hub.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putString("planType", "PLUS").commit();
        // Drawer entry 7 opens the calendar.
        final View calendar = open(hub, 7);
        waitFor("the month's receipts", new Callable<Boolean>() {
            public Boolean call() {
                // Day 1 holds Corner Shop's 11.00, written with the dollar sign after the amount.
                return text(calendar, id("expensetextView" + cellOf(0, 1))).equals("11.00$");
            }
        });
        assertEquals("21.00$", text(calendar, id("expensetextView" + cellOf(0, 2))));
        // The header sums this month only: 11.00 + 21.00 = 32.00; trim drops padding around the
        // text.
        assertEquals("32.00$", text(calendar, R.id.headertotal).trim());

        // Clicking a day's cell fills the list below the grid with that day's receipts.
        calendar.findViewById(id("linearLayout" + cellOf(0, 1))).performClick();
        final ListView day = (ListView) calendar.findViewById(R.id.listView1);
        assertEquals(1, day.getAdapter().getCount());
        // Idling lets the list lay out its rows, since getChildAt is empty before layout.
        shadowOf(Looper.getMainLooper()).idle();
        View row = day.getChildAt(0);
        assertEquals("Corner Shop", text(row, R.id.inbox_retailer));
        // The row's image button opens the receipt's image full screen.
        row.findViewById(R.id.imageView2).performClick();
        final FullScreenImage full = nextActivity(hub, FullScreenImage.class);
        waitFor("the full-screen image", new Callable<Boolean>() {
            public Boolean call() {
                return fileOf((ImageView) full.findViewById(R.id.imageviewtouch)).endsWith("_cornershop.png");
            }
        });

        calendar.findViewById(R.id.previousmonth).performClick();
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        // The header uses the default locale's "MMM yyyy", so the expected text is built the same
        // way.
        assertEquals(new SimpleDateFormat("MMM yyyy").format(last.getTime()), text(calendar, R.id.headermonthname));
        // On last month, day 10 shows Fuel Stop's 101.00 and day 1 stays empty, since Corner Shop
        // belongs to this month.
        assertEquals("101.00$", text(calendar, id("expensetextView" + cellOf(1, 10))));
        assertEquals("", text(calendar, id("expensetextView" + cellOf(1, 1))));
    }

    /** Opens "Refer a Friend" and answers the code it shows. */
    private static String referCode(FragmentViewContainer hub) throws Exception {
        // Index 11 opens the referral screen as an activity of its own.
        FragmentViewContainer.mngfarg.replaceFragment(11);
        ReferScreen refer = nextActivity(hub, ReferScreen.class);
        final TextView code = (TextView) refer.findViewById(R.id.myReferCode);
        // The code is shown once the server answers; "NR" is the start the test expects.
        waitFor("the referral code", () -> code.getText().toString().startsWith("NR"));
        // The TextView keeps its text after finish, so it is read afterwards.
        refer.finish();
        return code.getText().toString();
    }

    @Test
    public void theNextUserSeesOnlyTheirOwnCalendarAndReferralCode() throws Exception {
        FragmentViewContainer hub = hubWithThreeReceipts();
        final View calendar = open(hub, 7);
        waitFor("gina's calendar", () -> text(calendar, id("expensetextView" + cellOf(0, 1))).equals("11.00$"));
        String ginasCode = referCode(hub);
        // Logging out asks for confirmation, and the positive button of the latest dialog confirms
        // it.
        hub.gotoActualPage("logout");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The app returns to MainActivity before the next user signs up.
        nextActivity(hub, MainActivity.class);

        signUpAndLogIn("hal@example.com", "Secret123");
        // Deli is dated the 2nd of this month, so hal's day 1 must stay empty unless gina's Corner
        // Shop shows through.
        store("Deli", 0, 2, "0.0", "0.0");
        MainActivity.sCookie = null;
        hub = logIn("hal@example.com", "Secret123");
        final View halsCalendar = open(hub, 7);
        waitFor("hal's calendar", () -> text(halsCalendar, id("expensetextView" + cellOf(0, 2))).equals("21.00$"));
        assertEquals("", text(halsCalendar, id("expensetextView" + cellOf(0, 1))));
        // The assertion message is gina's code, so a failure shows which code came back twice.
        assertTrue(ginasCode, !referCode(hub).equals(ginasCode));
    }

    /** Opens the map from the report's menu; answers its markers (title and latitude). */
    private static Set<String> map(FragmentViewContainer hub) throws Exception {
        // The map opens from the hub's options menu, here while the report screen is shown.
        shadowOf(hub).clickMenuItem(R.id.mapview);
        final MapsActivity maps = nextActivity(hub, MapsActivity.class);
        waitFor("the receipts on the map", new Callable<Boolean>() {
            public Boolean call() {
                // The progress view becomes INVISIBLE once the receipts have been placed on the
                // map.
                return maps.findViewById(R.id.progress).getVisibility() == View.INVISIBLE;
            }
        });
        // The callback adds each marker as its title, a space and its latitude, for example
        // "Corner Shop 52.52"; the set is returned for the caller to compare.
        final Set<String> markers = new HashSet<String>();
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                    public void onMapReady(GoogleMap map) {
                        for (Marker m : map.getMarkers()) {
                            markers.add(m.getTitle() + " " + m.getPosition().latitude);
                        }
                    }
                });
        // Finishing the map lets the next call start a new MapsActivity.
        maps.finish();
        return markers;
    }

    @Test
    public void mapHoldsOneMarkerForEachReceiptWithALocationInTheReportsRange() throws Exception {
        FragmentViewContainer hub = hubWithThreeReceipts();
        // Drawer entry 4 opens the report, whose date range the map follows.
        View report = open(hub, 4);
        // At first only Corner Shop is expected: Book Store lies at 0.0 and 0.0, and Fuel Stop is
        // dated last month.
        assertEquals(new HashSet<String>(Arrays.asList("Corner Shop 52.52")), map(hub));

        // a new receipt; then the user starts the report's range on the 1st of last month
        store("Bakery", 0, 3, "40.41", "-3.7");
        // The start date's click shows a DatePickerDialog, which becomes the latest dialog.
        report.findViewById(R.id.startdatepicker).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        // Calendar.MONTH is zero-based, just as DatePicker expects, so the two agree without any
        // adjustment.
        picker.updateDate(last.get(Calendar.YEAR), last.get(Calendar.MONTH), 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work that the new range starts before the map is opened again.
        shadowOf(Looper.getMainLooper()).idle();
        // The range now covers both months, so Fuel Stop and the new Bakery gain markers, while
        // Book Store still has none.
        assertEquals(new HashSet<String>(Arrays.asList("Corner Shop 52.52", "Fuel Stop 48.85", "Bakery 40.41")),
                map(hub));
    }

    @Test
    public void freePlanShowsOnlyTheCurrentMonth() throws Exception {
        // No planType is set here, so the account keeps the FREE plan.
        FragmentViewContainer hub = hubWithThreeReceipts();
        View gallery = gallery(hub);
        String month = text(gallery, R.id.headermonthname);
        // Moving to another month shows an alert instead; the header and the count stay the same.
        gallery.findViewById(R.id.previousmonth).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Previous / Next month's data is shown only for BASIC/PLUS/PRO users"));
        assertEquals(month, text(gallery, R.id.headermonthname));
        assertEquals(" (2)", text(gallery, R.id.totalreceiptcount));

        final View calendar = open(hub, 7);
        waitFor("the calendar", new Callable<Boolean>() {
            public Boolean call() {
                return text(calendar, id("expensetextView" + cellOf(0, 1))).equals("11.00$");
            }
        });
        // The gallery's alert is cleared, so the next check sees only the calendar's own alert.
        ShadowAlertDialog.reset();
        calendar.findViewById(R.id.nextmonth).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Previous / Next month's data is shown only for BASIC/PLUS/PRO users"));
        assertEquals(month, text(calendar, R.id.headermonthname));
    }
}
