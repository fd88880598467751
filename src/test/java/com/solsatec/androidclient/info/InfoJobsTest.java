/*
 * Drives the info screens under Robolectric against a local server that AppDriver starts for each
 * test, and checks both what the screens show and what the server holds afterwards. Each test
 * opens a screen through AppDriver, taps or types into it, waits for the server's answers and then
 * follows the activity the tap started. That order of open, act, wait and follow matters, because
 * following too early finds nothing started. The private helpers reach through the pull-to-refresh
 * wrapper to the plain ListView and its unwrapped adapter. Item indexes therefore count only the
 * list's own entries, while row positions also count the pull header. Tests that need a user log
 * in first; the others check what a guest sees.
 */
package com.solsatec.androidclient.info;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.activity.AboutUsActivity;
import com.solsatec.androidclient.activity.FeedbackActivity;
import com.solsatec.androidclient.activity.LoginActivity;
import com.solsatec.androidclient.activity.MainActivity;
import com.solsatec.androidclient.activity.MonitoringActivity;
import com.solsatec.androidclient.activity.MsgPublicActivity;
import com.solsatec.androidclient.activity.MyMessageListActivity;
import com.solsatec.androidclient.activity.SolsatecServiceActivity;
import com.solsatec.androidclient.activity.TongGaoListActivity;
import com.solsatec.androidclient.activity.WebViewActivity;
import com.solsatec.androidclient.model.DataRecord;
import com.solsatec.androidclient.model.FeedbackItem;
import com.solsatec.androidclient.server.AppDriver;
import com.solsatec.androidclient.server.StandInServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {
    /** A fresh stand-in for each test (JUnit makes a new instance for each). */
    private final StandInServer server;

    public InfoJobsTest() throws Exception {
        // Only the feedback test reads this field again, to fetch the uploaded image from the
        // server's base URL.
        server = AppDriver.startServer();
    }

    private static ListView list(Activity activity) {
        // Finds the first PullToRefreshListView under the window's decor view and returns the
        // ListView it wraps, which holds the header, the rows and the footer.
        return AppDriver.find(activity.getWindow().getDecorView(), PullToRefreshListView.class).getRefreshableView();
    }

    /** The list's own items, without its headers and footers. */
    private static Object item(Activity activity, int i) {
        // Unwrapping the HeaderViewListAdapter makes index 0 the first real entry, so
        // item(notices, 1) is the second notice however many header rows sit above it.
        return ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter().getItem(i);
    }

    private static int count(Activity activity) {
        // Counts only the wrapped adapter's entries, so header and footer rows never add to it.
        return ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter().getCount();
    }

    /** Taps the row of the list's adapter item (the list counts the pull header first). */
    private static Activity tapRow(Activity activity, int item) throws Exception {
        ListView rows = list(activity);
        // The position is item + 1 because the pull header takes position 0; tapping item 0 clicks
        // position 1.
        rows.performItemClick(null, item + 1, 0);
        // Waiting for the answers first lets the screen finish handling any reply, so an activity
        // it starts after that reply is already queued when we follow it.
        AppDriver.waitForAnswers();
        // Gives null when the tap started nothing, which the monitoring test relies on for its
        // footer row.
        return AppDriver.followNext(activity);
    }

    /** Opens the screen as its caller does, taps the entry and opens the screen that the tap starts. */
    private static Activity follow(Class<? extends Activity> screen, int entry) throws Exception {
        // An empty intent, with no extras, is how the callers start these screens.
        Activity from = AppDriver.open(screen, new Intent());
        AppDriver.click(from, entry);
        // Following from the calling screen picks up the activity that the click started.
        return AppDriver.followNext(from);
    }

    private static String text(Activity activity, int id) {
        // Turns the TextView's current text into a plain String so it compares with equals.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String loadedUrl(Activity activity, int id) {
        // The WebView shadow reports the last URL passed to the view, or null if nothing has
        // loaded yet, as the about test checks for the benxi page.
        return shadowOf((WebView) activity.findViewById(id)).getLastLoadedUrl();
    }

    @Test
    public void noticesFromTheHomeTabAreMarkedReadAndADetailCountsItsHit() throws Exception {
        AppDriver.logIn("zhangsan", "abc123");
        Activity notices = follow(MainActivity.class, R.id.home_notice);
        assertEquals(TongGaoListActivity.class, notices.getClass());
        // Compared through the screen text, so the first notice's title, its date and the next
        // title must appear in that order.
        assertTrue(AppDriver.screen(notices).contains("关于春节假期提现安排的公告\n  2025-12-01\n  平台系统升级公告"));
        // Before marking, the second notice is still unread ("0").
        assertEquals("0", ((DataRecord) item(notices, 1)).getReadStatus());

        // read_mark marks every notice at once: the tip appears, and each loaded item switches its
        // read status to "1" without the list being reopened.
        AppDriver.click(notices, R.id.read_mark);
        assertTrue(AppDriver.screen(notices).contains("已全部标记为已读"));
        assertEquals("1", ((DataRecord) item(notices, 1)).getReadStatus());

        // Item 0 is tapped at row 1; the detail shows the click count and the category that the
        // server gives for this notice.
        Activity detail = tapRow(notices, 0);
        assertEquals("点击：13次", text(detail, R.id.clickcount));
        assertEquals("所属：公告", text(detail, R.id.sort));
    }

    @Test
    public void theNoticeListLeftTwiceForANoticeStillReloadsWhenAllAreMarkedRead() throws Exception {
        AppDriver.logIn("zhangsan", "abc123");
        // Built with a controller rather than AppDriver.open, so the test can step the lifecycle
        // by hand.
        ActivityController<TongGaoListActivity> notices = Robolectric.buildActivity(TongGaoListActivity.class).setup();
        AppDriver.waitForAnswers();
        // A notice opened and closed twice: the list stops, comes back, stops and comes back.
        notices.pause().stop().restart().start().resume().pause().stop().restart().start().resume();
        // Marking after two stop and restart cycles must still update the loaded items, so what
        // the screen sets up when it comes back keeps working after it has run more than once.
        AppDriver.click(notices.get(), R.id.read_mark);
        assertEquals("1", ((DataRecord) item(notices.get(), 1)).getReadStatus());
    }

    @Test
    public void myMessagesAskForALoginThenListAndShowAMessage() throws Exception {
        // Opened without a login, the screen shows its login tip instead of the messages.
        Activity refused = AppDriver.open(MyMessageListActivity.class, new Intent());
        assertTrue(AppDriver.screen(refused).contains("请先登录"));
        // tip_op is the tip dialog's action button, and it leads to LoginActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_op).performClick();
        assertEquals(LoginActivity.class, AppDriver.followNext(refused).getClass());

        AppDriver.logIn("zhangsan", "abc123");
        Activity messages = AppDriver.open(MyMessageListActivity.class, new Intent());
        // The contents of the two messages appear one under the other.
        assertTrue(AppDriver.screen(messages).contains("您投资车贷宝202期5000.00元成功。\n  您获得新手红包50元。"));
        // The row for item 1 opens the second message, whose title and full content the message
        // screen shows.
        Activity message = tapRow(messages, 1);
        assertEquals("红包到账", text(message, R.id.message_title));
        assertEquals("您获得新手红包50元。", text(message, R.id.message_content));
    }

    @Test
    public void statisticsCountUpToTheFiguresOfTheTenders() throws Exception {
        Activity statistics = AppDriver.open(MsgPublicActivity.class, new Intent());
        // Two seconds of main looper time let the figures count up to their final values; reading
        // earlier would catch a number part way.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("8000.00", text(statistics, R.id.history));
        // Tenders 301 and 302: 5000.00 and 3000.00 for 6 months at 10.8% from October 2025, all repaid by now.
        assertEquals("432.00", text(statistics, R.id.earn));
        assertEquals("0.00", text(statistics, R.id.collection));
        // Two tenders count as bids, while loan_number shows 3, so the two figures come from
        // different counts.
        assertEquals("2", text(statistics, R.id.bid_number));
        assertEquals("3", text(statistics, R.id.loan_number));
    }

    @Test
    public void monitoringRowsOpenTheirPagesForAUserWhoIsLoggedIn() throws Exception {
        // Opened as a guest: the list loads, but its rows ask for a login.
        Activity monitoring = AppDriver.open(MonitoringActivity.class, new Intent());
        assertTrue(AppDriver.screen(monitoring).contains("示例车贷门店监控\n  示例停车场监控"));
        // A pull to refresh fetches the whole list again and shows it once.
        PullToRefreshListView list = AppDriver.find(monitoring.getWindow().getDecorView(), PullToRefreshListView.class);
        // Calls the listener that the library keeps in its private mOnRefreshListener field, which
        // is where a pull gesture ends up, without simulating the touch.
        ReflectionHelpers.<PullToRefreshBase.OnRefreshListener<ListView>>getField(list, "mOnRefreshListener").onRefresh(list);
        AppDriver.waitForAnswers();
        // Two entries after the refresh, not four: the refreshed list replaces the loaded one
        // instead of appending to it.
        assertEquals(2, ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount());
        // As a guest, a row opens LoginActivity instead of its page.
        assertEquals(LoginActivity.class, tapRow(monitoring, 0).getClass());

        AppDriver.logIn("zhangsan", "abc123");
        // Once logged in, row 0 opens a web page at the address the server gave for it.
        Activity page = tapRow(monitoring, 0);
        assertEquals("https://www.lender.example/monitor/store.html", loadedUrl(page, R.id.mywebview));
        // Row 1 has an empty address on the server, so the screen shows a toast and opens nothing.
        tapRow(monitoring, 1);
        assertEquals("服务器返回地址为空", ShadowToast.getTextOfLatestToast());
        // Item 2 lies past the two entries: position 3 is the footer.
        assertNull(tapRow(monitoring, 2)); // the footer below the rows opens nothing
    }

    @Test
    public void feedbackFromCustomerServiceSendsTextAndAPickedImage() throws Exception {
        AppDriver.logIn("zhangsan", "abc123");
        // Feedback is reached from the customer service screen's bottom layout, as a logged in
        // user.
        Activity feedback = follow(SolsatecServiceActivity.class, R.id.bottomlayout);
        assertEquals(FeedbackActivity.class, feedback.getClass());
        // Two earlier feedback entries are loaded from the server.
        assertEquals(2, count(feedback));

        // Sending with an empty field shows a tip; dismissing it clears the way for the next
        // check.
        AppDriver.click(feedback, R.id.msg_send);
        assertTrue(AppDriver.screen(feedback).contains("请输入反馈内容"));
        ShadowDialog.getLatestDialog().dismiss();
        AppDriver.type(feedback, R.id.msg_content, "1+1活动和满100减10能同时用吗");
        AppDriver.click(feedback, R.id.msg_send);
        // The sent text, "+" signs included, shows as item 2, after the two loaded entries.
        assertEquals("1+1活动和满100减10能同时用吗", ((FeedbackItem) item(feedback, 2)).getContent());

        AppDriver.click(feedback, R.id.image_select);
        // The image button asks the system picker for a result from the external images.
        Intent pick = shadowOf(feedback).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A 16 by 16 gradient: red x*16 and green y*16 run from 0 to 240, so no two pixels are
        // alike.
        Bitmap drawn = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                drawn.setPixel(x, y, Color.rgb(x * 16, y * 16, 128));
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 is ignored here.
        drawn.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] picture = png.toByteArray();
        // The content resolver hands this PNG back when the screen opens the picked URI.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new ByteArrayInputStream(picture));
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // Recomputes what the screen uploads: the decoded picture compressed to PNG at quality 80,
        // so the stored file can be compared byte for byte.
        BitmapFactory.decodeStream(new ByteArrayInputStream(picture)).compress(Bitmap.CompressFormat.PNG, 80, sent);
        // Makes sure the Base64 text holds a "+", which URL form encoding reads as a space, so the
        // byte comparison below covers that character.
        assertTrue(Base64.encodeToString(sent.toByteArray(), Base64.DEFAULT).contains("+"));
        // Delivers the picker's answer with the picked URI, as if the user had chosen the image.
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        AppDriver.waitForAnswers();
        // Item 3 follows the text message; message type "1" marks it as an image, and its content
        // is a path on the server.
        FeedbackItem image = (FeedbackItem) item(feedback, 3);
        assertEquals("1", image.getMessageType());
        // The content's first character is dropped before it is appended to the base URL; the
        // stored bytes must then equal the re-encoded PNG exactly.
        try (InputStream stored = new URL(server.baseUrl() + image.getContent().substring(1)).openStream()) {
            assertArrayEquals(sent.toByteArray(), stored.readAllBytes());
        }
    }

    @Test
    public void customerServiceCopiesTheAccountNameAndDialsTheHotline() throws Exception {
        Activity service = AppDriver.open(SolsatecServiceActivity.class, new Intent());
        // The call button asks for a confirmation, and its sure button starts a dial intent for
        // the hotline.
        AppDriver.click(service, R.id.call);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        Intent dial = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());

        // The weixin button copies the account name to the clipboard and shows a tip whose action
        // opens WeChat.
        AppDriver.click(service, R.id.weixin);
        ClipboardManager clipboard = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("示例财富服务号", clipboard.getText().toString());
        assertTrue(AppDriver.screen(service).contains("公众号复制成功"));
        // No WeChat here: starting it fails as it does on a phone without it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The tip's action tries to start WeChat, and the screen answers the failure with its
        // not-installed message.
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_op).performClick();
        assertTrue(AppDriver.screen(service).contains("未安装微信应用"));
    }

    @Test
    public void aboutPagesFollowTheirTypeAndTheWebPageRetriesWithoutNetwork() throws Exception {
        // The about_type extra picks the page: benxi sets its title and loads nothing until
        // tv_click is tapped.
        Activity benxi = AppDriver.open(AboutUsActivity.class, new Intent().putExtra("about_type", "benxi"));
        assertEquals("本息保障", text(benxi, R.id.title));
        assertEquals(null, loadedUrl(benxi, R.id.webV));
        AppDriver.click(benxi, R.id.tv_click);
        assertEquals("https://www.lender.example/jindun/main.html", loadedUrl(benxi, R.id.webV));
        // The "solsatec" type loads its page at once.
        Activity security = AppDriver.open(AboutUsActivity.class, new Intent().putExtra("about_type", "solsatec"));
        assertEquals("https://www.lender.example/activity/main.html?q=app_zzcd", loadedUrl(security, R.id.webV));
        // The withdraw type shows its rules as text on the screen.
        Activity withdraw = AppDriver.open(AboutUsActivity.class, new Intent().putExtra("about_type", "withdraw"));
        assertTrue(AppDriver.screen(withdraw).contains("提现细则\n  1. 提现资金将转入您绑定的银行卡。"));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so that the network can be restored after the offline check.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the screen see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        String help = "http://m.lending.example/question/main.html";
        Activity web = AppDriver.open(WebViewActivity.class, new Intent().putExtra("external_url", help));
        // Without a network, the web screen shows its retry view and a toast instead of loading.
        assertTrue(AppDriver.screen(web).contains("网络不给力，点击重新加载"));
        assertEquals("网络不给力,请检查网络状态", ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back, tapping the retry view loads the address given in external_url.
        AppDriver.click(web, R.id.load_view);
        assertEquals(help, loadedUrl(web, R.id.mywebview));
    }
}
