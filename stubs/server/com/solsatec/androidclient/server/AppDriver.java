// Drives the app under Robolectric as a user does: opens screens, follows started activities, reads what shows.
package com.solsatec.androidclient.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.solsatec.androidclient.MyApplication;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.activity.LaunchActivity;
import com.solsatec.androidclient.activity.LoginActivity;
import com.solsatec.androidclient.util.PrefsManager;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public final class AppDriver {

    /** The stand-in that the last test started; the next start stops it. */
    private static StandInServer server;

    private AppDriver() {
    }

    /**
     * Starts a fresh server stand-in (stopping the one before) and points the app at it, with the preferences of this
     * run's application.
     */
    public static StandInServer startServer() throws Exception {
        // PrefsManager keeps the preferences of the application it first saw; each test has its own application.
        ReflectionHelpers.setStaticField(PrefsManager.class, "instance", null);
        if (server != null) {
            server.stop();
        }
        server = StandInServer.start();
        System.setProperty("api.base", server.baseUrl());
        return server;
    }

    /** Creates, starts and resumes an activity with the intent its caller sends, then waits for its answers. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        waitForAnswers();
        return activity;
    }

    /** Opens the launcher as a user opens the app. */
    public static LaunchActivity launch() throws InterruptedException {
        return open(LaunchActivity.class, null);
    }

    /** Logs in on the login screen as a user does (name and password typed, the login button tapped). */
    public static LoginActivity logIn(String name, String password) throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.userId, name);
        type(login, R.id.userPwd, password);
        click(login, R.id.login);
        return login;
    }

    /** Types the text into the activity's text field with the id. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the activity's view with the id and waits for the answers to what the tap asked. */
    public static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        waitForAnswers();
    }

    /** Lets the launcher's 2 s timer run out and opens the screen it starts. */
    public static Activity afterSplash(Activity launcher) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        waitForAnswers();
        return followNext(launcher);
    }

    /** Opens the activity that the given one started last, or null if it started none. */
    public static Activity followNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Hands the result that an activity opened for a result set on finishing back to the activity that started it. */
    public static void returnResult(Activity caller, Activity opened) throws InterruptedException {
        shadowOf(caller).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(),
                shadowOf(opened).getResultIntent());
        waitForAnswers();
    }

    /** Runs the main looper until the app's requests to the server are answered (at most about 10 s). */
    public static void waitForAnswers() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pendingRequests() == 0) {
                return;
            }
            Thread.sleep(50);
        }
    }

    private static int pendingRequests() {
        RequestQueue queue = MyApplication.getRequestQueue();
        final int[] count = {0};
        if (queue != null) {
            queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(com.android.volley.Request<?> request) {
                    count[0]++;
                    return false;
                }
            });
        }
        return count[0];
    }

    /** Swipes the guide to its last page, taps it and opens the screen that the tap starts. */
    public static Activity leaveGuide(Activity guide) throws Exception {
        ViewPager pager = find(guide.getWindow().getDecorView(), ViewPager.class);
        showPage(pager, pager.getAdapter().getCount() - 1).performClick();
        return followNext(guide);
    }

    /** Swipes a pager page by page to the given page and returns the page view. */
    public static View showPage(ViewPager pager, int position) {
        while (pager.getCurrentItem() != position) {
            pager.setCurrentItem(pager.getCurrentItem() + (position > pager.getCurrentItem() ? 1 : -1), false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int width = pager.getRootView().getWidth();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (visible(pager.getChildAt(i), width)) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** The first view of a type in a view tree, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The activity's class name and the texts (or hints) that show, one a line, then those of a dialog over it. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
        texts(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()
                && (dialog.getOwnerActivity() == null || dialog.getOwnerActivity() == activity)) {
            out.append("-- dialog\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View root, StringBuilder out) {
        if (!visible(root, root.getRootView().getWidth())) {
            return;
        }
        if (root instanceof TextView) {
            TextView text = (TextView) root;
            if (text.getText().length() > 0) {
                out.append("  ").append(text.getText().toString().replace("\n", "\n  ")).append('\n');
            } else if (text.getHint() != null && text.getHint().length() > 0) {
                out.append("  [").append(text.getHint()).append("]\n");
            }
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /** Shown, not faded out, and its left edge inside the window (pages beside the current one are not). */
    private static boolean visible(View view, int windowWidth) {
        if (!view.isShown()) {
            return false;
        }
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (((View) v).getAlpha() == 0) {
                return false;
            }
        }
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        return windowWidth == 0 || (xy[0] >= 0 && xy[0] < windowWidth);
    }
}
