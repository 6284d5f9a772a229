/*
 * Drives the app's receipt-scanning flows end to end under Robolectric, with the camera shadow
 * returning the picture built in setup and the surface shadow supplying a preview Surface. Each
 * test signs up and logs in its own account, reaches a camera screen from the hub, fires the
 * preview callbacks, presses the shutter and then follows the resulting activities by hand.
 * Results are delivered with receiveResult, and the main looper is idled so that posted work has
 * run before anything is checked. Most flows end by waiting for the inbox fragment and checking
 * the first non-header row's retailer, category or stored image size. The setup picture reaches
 * the camera shadow through a static field, which one test overwrites with its own image.
 */
package com.melleria.numr.scanreceipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** Scanning a receipt from the hub: camera, crop, fields, upload, inbox. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScanReceiptCamera.class, ScanReceiptSurface.class})
public class ScanReceiptTest extends AppTestBase {

    // Holds the default uncaught-exception handler found before the test, which restoreHandler
    // puts back.
    private Thread.UncaughtExceptionHandler handler;
    // The logged-in activity that hosts the fragments; logInAs sets it, and page and the camera
    // helpers read it.
    private FragmentViewContainer hub;
    // JPEG bytes of the 600x800 setup picture; the device-camera test writes them to the file the
    // capture Uri points to.
    private byte[] picture;

    // Runs before every test, so each test starts with the default picture, even after a test has
    // replaced the camera's static picture with its own.
    @Before
    public void makeReceiptPicture() throws Exception {
        // Saved before any screen opens, so the handler restored afterwards is the one that was in
        // place before the camera screens ran.
        handler = Thread.getDefaultUncaughtExceptionHandler();
        // a fresh device: no receipt cache left by an earlier test (Global keeps its storage path)
        Global.deleteDirectory(new File(Global.extStorageDirectory, "NumReceipt"));
        // a white 600x800 receipt with a black bar, as a JPEG file
        Bitmap b = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        c.drawRect(100, 100, 500, 160, p);
        File f = new File(dataFolder, "receipt.jpg");
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        // The same bytes go to this field and to the camera shadow's static field, which its
        // takePicture passes to the jpeg callback.
        picture = Files.readAllBytes(f.toPath());
        ScanReceiptCamera.picture = picture;
    }

