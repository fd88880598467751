/*
 * Drives the coupon screens end to end under Robolectric. It covers the red packet and interest
 * coupon lists from the home tab, loading the next page of the red packet list, and the My coupons
 * screen with the picker that returns a chosen coupon to its caller. Each test logs in through
 * AppDriver before opening screens that need an account. It reads what a screen shows as text
 * through AppDriver.screen.
 */
package com.solsatec.androidclient.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.activity.HongbaoListActivity;
import com.solsatec.androidclient.activity.LoginActivity;
import com.solsatec.androidclient.activity.MainActivity;
import com.solsatec.androidclient.activity.MyZQTypeActivity;
import com.solsatec.androidclient.model.RedJxqModel;
import com.solsatec.androidclient.server.AppDriver;
import com.solsatec.androidclient.server.StandInServer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {
    /**
     * JUnit 4 builds a new instance for every test method, so startServer runs once per test. The
     * field is kept so a test can reach the server's data by reflection.
     */
    private final StandInServer server;

    public CouponTest() throws Exception {
        server = AppDriver.startServer();
    }

    /** Taps a view of the main screen and opens the screen the tap starts. */
    private static Activity tap(MainActivity main, int id) throws Exception {
        AppDriver.click(main, id);
        return AppDriver.followNext(main);
    }

    @Test
    public void theHomeTabListsRedPacketsAndInterestCouponsByStatus() throws Exception {
        MainActivity main = AppDriver.open(MainActivity.class, new Intent());
        // While logged out, the red packet entry leads to the login screen instead of the list.
        assertTrue(tap(main, R.id.home_hongbao) instanceof LoginActivity);

        AppDriver.logIn("zhangsan", "abc123");
        Activity redPackets = tap(main, R.id.home_hongbao);
        // The list has three pages. The first shows the seeded new-user packet, the second is
        // empty for this account, and the third holds the registration packet, which must not
        // appear on the first.
        ViewPager pager = (ViewPager) redPackets.findViewById(R.id.pager);
        String usable = AppDriver.screen(redPackets);
        assertTrue(usable, usable.contains("新手红包") && usable.contains("1000") && !usable.contains("注册红包"));
        AppDriver.showPage(pager, 1);
        assertTrue(AppDriver.screen(redPackets).contains("暂无记录"));
        AppDriver.showPage(pager, 2);
        String expired = AppDriver.screen(redPackets);
        assertTrue(expired, expired.contains("注册红包") && !expired.contains("新手红包"));

        String coupons = AppDriver.screen(tap(main, R.id.home_jxq));
        // The interest coupon screen opened from the home tab shows a 1.0% coupon marked as
        // unused.
        assertTrue(coupons, coupons.contains("+1.0%") && coupons.contains("未使用"));
    }

    @Test
    public void theRedPacketsNextPageIsAskedForOnceWhileItIsOnItsWay() throws Exception {
        // Reads the server's private data field by reflection and appends ten copies of the first
        // coupon. Each copy gets its own copid, from "410" to "419", so the list has rows beyond
        // the seeded one to load.
        JSONArray coupons = ReflectionHelpers.<JSONObject>getField(server, "data").getJSONArray("coupons");
        for (int i = 0; i < 10; i++) {
            coupons.put(new JSONObject(coupons.getJSONObject(0).toString()).put("copid", "41" + i));
        }
        AppDriver.logIn("zhangsan", "abc123");
        Activity redPackets = AppDriver.open(HongbaoListActivity.class, new Intent());
        PullToRefreshListView pull = AppDriver.find(redPackets.getWindow().getDecorView(), PullToRefreshListView.class);
        ListView list = pull.getRefreshableView();
        // Scrolling stops at the last row twice before the next page comes.
        for (int i = 0; i < 2; i++) {
            // Calls the pull-to-refresh view's scroll callbacks directly: first the last row
            // visible at the end of the list, then the idle state. Both rounds run before
            // waitForAnswers, so the second one happens while the first page request is still
            // unanswered.
            pull.onScroll(list, 0, list.getCount(), list.getCount());
            pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
        AppDriver.waitForAnswers();
        // The ListView wraps the app's adapter with header and footer views, so the row count
        // comes from the wrapped adapter. The seeded coupon plus the ten copies, each listed once,
        // gives 11.
        assertEquals(11, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    public void myCouponsShowTheUsableOnesAndThePickerReturnsTheChoice() throws Exception {
        AppDriver.logIn("zhangsan", "abc123");
        MainActivity main = AppDriver.open(MainActivity.class, new Intent());
        // Page 3 of the main pager holds the account entries, including R.id.my_zq.
        AppDriver.showPage((ViewPager) main.findViewById(R.id.content_viewpager), 3);
        Activity mine = tap(main, R.id.my_zq);
        String red = AppDriver.screen(mine);
        // The usable packet is shown with its minimum-investment rule, and the registration
        // packet, which sits on the expired page elsewhere, is not listed.
        assertTrue(red, red.contains("新手红包") && red.contains("投资≥1000元可使用") && !red.contains("注册红包"));
        AppDriver.showPage((ViewPager) mine.findViewById(R.id.pager), 1);
        assertTrue(AppDriver.screen(mine).contains("+1.0% 加息券"));

        // The bid screen hands its usable red packets to the picker, selectable.
        RedJxqModel packet = new RedJxqModel();
        // The picker's result must echo this packet's value, type and id. That is why each is set
        // to a distinct value here: "50", "red_type" and "401".
        packet.setCouponId("401");
        packet.setCouponValue("50");
        packet.setCouponType("red_type");
        packet.setStatus(1);
        ArrayList<RedJxqModel> packets = new ArrayList<RedJxqModel>();
        packets.add(packet);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("red_key", packets);
        bundle.putBoolean("pos", false);
        MyZQTypeActivity picker = AppDriver.open(MyZQTypeActivity.class, new Intent().putExtras(bundle));
        assertTrue(AppDriver.screen(picker).contains("满足条件可使用的优惠券"));
        // Tapping the coupon row makes the choice. The checks below expect the picker to set
        // RESULT_OK, put the value in couponName, finish, and send an updateDatas broadcast with
        // requestNum 8.
        AppDriver.click(picker, R.id.red_jxq_layout);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("50", result.getStringExtra("couponName"));
        assertEquals("red_type", result.getStringExtra("couponType"));
        assertEquals("401", result.getStringExtra("couponId"));
        // Taking get(0) relies on the picker's broadcast being the first one sent in this test; an
        // earlier broadcast would shift it.
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("updateDatas", broadcast.getAction());
        assertEquals(8, broadcast.getIntExtra("requestNum", 0));
        // When a red packet is chosen, the result carries only the red packet fields and no
        // jxq_key.
        assertFalse(result.hasExtra("jxq_key"));
    }
}
