/*
 * Base for tests that need a logged-in session: before each test it starts a fresh StandInServer
 * through AppDriver and logs the test user in, keeping the server where subclasses can query it.
 * text reads a view's text, and tip reads and confirms the latest dialog.
 */
package com.solsatec.androidclient.invest;

import android.app.Activity;
import android.widget.TextView;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.server.AppDriver;
import com.solsatec.androidclient.server.StandInServer;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

/** A fresh stand-in per test with zhangsan logged in, and what the tests read off the screens. */
abstract class LoggedIn {
    StandInServer server;

    @Before
    public void logIn() throws Exception {
        server = AppDriver.startServer();
        AppDriver.logIn("zhangsan", "abc123");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The tip that shows, confirmed ("" when none shows). */
    static String tip() {
        // Only the latest dialog is checked. If it is hidden, the empty string comes back and
        // nothing is clicked.
        if (!ShadowDialog.getLatestDialog().isShowing()) {
            return "";
        }
        String tip = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip_msg)).getText().toString();
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_op).performClick();
        return tip;
    }
}
