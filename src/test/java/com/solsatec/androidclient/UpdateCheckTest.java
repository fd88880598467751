package com.solsatec.androidclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.solsatec.androidclient.activity.LoginActivity;
import com.solsatec.androidclient.activity.MainActivity;
import com.solsatec.androidclient.activity.SharkItActivity;
import com.solsatec.androidclient.activity.WebViewActivity;
import com.solsatec.androidclient.net.listener.LogCallback;
import com.solsatec.androidclient.server.AppDriver;
import com.solsatec.androidclient.server.StandInServer;

import me.weltarix.updateapp.UpdateChecker;
import me.weltarix.updateapp.UpdateInfo;
import me.weltarix.updateapp.UpdateService;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private StandInServer server;
    /**
     * Hold the first tip passed to logInfo or logError; check() clears both before each run, so a
     * value left from an earlier check cannot satisfy a later assertion.
     */
    private Object info;
    private Object error;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
    }

    /**
     * Runs one check and blocks on AppDriver.waitForAnswers, so info or error is already set when
     * the caller reads it; only tips[0] is kept and any further tips are dropped.
     */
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

        // The same test lowers the served version to 1.1.8, and the answer then says no update is
        // needed, so the result follows the served version and not a cached one.
        server.setAppVersion(server.appVersion().put("version", "1.1.8"));
        check();
        assertFalse(((UpdateInfo) info).isNeedUpdate());
    }

    @Test
    public void withTheServerDownTheErrorIsTheNetworkMessage() throws Exception {
        // With the server stopped the request cannot connect, so the result arrives through
        // logError as the network-failure message.
        server.stop();
        check();
        assertEquals("网络连接失败", error);
    }

    /**
     * Lowers the served version so that the main screen opens without an update dialog; the latest
     * dialog is then the popup that the test wants.
     */
    private void olderVersionOnServer() throws Exception {
        server.setAppVersion(server.appVersion().put("version", "1.1.8"));
    }

    @Test
    public void theFoundTabSaysTheAppIsLatestOrOffersTheNewVersion() throws Exception {
        olderVersionOnServer();
        MainActivity main = AppDriver.open(MainActivity.class, new Intent());
        AppDriver.click(main, R.id.found_updates);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

        // The screen is not reopened here, so each tap of found_updates must query the server
        // again to see the raised version.
        server.setAppVersion(server.appVersion().put("version", "1.2.0"));
        AppDriver.click(main, R.id.found_updates);
        assertTrue(AppDriver.screen(main).contains("发现新版本\n  稍后\n  立即更新"));
    }

    @Test
    public void aForcedUpdateCannotBeClosedAndUpdatingDownloadsTheFileAndOpensTheInstaller() throws Exception {
        server.setAppVersion(server.appVersion().put("isupdate", "1"));
        AppDriver.open(MainActivity.class, new Intent());
        // With isupdate "1" the dialog that comes up with the main screen cannot be cancelled and
        // hides its close button.
        Dialog forced = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(View.GONE, forced.findViewById(R.id.version_close).getVisibility());

        // With isupdate "0" the dialog is cancelable, and its sure button starts the download
        // service; Robolectric does not run started services by itself, so the test builds the
        // service from the captured intent and starts it.
        server.setAppVersion(server.appVersion().put("isupdate", "0"));
        MainActivity main = AppDriver.open(MainActivity.class, new Intent());
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(update).isCancelable());
        update.findViewById(R.id.sure).performClick();
        Intent download = shadowOf(main).getNextStartedService();
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        Intent install = null;
        // Polls for at most 100 × 50 ms = 5 s while the download runs; if no activity is started
        // in that time, install stays null and the test fails on the next assertion.
        for (int i = 0; i < 100 && install == null; i++) {
            Thread.sleep(50);
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer must point at a file with exactly the bytes that the server serves at
        // downlink; try-with-resources closes the stream even when the comparison fails.
        try (InputStream served = new URL(server.baseUrl() + server.appVersion().getString("downlink")).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(Paths.get(install.getData().getPath())));
        }
    }

    @Test
    public void theLotteryPopupAsksForALoginAndALoginShowsTheInvitePopupOnce() throws Exception {
        olderVersionOnServer();
        // Lottery status "1" makes the main screen show the lottery popup; without a login its
        // button only toasts and leads to the login screen.
        server.setLotteryStatus("1");
        MainActivity main = AppDriver.open(MainActivity.class, new Intent());
        ShadowDialog.getLatestDialog().findViewById(R.id.into_lottery).performClick();
        assertEquals("请先登录或注册哦", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class, AppDriver.followNext(main).getClass());

        AppDriver.logIn("zhangsan", "abc123");
        // After the login, the reopened main screen shows the invite popup, which opens the invite
        // page in the web view.
        main = AppDriver.open(MainActivity.class, new Intent());
        ShadowDialog.getLatestDialog().findViewById(R.id.into_invite).performClick();
        Activity invite = AppDriver.followNext(main);
        assertEquals(WebViewActivity.class, invite.getClass());
        String address = "https://www.lending.example/activity/main.html?q=app_invite_award";
        assertEquals(address, shadowOf((WebView) invite.findViewById(R.id.mywebview)).getLastLoadedUrl());
        assertTrue(AppDriver.screen(invite).contains("邀请好友"));

        // The third open shows the lottery popup again instead of the invite, so the invite is
        // offered once; now logged in, its button starts the lottery screen.
        main = AppDriver.open(MainActivity.class, new Intent());
        ShadowDialog.getLatestDialog().findViewById(R.id.into_lottery).performClick();
        Intent lottery = shadowOf(main).getNextStartedActivity();
        assertEquals(SharkItActivity.class.getName(), lottery.getComponent().getClassName());
    }
}
