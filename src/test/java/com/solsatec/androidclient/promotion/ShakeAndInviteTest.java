/*
 * Tests the shake lottery and invite-friend sharing under Robolectric. The lottery test feeds
 * accelerometer readings to SharkItActivity and dismisses each result dialog until the draws run
 * out. It then checks the draw records against the user's balance on the server and the red packet
 * list. The invite tests expect sharing through the share SDK to report a failure toast, and
 * copying to put the user's invite link on the clipboard, both from the invite screen and from the
 * invite award web page.
 */
package com.solsatec.androidclient.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.activity.HongbaoListActivity;
import com.solsatec.androidclient.activity.InviteFriendActivity;
import com.solsatec.androidclient.activity.LoginActivity;
import com.solsatec.androidclient.activity.MainActivity;
import com.solsatec.androidclient.activity.SharkItActivity;
import com.solsatec.androidclient.activity.WebViewActivity;
import com.solsatec.androidclient.server.AppDriver;
import com.solsatec.androidclient.server.StandInServer;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShakeAndInviteTest {
    /**
     * The expected invite link for the first user. The other cases build their links from it by
     * replacing the host or the encoded code.
     */
    private static final String LINK = "http://m.lender.example/index.php?user&q=action/reg_activity&u=cmVnX2ludml0ZXpoYW5nc2Fu";
    private final StandInServer server;

    public ShakeAndInviteTest() throws Exception {
        server = AppDriver.startServer();
    }

    private static String clipboard() {
        Context app = RuntimeEnvironment.getApplication();
        // ClipboardManager.getText gives null when nothing has been copied, so calling this before
        // a copy throws a NullPointerException.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    }

    /** The phone's accelerometer reads the acceleration; the award or notice shows 2.2 s after the answer. */
    private static void move(SensorManager sensors, Sensor accelerometer, float x) throws Exception {
        // Sends one reading with the given x and gravity on z, then waits for the server's
        // answers. It then advances the main looper by 2300 ms, 100 ms past the delay, so the
        // award or notice is already showing when move returns.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{x, 0, SensorManager.GRAVITY_EARTH}).build());
        AppDriver.waitForAnswers();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300));
    }

    @Test
    public void eachShakeDrawsAPrizeUntilTheLimitAndTheRecordsListTheDraws() throws Exception {
        server.setLotteryStatus("1");
        AppDriver.logIn("zhangsan", "abc123");
        // Gives every sound the media player loads a length of 300 ms and no preparation delay, so
        // playback can start and end under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Registers an accelerometer with the shadow SensorManager so the shake screen finds one
        // when it asks for it.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        SharkItActivity shake = AppDriver.open(SharkItActivity.class, new Intent());
        // Keeps the latest dialog so a new award dialog can be told apart by identity.
        Dialog before = ShadowDialog.getLatestDialog();

        // An x of 5 is too weak to start a draw, so no new dialog appears; an x of 30 starts one.
        move(sensors, accelerometer, 5);
        assertTrue(ShadowDialog.getLatestDialog() == before);
        // Three shakes draw prizes. A fourth shake then shows the notice that no draws are left.
        for (int draw = 0; draw < 3; draw++) {
            move(sensors, accelerometer, 30);
            Dialog award = ShadowDialog.getLatestDialog();
            assertTrue(award != before && award.isShowing());
            assertTrue(AppDriver.screen(shake).matches("(?s).*(恭喜您摇中|谢谢参与).*"));
            // Closes the award, and the next round compares against this dialog, so a repeated
            // dialog would fail the identity check.
            award.findViewById(R.id.reminder_cancel).performClick();
            before = award;
        }
        move(sensors, accelerometer, 30);
        assertTrue(AppDriver.screen(shake).contains("您的摇奖次数已用完"));
        ShadowDialog.getLatestDialog().findViewById(R.id.into_reminder).performClick();
        assertTrue(shake.isFinishing());

        AppDriver.click(shake, R.id.num_lottery);
        String records = AppDriver.screen(AppDriver.followNext(shake));
        // Each record row matches once: a cash prize with its amount, a red packet with its
        // amount, or the greeting shown for an empty draw. For example, rows 现金：5元, 红包：10元 and
        // 新年快乐 give rows = 3, cash = 5 and packets = 1.
        Matcher prize = Pattern.compile("(现金|红包)：(\\d+)元|新年快乐").matcher(records);
        double cash = 0;
        int rows = 0;
        int packets = 0;
        while (prize.find()) {
            rows++;
            cash += "现金".equals(prize.group(1)) ? Double.parseDouble(prize.group(2)) : 0;
            packets += "红包".equals(prize.group(1)) ? 1 : 0;
        }
        assertEquals(records, 3, rows);
        // The balance starts at 20000 and each cash prize is added to it. The 0.001 tolerance
        // absorbs rounding in the double sums.
        assertEquals(20000 + cash, server.userNamed("zhangsan").getDouble("use_money"), 0.001);
        Activity usable = AppDriver.open(HongbaoListActivity.class, new Intent());
        ListView list = AppDriver.find(usable.getWindow().getDecorView(), PullToRefreshListView.class).getRefreshableView();
        // The seeded 新手红包 and each drawn red packet, also those below the screen's last row.
        assertEquals(1 + packets, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    public void inviteFriendsSharesThroughTheShareServiceAndCopiesTheLink() throws Exception {
        AppDriver.logIn("zhangsan", "abc123");
        MainActivity main = AppDriver.open(MainActivity.class, new Intent());
        AppDriver.showPage((ViewPager) main.findViewById(R.id.content_viewpager), 3);
        // Page 3 of the main pager holds the invite-friend entry.
        AppDriver.click(main, R.id.invite_friend_layout);
        Activity invite = AppDriver.followNext(main);
        assertTrue(AppDriver.screen(invite).contains("微信好友"));

        AppDriver.click(invite, R.id.wxhy);
        // The share SDK reports that no client for the platform is installed. The screen then
        // shows the platform's name followed by the failure text as a toast.
        assertEquals("WEIXIN 分享失败啦", ShadowToast.getTextOfLatestToast());
        AppDriver.click(invite, R.id.fzlj);
        assertEquals(LINK, clipboard());
        assertTrue(AppDriver.screen(invite).contains("分享链接复制成功"));
        // The code's Base64 ends in '=' here, which the link carries escaped.
        AppDriver.logIn("lisi", "abc123");
        invite = AppDriver.open(InviteFriendActivity.class, new Intent());
        AppDriver.click(invite, R.id.fzlj);
        assertEquals(LINK.replace("cmVnX2ludml0ZXpoYW5nc2Fu", "cmVnX2ludml0ZWxpc2k%3D"), clipboard());
    }

    @Test
    public void theInviteAwardPageOpensTheShareBoardOnceLoggedIn() throws Exception {
        Intent page = new Intent().putExtra("external_url", "https://www.lending.example/activity/main.html?q=app_invite_award");
        // While logged out, the invite button on the award page opens the login screen instead of
        // the share board.
        WebViewActivity loggedOut = AppDriver.open(WebViewActivity.class, page);
        AppDriver.click(loggedOut, R.id.invite_select);
        assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

        AppDriver.logIn("zhangsan", "abc123");
        WebViewActivity web = AppDriver.open(WebViewActivity.class, page);
        AppDriver.click(web, R.id.invite_select);
        ShadowAlertDialog board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The board lists the display platforms by enum name first, then any added buttons. Item 5
        // is the copy-link entry here.
        assertEquals("WEIXIN", board.getItems()[0].toString());
        board.clickOnItem(5);
        assertEquals("分享链接复制成功", ShadowToast.getTextOfLatestToast());
        // The link copied from the web page carries the page's own host rather than the invite
        // screen's host.
        assertEquals(LINK.replace("lender", "lending"), clipboard());

        AppDriver.click(web, R.id.invite_select);
        // Item 1 is a second platform. Its failure is posted to the main thread, so the test waits
        // before reading the toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppDriver.waitForAnswers();
        assertEquals("WEIXIN_CIRCLE 分享失败啦", ShadowToast.getTextOfLatestToast());
    }
}