    @After
    public void restoreHandler() {
        // the camera screens install a crash reporter that ends the process
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    // Signs up with the fixed password, clears MainActivity's static cookie and then logs in
    // again, keeping the returned hub for the later steps.
    private void logInAs(String mail) throws Exception {
        signUpAndLogIn(mail, "Secret123");
        MainActivity.sCookie = null;
        hub = logIn(mail, "Secret123");
    }

    /** The scan page's camera: the shutter, and its picture back to the hub. */
    private void shootWithScanPageCamera() throws Exception {
        AndroidCamera camera = nextActivity(hub, AndroidCamera.class);
        // Fires the preview callbacks before the capture button is pressed, so the camera screen
        // has its surface when it shoots.
        showSurface((SurfaceView) camera.findViewById(R.id.camerapreview));
        camera.findViewById(R.id.capture).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // The camera's own start intent and result intent are handed to the hub by hand; idling
        // afterwards lets the hub's result handling run before the caller checks the page.
        shadowOf(hub).receiveResult(camera.getIntent(), Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the inbox showing the text and returns the row of the scanned receipt. */
    private InboxItem inboxWith(final String text) throws Exception {
        // Polls until the content fragment is the inbox and its rendered text contains the given
        // string, such as a formatted total like $12.50.
        waitFor("the inbox", new Callable<Boolean>() {
            public Boolean call() {
                return page() instanceof Inbox && screenText(page().getView()).contains(text);
            }
        });
        // Returns the first row without a header name, which is the single receipt uploaded for
        // the test's fresh account; the result is null if the list holds only headers.
        for (InboxItem i : ((Inbox) page()).mReceiptList) {
            if (i.headername == null) { // the other rows are date headers
                return i;
            }
        }
        return null;
    }

    private static Bitmap imageOf(InboxItem item) {
        // Maps the row's receipt URL to a File through Global.getFileFromUrl and decodes it, so
        // the tests measure the image as it was stored.
        return BitmapFactory.decodeFile(Global.getFileFromUrl(item.receiptUrl).getPath());
    }

    private Fragment page() {
        // Looked up afresh on each call because navigation replaces the fragment in the content
        // frame.
        return hub.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The device shows the preview surface. */
    private static void showSurface(SurfaceView v) {
        // For each registered callback, calls surfaceCreated and then surfaceChanged with a 480 by
        // 640 size, the order in which a device reports a new preview surface.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(v).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, 0, 480, 640);
        }
    }

    /** Dashboard's scan button, the camera's shutter: the scan-expense form with the picture. */
    private ScanExpenseNew scanToForm(String mail) throws Exception {
        logInAs(mail);
        hub.findViewById(R.id.fab_scan_new).performClick();
        AndroidCameraNew camera = nextActivity(hub, AndroidCameraNew.class);
        // The new camera screen's preview SurfaceView is the first child of the camera_preview
        // container, so that child is the one that gets the callbacks.
        showSurface((SurfaceView) ((ViewGroup) camera.findViewById(R.id.camera_preview)).getChildAt(0));
        camera.findViewById(R.id.scanDocButton).performClick();
        // The scan button leads straight to the scan-expense form, which is returned for the test
        // to fill in.
        return nextActivity(camera, ScanExpenseNew.class);
    }

    private static CropReceipt openCrop(ScanExpenseNew form) throws Exception {
        // Waits until the crop screen's source view has a drawable, because dragCorners reads the
        // size of that bitmap.
        form.findViewById(R.id.scanexpense_crop).performClick();
        final CropReceipt crop = nextActivity(form, CropReceipt.class);
        waitFor("the image to crop", new Callable<Boolean>() {
            public Boolean call() {
                return crop.sourceImageView.getDrawable() != null;
            }
        });
        return crop;
    }

    /** Drags the corners to the given fractions of the image (top-left, top-right, bottom-left, bottom-right). */
    private static void dragCorners(CropReceipt crop, float... xy) {
        // Corners are set in pixels of the bitmap the view shows, so the fractions stay valid at
        // any size; keys 0 to 3 are top-left, top-right, bottom-left and bottom-right. With a
        // 600x800 bitmap, 1/6 and 1/8 put the top-left corner at (100, 100).
        Bitmap shown = ((BitmapDrawable) crop.sourceImageView.getDrawable()).getBitmap();
        Map<Integer, PointF> corners = new HashMap<Integer, PointF>();
        for (int i = 0; i < 4; i++) {
            corners.put(i, new PointF(xy[2 * i] * shown.getWidth(), xy[2 * i + 1] * shown.getHeight()));
        }
        crop.polygonView.setPoints(corners);
    }

    @Test
    public void scanFillInAndUploadShowsTheReceiptInTheInbox() throws Exception {
        final ScanExpenseNew form = scanToForm("sam@example.com");

        type(form, R.id.textView2, "Corner Shop");
        type(form, R.id.textView9, "12.50");
        form.findViewById(R.id.categorylayout).performClick();
        // The category is picked by its position, 2, so any change in the list's order changes
        // which category is chosen.
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((ListView) chooser.findViewById(R.id.listView1)).performItemClick(null, 2, 0); // Travel (after "Add Category", Food)
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // a receipt in euros (the default is USD): the rate of the converter replacement's table
        form.findViewById(R.id.currency_value).performClick();
        // Picks EUR by its index in Global.currencycodes, which has to match the order of the
        // dialog's items.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(java.util.Arrays.asList(Global.currencycodes).indexOf("EUR"));
        waitFor("the rate dialog", () -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.exchangerate) != null);
        AlertDialog rate = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The rate dialog is waited for because it appears only after the currency choice, and its
        // prefilled rate must be 1.105.
        assertEquals("1.105", ((TextView) rate.findViewById(R.id.exchangerate)).getText().toString());
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.scanexpense_save).performClick();

        // 12.50 at a rate of 1.105 is 13.8125, shown as $13.81, so this checks that the converted
        // total reached the inbox.
        InboxItem item = inboxWith("$13.81");
        assertTrue(form.isFinishing());
        assertEquals("Corner Shop", item.retailer);
        assertTrue(item.category, item.category.contains("Travel"));
        Bitmap image = imageOf(item);
        // The stored image keeps the full 600x800 picture because this flow does no cropping.
        assertEquals(600, image.getWidth());
        assertEquals(800, image.getHeight());
    }

    @Test
    public void cropGoesOnToTheEditPageWhichSavesWhatTheUserTypes() throws Exception {
        ScanExpenseNew form = scanToForm("ann@example.com");
        final CropReceipt crop = openCrop(form);
        dragCorners(crop, 1 / 6f, 1 / 8f, 5 / 6f, 1 / 8f, 1 / 6f, 7 / 8f, 5 / 6f, 7 / 8f);
        crop.findViewById(R.id.scanButton).performClick();
        waitFor("the crop", new Callable<Boolean>() {
            public Boolean call() {
                return crop.isFinishing();
            }
        });
        // Read after the crop screen finishes, this shared bitmap is the cropped image whose width
        // the upload must keep.
        Bitmap cropped = Global.getInstance().getBitmap();
        // The crop's result is delivered to the form by hand, and the form then opens the edit
        // page.
        shadowOf(form).receiveResult(new Intent(form, CropReceipt.class), 6, shadowOf(crop).getResultIntent());

        // the server's text reading is a stand-in that reads nothing: the user types the fields
        Scan_Upload_Edit_Page page = nextActivity(form, Scan_Upload_Edit_Page.class);
        // Done is pressed three times to walk through the validation: with both fields empty it
        // flags the retailer, with a retailer it flags the total, and only with both filled does
        // it save.
        page.sc_txt_done.performClick();
        assertEquals("Please Enter Retailer Name", String.valueOf(page.su_txt_retailer.getError()));
        type(page, R.id.textView2, "Corner Shop");
        page.sc_txt_done.performClick();
        assertEquals("Please Enter total", String.valueOf(page.su_txt_total.getError()));
        type(page, R.id.textView9, "12.50");
        page.sc_txt_done.performClick();

        InboxItem item = inboxWith("$12.50");
        assertEquals("Corner Shop", item.retailer);
        assertEquals(cropped.getWidth(), imageOf(item).getWidth());
        // Corners at 1/6 and 5/6 of the width enclose two thirds of it, so the stored image must
        // be narrower than the 600-pixel picture.
        assertTrue(cropped.getWidth() < 600);
    }

    /** Scans, keeps the crop as it stands and types the retailer "Corner Shop" and the total 12.50 on the edit page. */
    private Scan_Upload_Edit_Page editPageWithCornerShop(String mail) throws Exception {
        ScanExpenseNew form = scanToForm(mail);
        final CropReceipt crop = openCrop(form);
        // Pressing scan without dragging keeps the corners where the crop screen placed them.
        crop.findViewById(R.id.scanButton).performClick();
        waitFor("the crop", crop::isFinishing);
        shadowOf(form).receiveResult(new Intent(form, CropReceipt.class), 6, shadowOf(crop).getResultIntent());
        Scan_Upload_Edit_Page page = nextActivity(form, Scan_Upload_Edit_Page.class);
        type(page, R.id.textView2, "Corner Shop");
        type(page, R.id.textView9, "12.50");
        return page;
    }

    /** A future date on the FREE plan is refused with the upgrade prompt, and Done comes back for another try. */
    @Test
    public void refusedFutureDateLeavesTheDoneButtonToTapAgain() throws Exception {
        Scan_Upload_Edit_Page page = editPageWithCornerShop("fay@example.com");

        tapShown(page.findViewById(R.id.datepicker));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Tomorrow is computed from the current calendar, so the chosen date is in the future on
        // whatever day the test runs.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) picker.findViewById(R.id.DatePicker)).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.SetDateTime).performClick();
        tapShown(page.sc_txt_done);
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
                .startsWith("Future date is allowed only for"));
        // After the refusal, Done must be visible and enabled again so that the user can pick
        // another date and retry.
        assertEquals("Done is shown", View.VISIBLE, page.sc_txt_done.getVisibility());
        assertTrue(page.sc_txt_done.isEnabled());
    }

