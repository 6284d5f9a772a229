/*
 * Robolectric tests of the backup choices reached from the hub's drawer: a Dropbox backup whose
 * progress shows in a notification, and Google Drive backup, which is refused on the free plan and
 * opens DriveActivity on a paid one. chooseBackup taps the drawer's "Backup" entry and then a row
 * of the choice dialog; these tests use row 1 for Dropbox and row 0 for Drive. The Dropbox test
 * points a system property at a temporary folder, reads the uploaded files from it, and clears the
 * property at the end.
 */
package com.melleria.numr.scanreceipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.melleria.numr.dropbox.DBRoulette;
import com.melleria.numr.dropbox.UploadPicture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Backups to Dropbox (the local stand-in) and Google Drive, from the hub and the receipt form. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest extends AppTestBase {

    /** Picks the hub's drawer entry "Backup", then the given choice of its dialog. */
    private static android.app.Dialog chooseBackup(FragmentViewContainer hub, int choice) {
        // The drawer's rows are matched by their label string, so the order of the rows does not
        // matter.
        ListView drawer = (ListView) hub.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (hub.getString(R.string.hub_page_backup).equals(drawer.getItemAtPosition(i))) {
                // performItemClick fires the list's listener; the position is also passed as the
                // row id.
                drawer.performItemClick(null, i, i);
            }
        }
        // The backup choices come in a support-library AlertDialog, which offers getListView for
        // picking a row.
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        choices.getListView().performItemClick(null, choice, choice);
        // Idling lets the chosen row open its dialog before getLatestDialog reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The app's notifications use a custom layout, so the title is read by inflating contentView
     * into a throwaway parent and looking up title_txt.
     */
    private static String notificationTitle(Notification n) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        return ((TextView) n.contentView.apply(RuntimeEnvironment.getApplication(), parent)
                .findViewById(R.id.title_txt)).getText().toString();
    }

    @Test
    public void linkedDropboxBacksUpStoredReceiptImagesWithAProgressNotification() throws Exception {
        final File dropbox = Files.createTempDirectory("dropbox").toFile();
        System.setProperty("dropbox.standin.root", dropbox.getPath());
        signUpAndLogIn("dee@example.com", "Secret123");
        File jpg = new File(Files.createTempDirectory("scan").toFile(), "lunch.jpg");
        FileOutputStream out = new FileOutputStream(jpg);
        // A 40 × 60 JPEG; its height of 60 is checked again after the upload.
        Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The image reaches the backend's stored receipts with the status "Create", so the backup
        // has a file to send.
        Global.makeServerCallImageUpload("{}", jpg.getPath(), "Create");
        MainActivity.sCookie = null;
        FragmentViewContainer hub = logIn("dee@example.com", "Secret123");
        // a date format with slashes, which the backup sheet's name must not take for folders
        hub.getSharedPreferences("Settings", 0).edit().putString("Select Date format", "dd/MM/yyyy hh:mm:ss a").commit();

        // Row 1 opens the Dropbox dialog, which holds the link, backup and show-picture buttons.
        android.app.Dialog backup = chooseBackup(hub, 1);
        backup.findViewById(R.id.auth_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The user comes back from the Dropbox sign-in.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(hub);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(hub);
        assertTrue(DBRoulette.mLoggedIn);
        assertEquals(hub.getString(R.string.disconnect_dropbox),
                ((TextView) backup.findViewById(R.id.auth_button)).getText().toString());

        // The app posts the notification when the backup starts and cancels it when it ends, so
        // the main looper runs one task at a time and the notifications are read after each.
        List<String> titles = new ArrayList<String>();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        backup.findViewById(R.id.photo_button).performClick();
        File photos = new File(dropbox, "Photos");
        long end = System.currentTimeMillis() + 20000;
        // Stops when no upload is pending and Photos holds exactly the image and the sheet, or
        // after 20 seconds.
        while (!(UploadPicture.uploadimgcount == 0 && photos.list() != null && photos.list().length == 2)
                && System.currentTimeMillis() < end) {
            if (!shadowOf(android.os.Looper.getMainLooper()).isIdle()) {
                shadowOf(android.os.Looper.getMainLooper()).runOneTask();
            } else {
                // Sleeping only while the looper is idle lets the background upload threads post
                // their next work.
                Thread.sleep(5);
            }
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                titles.add(notificationTitle(n));
            }
        }
        assertTrue(titles.contains("Uploading to Dropbox..."));
        String[] names = photos.list();
        Arrays.sort(names);
        // After sorting, the first name ends with the image's name and the second is the backup
        // sheet.
        assertTrue(names[0].endsWith("lunch.jpg") && names[1].startsWith("NumrBackup"));
        // A decoded height of 60 shows the image arrived whole and at its own size.
        assertEquals(60, BitmapFactory.decodeFile(new File(photos, names[0]).getPath()).getHeight());

        // DownloadRandomPicture shows a backed-up image from the Dropbox folder.
        final ImageView shown = (ImageView) backup.findViewById(R.id.image_view);
        // The show-picture button loads a file from the backed-up folder into image_view in the
        // background.
        backup.findViewById(R.id.roulette_button).performClick();
        waitFor("a backed-up picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.getDrawable() != null;
            }
        });
        // Clearing the property keeps later tests in the same JVM from writing to this folder.
        System.clearProperty("dropbox.standin.root");
    }

    @Test
    public void freeUserAskingForDriveBackupIsOfferedTheUpgrade() throws Exception {
        signUpAndLogIn("eve@example.com", "Secret123");
        MainActivity.sCookie = null;
        FragmentViewContainer hub = logIn("eve@example.com", "Secret123");

        // Fragment 2 is the page with the gdrive button.
        hub.replaceFragment(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        hub.findViewById(R.id.gdrive).performClick();
        assertEquals("Google drive backup is allowed only for PLUS / PRO users. Do you want to upgrade?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Row 0, Drive, gives a free user the upgrade dialog, which lists PLUS and then PRO.
        chooseBackup(hub, 0);
        assertEquals("Do you want to upgrade?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(screenText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("PLUS\nPRO"));
    }

    @Test
    public void paidUserOpensDriveBackupWhichSignsInToGoogleAndDisconnects() throws Exception {
        signUpAndLogIn("fay@example.com", "Secret123");
        MainActivity.sCookie = null;
        FragmentViewContainer hub = logIn("fay@example.com", "Secret123");
        // Only a test sets a paid plan; the Google account was connected before.
        SharedPreferences settings = hub.getSharedPreferences("Settings", 0);
        // Only the preferences change here: the plan becomes PLUS and a Drive account is stored.
        settings.edit().putString("planType", "PLUS").putString("GoogleDriveID", "fay@gmail.com").commit();

        chooseBackup(hub, 0);
        // DriveActivity starts the Google sign-in hub as soon as it opens.
        DriveActivity drive = nextActivity(hub, DriveActivity.class);
        assertTrue(shadowOf(drive).getNextStartedActivityForResult().intent.getComponent()
                .getClassName().contains("SignInHubActivity"));
        Button allow = (Button) drive.findViewById(R.id.allow_button);
        // With an account already connected, the allow button disconnects it: the stored ID
        // becomes "" and the label returns to connect.
        allow.performClick();
        assertEquals("", settings.getString("GoogleDriveID", null));
        assertEquals(drive.getString(R.string.connect_gdrive), allow.getText().toString());
    }
}
