package com.melleria.numr.scanreceipt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Drives the app as its users do, from MainActivity, against the replacement backend. */
public abstract class AppTestBase extends ServerTestBase {

    /** Runs the main looper until the condition holds (background tasks run on their threads). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Waits until the app starts an activity of the given class and returns it, set up. */
    protected static <T extends Activity> T nextActivity(Activity from, final Class<T> type) throws Exception {
        final Intent[] started = new Intent[1];
        final Activity source = from;
        waitFor("start of " + type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent i = shadowOf(source).getNextStartedActivity();
                while (i != null && (i.getComponent() == null
                        || !type.getName().equals(i.getComponent().getClassName()))) {
                    i = shadowOf(source).getNextStartedActivity();
                }
                started[0] = i;
                return i != null;
            }
        });
        ActivityController<T> c = Robolectric.buildActivity(type, started[0]);
        return c.setup().get();
    }

    /** Creates the content providers of the manifest, as Android does when the app starts. */
    protected static void startProviders() {
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class,
                "com.melleria.numr.scanreceipt.FacebookInitProvider");
    }

    /** The user has granted the permissions the app asks for. */
    protected static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.GET_ACCOUNTS);
    }

    protected static MainActivity startApp() {
        if (Boolean.getBoolean("numr.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        startProviders();
        grantPermissions();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Marks the intro as seen, as the welcome screen does. */
    protected static void skipWelcome() {
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE)
                .edit().putBoolean("isfirsttimeinstall", false).commit();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Scrolls the view into sight as a user would and checks that it shows, has a size and lies whole on the screen. */
    protected static void assertShownWhole(View v) {
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        android.graphics.Rect seen = new android.graphics.Rect();
        if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0 || !v.getGlobalVisibleRect(seen)
                || seen.width() != v.getWidth() || seen.height() != v.getHeight()) {
            throw new AssertionError(v + " is not shown whole on the screen: " + seen);
        }
    }

    /** Taps a control as a user can: only when it shows whole on the screen. */
    protected static void tapShown(View v) {
        assertShownWhole(v);
        v.performClick();
    }

    /** Types the e-mail and password on a new login screen and taps Log in; returns that screen. */
    protected static MainActivity tapLogIn(String mail, String password) {
        skipWelcome();
        MainActivity main = startApp();
        type(main, R.id.user_name_login, mail);
        type(main, R.id.password_login, password);
        main.findViewById(R.id.button_login).performClick();
        return main;
    }

    /** Logs in from the login screen and returns the hub it opens. */
    protected FragmentViewContainer logIn(String mail, String password) throws Exception {
        return nextActivity(tapLogIn(mail, password), FragmentViewContainer.class);
    }

    /** Sign up's "try without signing up" link and its dialog's button: the trial's hub. */
    protected static FragmentViewContainer startTrial() throws Exception {
        skipWelcome();
        MainActivity login = startApp();
        login.findViewById(R.id.goto_Sign_up).performClick();
        SignupActivity signup = nextActivity(login, SignupActivity.class);
        TextView link = signup.findViewById(R.id.nosignup_click);
        ((Spanned) link.getText()).getSpans(0, link.getText().length(), ClickableSpan.class)[0].onClick(link);
        ShadowDialog.getLatestDialog().findViewById(R.id.use_without_signup).performClick();
        return nextActivity(nextActivity(signup, MainActivity.class), FragmentViewContainer.class);
    }

    /** The texts a screen shows, one per line, for reading and printing. */
    protected static String screenText(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            if (t != null && t.length() > 0) {
                sb.append(t).append('\n');
            } else if (h != null && h.length() > 0) {
                sb.append('[').append(h).append("]\n");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }
}
