/*
 * Exercises three small pieces in Robolectric: dragging versus tapping the floating help button on
 * a logged-in page, the file picker's listing and the path it returns, and the local binary
 * pattern histogram of a tiny bitmap. Each test builds its own input (an account, a temporary
 * folder or a bitmap) and checks the result through the views, the activity result or the returned
 * counts.
 */
package com.melleria.numr.scanreceipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import Velberex.Imaging.FastBitmap;
import Velberex.Imaging.Tools.LocalBinaryPattern;

/** The small parts the screens use: the movable help button, the file picker, the LBP example. */
@RunWith(RobolectricTestRunner.class)
public class SmallPartsTest extends AppTestBase {

    /**
     * Sends down, move and up at one start point and one end point, 50 ms apart, then idles the
     * main looper so that anything the view posts on the up, such as a click, has run before the
     * caller checks.
     */
    private static void touch(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void helpButtonIsDraggedAwayOrTappedForTheTips() throws Exception {
        // The account is made directly, and its cookie is dropped so that the next login goes
        // through the app without that session.
        signUpAndLogIn("ann@example.com", "Secret123");
        MainActivity.sCookie = null;
        FragmentViewContainer hub = logIn("ann@example.com", "Secret123");
        FragmentViewContainer.mngfarg.replaceFragment(2);
        View help = hub.findViewById(R.id.fab_help);
        waitFor("the help button", () -> help.getVisibility() == View.VISIBLE && help.getWidth() > 0);
        // The current page is kept so that the asserts can tell whether a touch replaced it.
        Fragment page = hub.getSupportFragmentManager().findFragmentById(R.id.content_frame);

        float x = help.getX();
        touch(help, 300, 600, 100, 300);
        // The move from (300, 600) to (100, 300) is -200 in x, so the button's x must drop by
        // exactly 200, within half a pixel; the same fragment stays, so the drag was not taken as
        // a tap.
        assertEquals(x - 200, help.getX(), 0.5);
        assertSame(page, hub.getSupportFragmentManager().findFragmentById(R.id.content_frame));

        // A move of only 5 by 3 pixels counts as a tap, which puts a new EnterAndUpload page in
        // the frame.
        touch(help, 100, 300, 105, 303);
        Fragment again = hub.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(again instanceof EnterAndUpload);
        assertNotSame(page, again);
    }

    @Test
    public void filePickerListsFoldersAndPdfsAndReturnsThePickedFile() throws Exception {
        // One PDF with an upper-case extension, one text file and one folder.
        File dir = Files.createTempDirectory("picker").toFile();
        new File(dir, "b.PDF").createNewFile();
        new File(dir, "notes.txt").createNewFile();
        new File(dir, "Scans").mkdir();
        FilePicker picker = Robolectric.buildActivity(FilePicker.class,
                new Intent().putExtra(FilePicker.EXTRA_FILE_PATH, dir.getPath())).setup().get();
        ListView list = picker.getListView();
        // The text file is left out and "b.PDF" is kept, so the PDF match ignores case; the folder
        // comes first, at position 0.
        assertEquals(2, list.getCount());
        assertEquals("Scans", ((File) list.getItemAtPosition(0)).getName());

        shadowOf(list).performItemClick(1);
        // Picking the PDF ends the picker with RESULT_OK and the absolute path under the same
        // extra key that gave it the start folder.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(new File(dir, "b.PDF").getAbsolutePath(),
                shadowOf(picker).getResultIntent().getStringExtra(FilePicker.EXTRA_FILE_PATH));
    }

    /** The README's example: a bright centre pixel has code 0, a dark one code 255. */
    @Test
    public void localBinaryPatternCountsTheCodesOfTheInnerPixels() {
        // In a 4 by 3 image only (1,1) and (2,1) have all eight neighbours inside, so exactly two
        // codes are counted; every neighbour of the white pixel is darker and every neighbour of
        // the black one is brighter.
        Bitmap b = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.GRAY);
        b.setPixel(1, 1, Color.WHITE);
        b.setPixel(2, 1, Color.BLACK);
        FastBitmap image = new FastBitmap(b);
        image.toGrayscale();
        int[] counts = new LocalBinaryPattern().ProcessImage(image).getValues();
        assertEquals(256, counts.length);
        assertEquals(1, counts[0]);
        assertEquals(1, counts[255]);
    }
}