    /**
     * The password was changed on another device and the session ran out (the server restarts,
     * forgetting it), so the app's re-login with the saved password fails and Done's save is
     * refused: the page stays with its alert and what the user typed, and Done is back.
     */
    @Test
    public void refusedUploadKeepsTheEditPageWithItsDataAndDone() throws Exception {
        Scan_Upload_Edit_Page page = editPageWithCornerShop("gus@example.com");

        // Rewrites this account's stored password hash so that the password the app saved no
        // longer matches.
        changeServerData(all -> {
            JSONObject account = all.getJSONObject("accounts").getJSONObject(MainActivity.sUserPID);
            MessageDigest sha = MessageDigest.getInstance("SHA-256"); // the server's hash: salt, 0, password
            sha.update(account.getString("salt").getBytes(StandardCharsets.UTF_8));
            sha.update((byte) 0);
            // The signum 1 keeps the 32-byte digest positive, and %064x writes it as exactly 64
            // lowercase hex digits, putting back any leading zeros the BigInteger drops.
            account.put("passwordHash", String.format("%064x",
                    new BigInteger(1, sha.digest("Changed456".getBytes(StandardCharsets.UTF_8)))));
        });

        tapShown(page.sc_txt_done);
        final String refusal = "There's an issue in uploading the receipt. Please try again.";
        waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && refusal.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Three more seconds of main-looper time let any delayed close or retry run, so the checks
        // below hold after posted work as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse("the page closes", page.isFinishing());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(refusal, String.valueOf(shadowOf(alert).getMessage()));
        assertTrue("the refusal is shown", alert.isShowing());
        // The retailer typed earlier is still in its field, so nothing the user entered was
        // cleared by the refusal.
        assertEquals("Corner Shop", page.su_edt_retailer.getText().toString());
        assertEquals("Done is shown", View.VISIBLE, page.sc_txt_done.getVisibility());
        assertTrue(page.sc_txt_done.isEnabled());
    }

