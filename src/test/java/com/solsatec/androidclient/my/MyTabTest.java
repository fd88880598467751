/*
 * Covers the screens behind the My tab of MainActivity, checking the rendered text from
 * AppDriver.screen against data held by a StandInServer started fresh before every test. myTab
 * logs in when given a name, opens the main activity on page 3 and waits for its requests. open
 * then taps an entry and follows the activity it starts. Calendar marks are read from the date
 * picker library's shared DPCManager. tap turns a grid cell into touch events on the DatePicker
 * view.
 */
package com.solsatec.androidclient.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.activity.MainActivity;
import com.solsatec.androidclient.activity.RealNameActivity;
import com.solsatec.androidclient.activity.SignCalendarActivity;
import com.solsatec.androidclient.server.AppDriver;
import com.solsatec.androidclient.server.StandInServer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The "My" tab: overview, check-in, sign-in calendar, funds detail, investment statistics, repayment calendar. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
    /**
     * No one is logged in here. Each test logs in itself, so the logged-out case can also be
     * tested.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
    }

    /** Logs in and opens the main screen on the "My" tab. */
    private static MainActivity myTab(String name) throws Exception {
        // A null name keeps the current session. That lets a test reopen the tab without logging
        // in again, or open it logged out.
        if (name != null) {
            AppDriver.logIn(name, "abc123");
        }
        MainActivity main = AppDriver.open(MainActivity.class, new Intent());
        AppDriver.showPage(AppDriver.find(main.getWindow().getDecorView(), ViewPager.class), 3);
        AppDriver.waitForAnswers();
        return main;
    }

    /** Taps the entry of the "My" tab and opens the screen it starts. */
    private static Activity open(int entry, String name) throws Exception {
        MainActivity main = myTab(name);
        AppDriver.click(main, entry);
        return AppDriver.followNext(main);
    }

    /**
     * Formats the current date on the device clock. Locale.US keeps the digits Latin.
     */
    private static String today(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    private static boolean marked(String day) {
        // Days are given without leading zeros, as the yyyy-M-d pattern passed to today produces.
        return cn.aigestudio.datepicker.bizs.calendars.DPCManager.getInstance().isDecorBG(day);
    }

    @Test
    public void overviewShowsTheUsersFigures() throws Exception {
        String screen = AppDriver.screen(myTab("zhangsan"));
        assertTrue(screen, screen.contains("  zhangsan\n  V2\n  签到\n"));
        // Total assets, available balance and accumulated income as the server's user record holds
        // them.
        assertTrue(screen, screen.contains("  总资产(元)\n  20000.00\n  可用余额 \n  20000.00\n  累计收益 \n  270.00\n"));
    }

    @Test
    public void overviewShowsAUserWhoseLoginNameHasAPercentSign() throws Exception {
        // The name must reach the screen unchanged, percent sign included.
        server.setUserField("zhangsan", "username", "zhang%san");
        String screen = AppDriver.screen(myTab("zhang%san"));
        assertTrue(screen, screen.contains("  zhang%san\n  V2\n  签到\n"));
    }

    @Test
    public void checkInSwapsToSignedAndASecondOneTheSameDayIsRefused() throws Exception {
        MainActivity main = myTab("zhangsan");
        AppDriver.click(main, R.id.sign_no);
        // The success text is gone after 1100 ms of looper time, while the signed state remains.
        assertTrue(AppDriver.screen(main).contains("  已签到\n  签到成功\n"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(AppDriver.screen(main).contains("签到成功"));

        // A second tap on the same day is refused. Reopening the tab without a new login shows
        // signed in. The signed button opens the calendar with 3 points, one more than the 2 seen
        // before checking in.
        AppDriver.click(main, R.id.sign_no);
        assertTrue(AppDriver.screen(myTab(null)).contains("  zhangsan\n  V2\n  已签到\n"));
        AppDriver.click(main, R.id.sign_yes);
        Activity calendar = AppDriver.followNext(main);
        assertTrue(AppDriver.screen(calendar).contains("  我的积分\n  3\n"));
        assertTrue(marked(today("yyyy-M-d")));
    }

    @Test
    public void signCalendarMarksTheCheckedInDays() throws Exception {
        AppDriver.logIn("zhangsan", "abc123");
        Activity calendar = AppDriver.open(SignCalendarActivity.class, new Intent());
        assertTrue(AppDriver.screen(calendar).contains("  我的积分\n  2\n"));
        assertTrue(marked("2026-12-1") && marked("2026-12-2"));
        // Today stays unmarked because this test does not check in.
        assertFalse(marked(today("yyyy-M-d")));
    }

    @Test
    public void fundsDetailListsTheRecordsNewestFirstAndByTab() throws Exception {
        Activity funds = open(R.id.cashDetailLayout, "zhangsan");
        String all = AppDriver.screen(funds);
        // The all tab lists records newest first. The withdrawal freeze shows 500.00 unsigned here
        // but -500.00 on its own tab.
        assertTrue(all, all.contains("  投标\n  5000.00\n  投标[车贷宝202期]\n  2025-10-02 00:00:00\n  提现冻结\n  500.00\n"
                + "  提现申请\n  2025-10-01 01:00:00\n  充值\n  +25500.00\n"));
        ViewPager pager = AppDriver.find(funds.getWindow().getDecorView(), ViewPager.class);
        // Page 1 holds only recharges and page 2 only withdrawals.
        AppDriver.showPage(pager, 1);
        String recharge = AppDriver.screen(funds);
        assertTrue(recharge, recharge.contains("  +25500.00\n") && !recharge.contains("500.00\n  提现申请"));
        AppDriver.showPage(pager, 2);
        assertTrue(AppDriver.screen(funds).contains("  提现冻结\n  -500.00\n"));
    }

    @Test
    public void investCountShowsWhatTheUserInvestedReceivedAndHasToCome() throws Exception {
        String screen = AppDriver.screen(open(R.id.touzitongjiLayout, "zhangsan"));
        // Total 20100.00 is the user's 20000.00 plus 100.00 from invited friends. Received 5270.00
        // is the 5000.00 invested plus 270.00 income, so nothing is left to come.
        assertTrue(screen, screen.contains("  总资产(元)：\n  20100.00\n  我的资产：\n  20000.00元\n  邀请好友资产：\n  100.00元\n"
                + "  投资总额(元)：\n  5000.00\n  已收总额(元)：\n  5270.00\n  已收本息：\n  5270.00元\n  已转让：\n  0.00元\n"
                + "  待收总额(元)：\n  0.00\n  待收本金：\n  0.00元\n  待收利息：\n  0.00元\n  数据更新时间：" + today("yyyy-MM-dd")));
    }

    @Test
    public void repaymentCalendarMarksTheDaysAndShowsAMonthAndADay() throws Exception {
        Activity repayments = open(R.id.repayment, "zhangsan");
        // The last month of the repayment plan is marked and the month after it is not.
        assertTrue(marked("2025-11-2") && marked("2026-4-2") && !marked("2026-5-2"));
        View calendar = AppDriver.find(repayments.getWindow().getDecorView(), cn.aigestudio.datepicker.views.DatePicker.class);
        Calendar shown = Calendar.getInstance();
        // Months are compared as year × 12 + month. Each tap at column 0, row 0 moves the picker
        // back one month, as the loop's counter assumes, until the first repayment month is shown.
        while (shown.get(Calendar.YEAR) * 12 + shown.get(Calendar.MONTH) > 2025 * 12 + Calendar.NOVEMBER) {
            tap(calendar, 0, 0);
            shown.add(Calendar.MONTH, -1);
        }
        AppDriver.waitForAnswers();
        // That month's due and received sums are both 45.00.
        assertTrue(AppDriver.screen(repayments).contains("  应收(元) \n  45.00\n  已收(元) \n  45.00\n"));
        shown.set(2025, Calendar.NOVEMBER, 1);
        // Finds the cell of the 2nd in a Sunday-first grid: DAY_OF_WEEK of the 1st minus SUNDAY,
        // plus one. Modulo and division by 7 wrap a Saturday start to the next row. For a Saturday
        // 1st, 7 − 1 + 1 = 7 gives column 0, row 3. Row 2 is the first date row.
        int cell = shown.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + 1;
        tap(calendar, cell % 7, 2 + cell / 7);
        AppDriver.waitForAnswers();
        String screen = AppDriver.screen(repayments);
        assertTrue(screen, screen.contains("  2025-11-2\n"));
        assertTrue(screen, screen.contains("  车贷宝202期\n  第1期（共6期）\n  本金:\n  0.00\n  利息:\n  45.00\n"));
    }

    private static void tap(View view, int col, int row) {
        // The view is split into 7 columns and 8 rows, and the tap lands at the centre of the
        // cell. For example, column 0, row 0 on a 700×800 view is (50, 50).
        float x = view.getWidth() * (col + 0.5f) / 7, y = view.getHeight() * (row + 0.5f) / 8;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time form a click. Idling the looper runs
        // whatever the click posts.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void entriesNeedALoginAndWithdrawingAsksForTheRealNameFirst() throws Exception {
        MainActivity main = myTab(null);
        // Drains any activity started on opening, so the check after the tap sees only what the
        // tap starts.
        shadowOf(main).getNextStartedActivity();
        AppDriver.click(main, R.id.touzitongjiLayout);
        assertTrue(AppDriver.screen(main).contains("请先登录后再进行此操作"));
        assertNull(shadowOf(main).getNextStartedActivity());

        // This user gets the first user's card, so the refusal can only come from the missing real
        // name.
        server.setUserField("lisi", "bank", server.userNamed("zhangsan").get("bank"));
        main = myTab("lisi");
        AppDriver.click(main, R.id.tixian);
        assertTrue(AppDriver.screen(main).contains("请先实名"));
        assertNull(shadowOf(main).getNextStartedActivity()); // not the withdrawal, though a card is bound
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming the tip starts the real-name screen with status 0.
        dialog.findViewById(R.id.tip_op).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RealNameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("real_status"));
    }
}
