package com.solsatec.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solsatec.androidclient.net.listener.LogCallback;
import com.solsatec.androidclient.server.AppDriver;
import com.solsatec.androidclient.server.StandInServer;

import me.weltarix.updateapp.UpdateChecker;
import me.weltarix.updateapp.UpdateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private StandInServer server;
    private Object info;
    private Object error;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void check() throws InterruptedException {
        info = null;
        error = null;
        UpdateChecker.checkUpdate(RuntimeEnvironment.getApplication(), new LogCallback() {
            @Override
            public void logInfo(int id, Object... tips) {
                info = tips[0];
            }

            @Override
            public void logError(int id, Object... tips) {
                error = tips[0];
            }
        });
        AppDriver.waitForAnswers();
    }

    @Test
    public void aNewerVersionNeedsAnUpdateAndTheSameVersionDoesNot() throws Exception {
        check();
        UpdateInfo newer = (UpdateInfo) info;
        assertTrue(newer.isNeedUpdate());
        assertEquals("1.2.0", newer.getVersion());
        assertEquals(server.appVersion().getString("content"), newer.getContent());
        assertEquals("0", newer.getUpdateFlag());

        server.setAppVersion(server.appVersion().put("version", "1.1.8"));
        check();
        assertFalse(((UpdateInfo) info).isNeedUpdate());
    }

    @Test
    public void withTheServerDownTheErrorIsTheNetworkMessage() throws Exception {
        server.stop();
        check();
        assertEquals("网络连接失败", error);
    }
}