    /** The crop is taken where the corners stand: a light receipt on a dark table, corners on the receipt. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropKeepsWhatTheCornersEnclose() throws Exception {
        // Under native graphics the drawing and the JPEG encoding give real pixels. The 640x880
        // dark picture has a white rectangle from (80,80) to (560,800), which spans 1/8 to 7/8 of
        // the width and 1/11 to 10/11 of the height.
        Bitmap b = Bitmap.createBitmap(640, 880, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.rgb(40, 30, 20));
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        c.drawRect(80, 80, 560, 800, p);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        // Replaces the setup picture for this test only, since the setup of the next test sets the
        // default again.
        ScanReceiptCamera.picture = jpeg.toByteArray();
        final CropReceipt crop = openCrop(scanToForm("ida@example.com"));
        // These fractions put each corner exactly on a corner of the white rectangle.
        dragCorners(crop, 1 / 8f, 1 / 11f, 7 / 8f, 1 / 11f, 1 / 8f, 10 / 11f, 7 / 8f, 10 / 11f);
        crop.findViewById(R.id.scanButton).performClick();
        waitFor("the crop", crop::isFinishing);

        // The crop's result intent gives the path of the saved file under filepath.
        Bitmap cropped = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("filepath"));
        // Samples rows every height/8 pixels, one pixel in from each side; a red value above 200
        // marks the white receipt, while the table's red value is 40.
        for (int y = 0; y < cropped.getHeight(); y += cropped.getHeight() / 8) {
            assertTrue("left edge at " + y, Color.red(cropped.getPixel(1, y)) > 200);
            assertTrue("right edge at " + y, Color.red(cropped.getPixel(cropped.getWidth() - 2, y)) > 200);
        }
    }

    @Test
    public void formTellsWhatIsMissing() throws Exception {
        ScanExpenseNew form = scanToForm("tom@example.com");

        type(form, R.id.textView2, "Corner Shop");
        // Saving with a retailer but no total must set the form's total error string on the total
        // field and leave the form open.
        form.findViewById(R.id.scanexpense_save).performClick();
        assertEquals(form.getString(R.string.scan_expense_enter_total),
                String.valueOf(((TextView) form.findViewById(R.id.textView9)).getError()));
        assertFalse(form.isFinishing());
    }

    @Test
    public void drawerScanTakesTwoPagesAndUploadsThemToTheInbox() throws Exception {
        logInAs("sue@example.com");
        // Switches the hub straight to fragment index 3, which here opens the scan page together
        // with its camera.
        FragmentViewContainer.mngfarg.replaceFragment(3);
        shootWithScanPageCamera();
        assertTrue(page() instanceof ScanAndUpload);
        // ScanAndUpload.lastimage holds the combined image, so after one 800-high shot its height
        // is 800.
        assertEquals(800, ScanAndUpload.lastimage.getHeight());

        // a second page, appended below the first
        page().getView().findViewById(R.id.append).performClick();
        shootWithScanPageCamera();
        // Appending stacks the second 800-high shot below the first, so the height doubles to 1600
        // while the width stays 600.
        assertEquals(1600, ScanAndUpload.lastimage.getHeight());

        page().getView().findViewById(R.id.upload).performClick();
        // Waits for the inbox row text containing (1), then checks that the uploaded image holds
        // both pages at 600 by 1600.
        InboxItem item = inboxWith("(1)");
        Bitmap image = imageOf(item);
        assertEquals(600, image.getWidth());
        assertEquals(1600, image.getHeight());
    }

    @Test
    public void deviceCameraAppHandsItsPictureToTheForm() throws Exception {
        // Choosing the device camera app in the Settings preferences makes the scan button open
        // InbuildCameraNew, which starts an image-capture intent.
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
                .putString("Select Camera App", "Device App").commit();
        logInAs("una@example.com");
        hub.findViewById(R.id.fab_scan_new).performClick();
        InbuildCameraNew camera = nextActivity(hub, InbuildCameraNew.class);

        // the camera app writes its picture where the Uri points (provider_paths: external_files is
        // the external storage)
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri uri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // For a Uri path such as /external_files/x.jpg this writes x.jpg under external storage;
        // the result is then sent with no data intent, and the form must still find the picture.
        Files.write(new File(Environment.getExternalStorageDirectory(),
                uri.getPath().substring("/external_files/".length())).toPath(), picture);
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);

        ScanExpenseNew form = nextActivity(camera, ScanExpenseNew.class);
        // The form shows a full 600x800 bitmap, so the file written above is the one that was
        // read.
        Bitmap shown = ((BitmapDrawable) ((ImageView) form.findViewById(R.id.scanexpense_image)).getDrawable()).getBitmap();
        assertEquals(600, shown.getWidth());
        assertEquals(800, shown.getHeight());
    }

    @Test
    public void cancellingTheCameraReturnsToTheDashboard() throws Exception {
        logInAs("val@example.com");
        FragmentViewContainer.mngfarg.replaceFragment(1);
        shadowOf(Looper.getMainLooper()).idle();
        tapShown(page().getView().findViewById(R.id.fab)); // the inbox's round button opens its menu
        // A second of main-looper time passes first, so anything the menu posts or animates has
        // run before assertShownWhole checks each item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertShownWhole(page().getView().findViewById(R.id.fab_scan_expense));
        assertShownWhole(page().getView().findViewById(R.id.txt_scan_expense));
        assertShownWhole(page().getView().findViewById(R.id.txt_scan_expense_beta));
        tapShown(page().getView().findViewById(R.id.fab_scanexpense_beta));
        AndroidCameraNew camera = nextActivity(hub, AndroidCameraNew.class);
        // Back on the new camera finishes it, and the hub must still show the dashboard.
        camera.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.isFinishing());
        assertTrue(page() instanceof DashBoardFragment);

        // the scan page's camera, closed before the first picture
        tapShown(hub.findViewById(R.id.fab_ic));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tapShown(hub.findViewById(R.id.fab_scan));
        AndroidCamera oldCamera = nextActivity(hub, AndroidCamera.class);
        assertTrue(page() instanceof ScanAndUpload);
        oldCamera.findViewById(R.id.close_button).performClick();
        assertTrue(oldCamera.isFinishing());
        // Forwards the close button's own result code with no data, after which the hub must leave
        // the scan page for the dashboard.
        shadowOf(hub).receiveResult(oldCamera.getIntent(), shadowOf(oldCamera).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page() instanceof DashBoardFragment);
    }

    @Test
    public void scanFromTheExpenseFormGivesTheReceiptItsImage() throws Exception {
        logInAs("wes@example.com");
        FragmentViewContainer.mngfarg.replaceFragment(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the camera button ignores quick taps
        ReceiptDetail form = (ReceiptDetail) page();
        // The expense form's camera button opens the scan page camera; after the shot the scan
        // page labels its button Done, and Done goes back to this same form instance with the
        // image saved at receiptImagePath.
        form.getView().findViewById(R.id.open_camera).performClick();
        shootWithScanPageCamera();
        TextView done = (TextView) page().getView().findViewById(R.id.upload);
        assertEquals("Done", done.getText().toString());
        done.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page() == form && new File(form.receiptImagePath).exists());

        // The fields are typed through the hub because the form is a fragment inside it.
        type(hub, R.id.textView2, "Corner Shop");
        type(hub, R.id.textView9, "12.50");
        form.getView().findViewById(R.id.save).performClick();
        InboxItem item = inboxWith("$12.50");
        assertEquals("Corner Shop", item.retailer);
        Bitmap image = imageOf(item);
        // Only the height is checked, because a single shot keeps the picture's 800 rows.
        assertEquals(800, image.getHeight());
    }
}
