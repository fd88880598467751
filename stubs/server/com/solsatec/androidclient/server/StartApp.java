// Start runner (no test): runs the app from its launcher against the stand-in server and prints each screen.
package com.solsatec.androidclient.server;

import android.app.Activity;

import com.solsatec.androidclient.activity.GuideActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartApp {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Activity screen = AppDriver.launch();
        System.out.print(AppDriver.screen(screen));
        screen = AppDriver.afterSplash(screen);
        System.out.print(AppDriver.screen(screen));
        if (screen instanceof GuideActivity) {
            screen = AppDriver.leaveGuide(screen);
            System.out.print(AppDriver.screen(screen));
        }
    }
}
