package com.solsatec.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solsatec.androidclient.activity.GuideActivity;
import com.solsatec.androidclient.activity.MainActivity;
import com.solsatec.androidclient.server.AppDriver;
import com.solsatec.androidclient.server.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer();
    }

    @Test
    public void firstStartShowsTheGuideThenTheMainScreenAndTheNextStartGoesStraightThere() throws Exception {
        Activity guide = AppDriver.afterSplash(AppDriver.launch());
        assertEquals(GuideActivity.class, guide.getClass());
        Activity main = AppDriver.leaveGuide(guide);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(AppDriver.screen(main).contains("  首页\n  投资\n  发现\n  我的\n"));

        // This second launch depends on the state left by the first, so both launches must stay in
        // this order inside one test.
        assertEquals(MainActivity.class, AppDriver.afterSplash(AppDriver.launch()).getClass());
    }
}
