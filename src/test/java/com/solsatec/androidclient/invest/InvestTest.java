/*
 * Exercises bidding: the invest tab's list and featured bid, the notice bar, the interest
 * calculator, and the bid detail screen through a tender with its checks, its coupon and its
 * effects on the server. Tests change the server's bids and users directly before opening screens,
 * so each screen sees the changed data when it loads. The helpers chain together. detail stores
 * the user's balance where the screen reads it and opens the bid. amount types the sum and lets
 * the income and coupon requests finish. invest confirms the password dialog, and tender runs all
 * three for 5000 on bid 201. Both the client's checks and the server's refusals are covered; a
 * refusal shows as balances left unchanged.
 */
package com.solsatec.androidclient.invest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.activity.BidDetailActivity;
import com.solsatec.androidclient.activity.JXQListActivity;
import com.solsatec.androidclient.activity.MainActivity;
import com.solsatec.androidclient.activity.MyInvestListActivity;
import com.solsatec.androidclient.activity.RechargeActivity;
import com.solsatec.androidclient.activity.TongGaoDetailActivity;
import com.solsatec.androidclient.adapter.BidListAdapter;
import com.solsatec.androidclient.model.BidItem;
import com.solsatec.androidclient.server.AppDriver;
import com.solsatec.androidclient.util.PrefsManager;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InvestTest extends LoggedIn {
    /** The invest tab of the main screen, its bid list loaded. */
    private MainActivity investTab() throws Exception {
        MainActivity main = AppDriver.open(MainActivity.class, new Intent());
        // Page 1 of the ViewPager is the invest tab; waiting for the answers loads its bid list.
        AppDriver.showPage(AppDriver.find(main.getWindow().getDecorView(), ViewPager.class), 1);
        AppDriver.waitForAnswers();
        return main;
    }

    /** The bid's detail screen as the list opens it, with the balance that the account tab stores. */
    private BidDetailActivity detail(String bidId, String isCh) throws Exception {
        // Copies the server's use_money into the preference the screen reads as the balance, so
        // the client's balance check agrees with the server; tests that want a mismatch write this
        // value themselves.
        PrefsManager.getInstance().putString("user_58_amount", server.userNamed("zhangsan").getString("use_money"));
        // is_ch is passed as given: "0" for an ordinary bid, "1" for bid 202, whose description
        // shows the dealer's fields.
        return AppDriver.open(BidDetailActivity.class, new Intent().putExtra("bid_id", bidId).putExtra("is_ch", isCh));
    }

    /** Types the amount and lets the screen ask for the income and the coupons. */
    private static void amount(BidDetailActivity detail, String amount) throws Exception {
        AppDriver.type(detail, R.id.invest_amount, amount);
        for (int i = 0; i < 3; i++) {
            // Each round moves the looper clock 600 ms so that delayed posts run, then waits for
            // the replies; three rounds let requests sent after earlier replies finish too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            AppDriver.waitForAnswers();
        }
    }

    /** Taps invest, types the trade password into the dialog and confirms it. */
    private static void invest(BidDetailActivity detail, String password) throws Exception {
        AppDriver.click(detail, R.id.invest);
        // After the invest tap, the password dialog is the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.pwd_trade)).setText(password);
        dialog.findViewById(R.id.sure).performClick();
        // The tender's answer is handled before the caller checks the tip.
        AppDriver.waitForAnswers();
    }

    /** Bid 201's detail screen after investing 5000 in it with the password. */
    private BidDetailActivity tender(String password) throws Exception {
        BidDetailActivity detail = detail("201", "0");
        amount(detail, "5000");
        invest(detail, password);
        return detail;
    }

    /** Checks that the screen opened recharge (as confirming its tip does). */
    private static void assertOpensRecharge(Activity activity) {
        // Reads the next started activity, which takes it off the shadow's queue.
        assertEquals(RechargeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBidListShowsTheFeaturedBidOpensItAndCountsDownToABidAboutToOpen() throws Exception {
        MainActivity main = investTab();
        // Bid 201 is the featured bid at the top of the tab.
        assertEquals("车贷宝201期", text(main, R.id.bid_name));
        main.findViewById(R.id.new_bid).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BidDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("201", next.getStringExtra("bid_id"));

        // plan_time is in Unix seconds, so adding 1800 puts bid 203's opening half an hour ahead.
        server.bid("203").put("plan_time", String.valueOf(System.currentTimeMillis() / 1000 + 1800));
        // The updateBid broadcast with 16 makes the tab reload its bids and pick up the change.
        main.sendBroadcast(new Intent("updateBid").putExtra("updateBidData", 16));
        AppDriver.waitForAnswers();
        ListView list = AppDriver.find(main.findViewById(R.id.pull_refresh_list), ListView.class);
        BidListAdapter bids = (BidListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(3, bids.getCount());
        // Position 2 opens item 0, so two rows sit above the bids; this bid's is_ch is "0".
        list.performItemClick(null, 2, 0);
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(((BidItem) bids.getItem(0)).getId(), next.getStringExtra("bid_id"));
        assertEquals("0", next.getStringExtra("is_ch"));
        // The footer row after the bids starts nothing.
        list.performItemClick(null, bids.getCount() + 2, 0); // the footer row after the bids
        assertNull(shadowOf(main).getNextStartedActivity());
        for (int i = 0; i < bids.getCount(); i++) {
            // Each row is built fresh, and only bid 203, not yet open, shows its countdown layout.
            View row = bids.getView(i, null, list);
            boolean soon = "203".equals(((BidItem) bids.getItem(i)).getId());
            assertEquals(soon ? View.VISIBLE : View.GONE, row.findViewById(R.id.time_layout).getVisibility());
        }
    }

    @Test
    public void aBidRowReusedForAnotherBidShowsThatBidsLabelAndCountdownOnly() throws Exception {
        // An empty is_mb gives bid 201 no pledge label.
        server.bid("201").put("is_mb", "");
        // 90 seconds ahead: after the minute below about 30 seconds remain, so the countdown
        // starts with "00:".
        server.bid("203").put("plan_time", String.valueOf(System.currentTimeMillis() / 1000 + 90));
        MainActivity main = investTab();
        ListView list = AppDriver.find(main.findViewById(R.id.pull_refresh_list), ListView.class);
        BidListAdapter bids = (BidListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        int open = 0;
        int soon = 0;
        for (int i = 0; i < bids.getCount(); i++) {
            // Finds the adapter positions of bids 201 and 203, whatever order the server returns
            // them in.
            open = "201".equals(((BidItem) bids.getItem(i)).getId()) ? i : open;
            soon = "203".equals(((BidItem) bids.getItem(i)).getId()) ? i : soon;
        }
        // Scrolled to the row that counts down to bid 203, which is shown again a minute on.
        list.setSelection(list.getHeaderViewsCount() + soon);
        shadowOf(Looper.getMainLooper()).idle();
        // The child index is the list position minus the first visible position.
        View row = list.getChildAt(list.getHeaderViewsCount() + soon - list.getFirstVisiblePosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // Rebinding the same view for 203 a minute later shows less than a minute left.
        bids.getView(soon, row, list);
        assertTrue(((TextView) row.findViewById(R.id.time_update)).getText().toString().startsWith("00:"));

        // Reused for the open bid 201 without a pledge: no pledge label, and 203's countdown no longer ends there.
        bids.getView(open, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.mortgage).getVisibility());
        // Another minute takes the clock past 203's opening, yet no updateBid broadcast may come
        // from the reused row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertFalse("updateBid".equals(sent.getAction()));
        }
    }

    @Test
    public void aFullFeaturedBidGivesWayToTheCountdownOfABidAboutToOpen() throws Exception {
        // With both bids full (status 3) and 203 given no plan time, the featured area shows no
        // countdown.
        server.bid("201").put("status", "3");
        server.bid("203").put("status", "3").put("plan_time", "0");
        MainActivity main = investTab();
        View featured = main.findViewById(R.id.new_bid);
        assertEquals(View.GONE, featured.findViewById(R.id.time_update).getVisibility());
        // Reopening 203 half an hour ahead and reloading switches the featured area to its
        // countdown and explanation.
        server.bid("203").put("status", "1").put("plan_time", String.valueOf(System.currentTimeMillis() / 1000 + 1800));
        main.sendBroadcast(new Intent("updateBid").putExtra("updateBidData", 16));
        AppDriver.waitForAnswers();
        assertEquals(View.VISIBLE, featured.findViewById(R.id.time_update).getVisibility());
        assertEquals(View.VISIBLE, featured.findViewById(R.id.bid_explain).getVisibility());
    }

    @Test
    public void withNoBidsAtAllTheListOffersAReload() throws Exception {
        // Empties the server's bid array through its private data field, so the tab loads an empty
        // list.
        ReflectionHelpers.<JSONObject>getField(server, "data").put("bids", new JSONArray());
        assertTrue(AppDriver.screen(investTab()).contains("点击重新加载"));
    }

    /** The notice bar's timers that run (a java.util.Timer names its thread "Timer-n"). */
    private static long noticeTimers() throws InterruptedException {
        // Timer threads start and end on their own, and the short real sleep gives that time to
        // happen before counting.
        Thread.sleep(200);
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void aPullRestartsTheNoticeBarsTimerAndLeavingTheScreenStopsIt() throws Exception {
        long before = noticeTimers();
        // Built with a controller so that the screen can be destroyed at the end.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        // What a pull on the bid list sends.
        main.get().sendBroadcast(new Intent("update_announce").putExtra("updateAnnounce", 17));
        AppDriver.waitForAnswers();
        // One more timer thread runs after the broadcast.
        assertEquals(before + 1, noticeTimers());
        main.pause().stop().destroy();
        // Destroying the screen stops that timer, bringing the count back to where it was.
        assertEquals(before, noticeTimers());
    }

    @Test
    public void theNoticeBarAnnouncesTheNextBidAndATapOpensTheNotice() throws Exception {
        MainActivity main = investTab();
        // The notice bar's timer runs on its own thread rather than the looper, so real time has
        // to pass before its posted update can be drained.
        Thread.sleep(4500);
        AppDriver.waitForAnswers();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_show).getVisibility());
        // The bar previews bid 203, and a tap on it opens notice 603.
        assertTrue(text(main, R.id.show_marquee).startsWith("预告：车贷宝203期"));
        main.findViewById(R.id.show_marquee).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TongGaoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("603", next.getStringExtra("notice_id"));
    }

    @Test
    public void theCalculatorComputesTheInterestOfEitherRepaymentType() throws Exception {
        MainActivity main = investTab();
        main.findViewById(R.id.iv_jisuanqi).performClick();
        Activity calculator = AppDriver.followNext(main);
        AppDriver.type(calculator, R.id.ed_tou, "10000");
        AppDriver.type(calculator, R.id.ed_nianhua, "12");
        AppDriver.type(calculator, R.id.ed_qixian, "12");
        AppDriver.click(calculator, R.id.ll_ok);
        // Simple interest: 10000 × 12% × 12 / 12 = 1200.00.
        assertEquals("1200.00", text(calculator, R.id.tv_shouyi));
        ((Spinner) calculator.findViewById(R.id.sp_huan)).setSelection(1);
        // Idling lets the spinner's selection listener run before the next calculation.
        shadowOf(Looper.getMainLooper()).idle();
        AppDriver.click(calculator, R.id.ll_ok);
        // Worked: equal monthly instalments at 1% a month give 10000 × 0.01 × 1.01^12 / (1.01^12 −
        // 1) ≈ 888.49 a month, and 12 × 888.49 = 10661.85, so 661.85 is interest.
        assertEquals("661.85", text(calculator, R.id.tv_shouyi));
    }

    @Test
    public void aTenderWithTheCouponPickedTakesTheMoneyRaisesTheBidAndUsesTheCoupon() throws Exception {
        BidDetailActivity detail = detail("201", "0");
        amount(detail, "5000");
        // The screen preselects the 50 packet: 170.00 is the 120.00 expected income on 5000 (as my
        // investments shows) plus the 50.
        assertEquals("50元红包", text(detail, R.id.name_favorable));
        assertEquals("170.00", text(detail, R.id.expect_input));

        AppDriver.click(detail, R.id.name_favorable);
        Activity picker = AppDriver.followNext(detail);
        View page = AppDriver.showPage(AppDriver.find(picker.getWindow().getDecorView(), ViewPager.class), 1);
        // Tapping this row's layout picks the 1.0% coupon and finishes the picker.
        AppDriver.find(page, ListView.class).getChildAt(1).findViewById(R.id.red_jxq_layout).performClick();
        assertTrue(picker.isFinishing());
        // Hands the picker's result back to the detail as the answer to its for-result start.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        for (int i = 0; i < 2; i++) {
            // Two rounds let the screen ask for the income again with the new coupon.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            AppDriver.waitForAnswers();
        }
        assertEquals("1.0%加息券", text(detail, R.id.name_favorable));
        // 132.50 is the same 120.00 plus 12.50 for the 1.0% coupon.
        assertEquals("132.50", text(detail, R.id.expect_input));

        invest(detail, "pay123");
        assertEquals("投资成功", tip());
        // 20000.00 less 5000 leaves 15000.00, and the bid's raised amount goes from 20000 to
        // 25000.
        assertEquals("15000.00", server.userNamed("zhangsan").getString("use_money"));
        assertEquals("25000.00", server.bid("201").getString("account_yes"));
        // The screen finishes on a short delay after the success tip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(detail.isFinishing());

        detail = detail("201", "0");
        amount(detail, "1000");
        // A second tender on the same bid offers no coupon, and tapping the coupon area explains
        // why.
        assertEquals("添加优惠券", text(detail, R.id.name_favorable));
        AppDriver.click(detail, R.id.direction_layout);
        assertEquals("没有优惠券可使用哦\n(或投过此标已使用过一张优惠券)", ShadowToast.getTextOfLatestToast());

        // The coupon has moved from the usable list to the used one.
        Activity coupons = AppDriver.open(JXQListActivity.class, new Intent());
        // The usable page no longer shows the 1.0% coupon; page 1 lists it among the used ones.
        assertFalse(AppDriver.screen(coupons).contains("+1.0%"));
        AppDriver.showPage(AppDriver.find(coupons.getWindow().getDecorView(), ViewPager.class), 1);
        AppDriver.waitForAnswers();
        assertTrue(AppDriver.screen(coupons).contains("+1.0%"));
    }

    @Test
    public void theScreenRefusesABadAmountBeforeAskingForThePassword() throws Exception {
        // An empty stored balance makes the screen refuse before any dialog, so the count of shown
        // dialogs stays the same.
        PrefsManager.getInstance().putString("user_58_amount", "");
        BidDetailActivity detail = AppDriver.open(BidDetailActivity.class, new Intent().putExtra("bid_id", "201"));
        amount(detail, "100");
        int dialogs = ShadowDialog.getShownDialogs().size();
        AppDriver.click(detail, R.id.invest);
        assertEquals("剩余金额或账户余额数据有误", ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        server.bid("201").put("most_account", "6000");
        detail = detail("201", "0");
        AppDriver.click(detail, R.id.invest);
        // The checks come in order: a missing amount, then more than the bid has left, then over
        // the cap counting what is already invested.
        assertEquals("请输入投资金额", ShadowToast.getTextOfLatestToast());
        // 90000 is more than the bid has left.
        amount(detail, "90000");
        AppDriver.click(detail, R.id.invest);
        assertEquals("输入投资金额大于可投金额,请重新输入", ShadowToast.getTextOfLatestToast());
        // 7000 is within the bid and the 20000 balance but over the 6000 cap.
        amount(detail, "7000");
        AppDriver.click(detail, R.id.invest);
        assertEquals("您输入金额加上已投金额大于最大限额6000.0元", ShadowToast.getTextOfLatestToast());
        // 30000 is over the 20000 balance; that refusal comes before the cap's, which it also
        // breaks, and its tip opens recharge.
        amount(detail, "30000");
        AppDriver.click(detail, R.id.invest);
        assertEquals("账户余额不足购买,请充值！", tip());
        assertOpensRecharge(detail);

        // The 30 that succeeds below and sets status 3 is what remains; 20 is refused because less
        // than 50 is left and must be taken at once.
        server.bid("201").put("account_yes", "99970");
        detail = detail("201", "0");
        amount(detail, "20");
        AppDriver.click(detail, R.id.invest);
        assertEquals("剩余可投金额小于50元时，\n必须一次性投完", ShadowToast.getTextOfLatestToast());
        amount(detail, "30");
        invest(detail, "pay123");
        assertEquals("投资成功", tip());
        assertEquals("3", server.bid("201").getString("status"));
    }

    @Test
    public void theServerRefusesAWrongPasswordAndTooLittleMoneyAndTheLatterOpensRecharge() throws Exception {
        // The screen refuses an empty password with a tip over the still-open tender dialog.
        BidDetailActivity detail = tender("");
        assertEquals("请输入交易密码", tip());
        // The tender dialog is the second to last shown, since the last is the tip.
        Dialog tender = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        ((TextView) tender.findViewById(R.id.pwd_trade)).setText("wrong");
        tender.findViewById(R.id.sure).performClick();
        AppDriver.waitForAnswers();
        // The server refuses the wrong password, and the balance of 20000.00 and the raised 20000
        // stay unchanged.
        assertEquals("交易密码错误", tip());
        JSONObject user = server.userNamed("zhangsan");
        assertEquals("20000.00", user.getString("use_money"));
        assertEquals("20000", server.bid("201").getString("account_yes"));

        // The stored balance says 50000.00 while the server holds 20000.00, so the screen lets
        // 25000 through and the server refuses it.
        PrefsManager.getInstance().putString("user_58_amount", "50000.00");
        detail = AppDriver.open(BidDetailActivity.class, new Intent().putExtra("bid_id", "201"));
        amount(detail, "25000");
        invest(detail, "pay123");
        assertEquals("账户余额不足购买,请充值！", tip());
        assertOpensRecharge(detail);
        assertEquals("20000", server.bid("201").getString("account_yes"));
    }

    @Test
    public void theTenderShowsInTheBidsRecordsAndUnderMyInvestmentsInvesting() throws Exception {
        tender("pay123");
        BidDetailActivity detail = detail("201", "0");
        AppDriver.click(detail, R.id.record_tab);
        // The records screen lists the user and the 5000.00 tendered.
        String records = AppDriver.screen(AppDriver.followNext(detail));
        assertTrue(records, records.contains("  zhangsan\n  5000.00元\n"));

        Activity mine = AppDriver.open(MyInvestListActivity.class, new Intent());
        // Page 1 of my investments lists the bids still being invested; 120.00 is the expected
        // income on 5000.
        View page = AppDriver.showPage(AppDriver.find(mine.getWindow().getDecorView(), ViewPager.class), 1);
        String investing = AppDriver.screen(mine);
        assertTrue(investing, investing.contains("车贷宝201期") && investing.contains("投资本金:\n  5000.00元\n  预期收益:\n  120.00元"));
        // Position 1 is the first entry after a header row, and it opens bid 201.
        AppDriver.find(page, ListView.class).performItemClick(null, 1, 0);
        assertEquals("201", shadowOf(mine).getNextStartedActivity().getStringExtra("bid_id"));
    }

    @Test
    public void aBidsDescriptionShowsItsFieldsOrTheCarDealersOnes() throws Exception {
        BidDetailActivity detail = detail("201", "0");
        AppDriver.click(detail, R.id.descripe_tab);
        String describe = AppDriver.screen(AppDriver.followNext(detail));
        // Bid 201's description shows its own fields, while bid 202 opened with is_ch "1" shows
        // the dealer's.
        assertTrue(describe, describe.contains("杭州") && describe.contains("车辆抵押登记"));

        detail = detail("202", "1");
        AppDriver.click(detail, R.id.descripe_tab);
        String dealer = AppDriver.screen(AppDriver.followNext(detail));
        assertTrue(dealer, dealer.contains("车商库存融资") && dealer.contains("合格证质押\n  法人担保"));
    }

    @Test
    public void aBidsImagesAreServedAndPagedThrough() throws Exception {
        BidDetailActivity detail = detail("201", "0");
        AppDriver.click(detail, R.id.img_tab);
        Activity images = AppDriver.followNext(detail);
        // With two images, the indicator reads the current position over the total.
        assertEquals("1/2", text(images, R.id.numberindicator));
        AppDriver.showPage(AppDriver.find(images.getWindow().getDecorView(), ViewPager.class), 1);
        assertEquals("2/2", text(images, R.id.numberindicator));

        // Bid 203 has no images, neither records: the screens say so, and images added later show on a refresh.
        detail = detail("203", "0");
        AppDriver.click(detail, R.id.record_tab);
        String records = AppDriver.screen(AppDriver.followNext(detail));
        // The records screen ends on its empty text rather than staying on loading.
        assertTrue(records, records.contains("暂无记录") && !records.contains("加载中..."));
        AppDriver.click(detail, R.id.img_tab);
        images = AppDriver.followNext(detail);
        assertEquals(View.VISIBLE, images.findViewById(R.id.empty).getVisibility());
        // Adds one image path on the server; the refresh button loads it, so the image layout
        // shows with 1/1.
        server.bid("203").put("pics", new JSONArray().put("images/bid201-car.png"));
        AppDriver.click(images, R.id.refresh);
        assertEquals(View.VISIBLE, images.findViewById(R.id.img_layout).getVisibility());
        assertEquals("1/1", text(images, R.id.numberindicator));
    }
}
