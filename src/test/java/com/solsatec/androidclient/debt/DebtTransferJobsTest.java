package com.solsatec.androidclient.debt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.activity.BidDetailActivity;
import com.solsatec.androidclient.activity.DebtDetailActivity;
import com.solsatec.androidclient.activity.DebtTransferActivity;
import com.solsatec.androidclient.activity.MainActivity;
import com.solsatec.androidclient.activity.RechargeActivity;
import com.solsatec.androidclient.activity.TransferDetailsActivity;
import com.solsatec.androidclient.adapter.DebtListAdapter;
import com.solsatec.androidclient.adapter.DebtTransferAdapter;
import com.solsatec.androidclient.server.AppDriver;
import com.solsatec.androidclient.server.StandInServer;
import com.solsatec.androidclient.util.PrefsManager;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The debt-transfer jobs: the market, buying a debt and its tabs, my transfers, selling and cancelling. */
@RunWith(RobolectricTestRunner.class)
public class DebtTransferJobsTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
    }

    /** Logs in and keeps the balance as the "我的" tab stores it after loading the user. */
    private void logIn(String name) throws Exception {
        AppDriver.logIn(name, "abc123");
        // The balance is copied from the server's record, so the client's own balance check agrees
        // with the server; one test later lowers it to force the client-side refusal.
        PrefsManager.getInstance().putString("user_58_amount", server.userNamed(name).getString("use_money"));
    }

    /** Lets the input debounce run out, waits for the answer and the screen's 400 ms re-enable. */
    private static void settle() throws InterruptedException {
        // The 700 ms and 500 ms of looper time exceed the debounce and the 400 ms re-enable with a
        // margin; shortening either one can leave a step not yet run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        AppDriver.waitForAnswers();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Types into the fields of the dialog that shows (ids and texts in pairs) and taps its view with the id. */
    private static void inDialog(int tap, Object... fields) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // fields holds pairs of id and text, so its length must be even, or fields[i + 1] throws;
        // with no pairs only the tap happens, which is how tip dialogs are closed.
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) dialog.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        dialog.findViewById(tap).performClick();
        AppDriver.waitForAnswers();
    }

    /** The list in the view tree whose rows the adapter of the type makes. */
    private static ListView listOf(View root, Class<?> adapterType) {
        // A list with header or footer rows has a HeaderViewListAdapter, so the adapter it wraps
        // is compared instead; the walk is depth-first and returns the first match, or null if
        // none matches.
        if (root instanceof ListView) {
            Object adapter = ((ListView) root).getAdapter();
            if (adapterType.isInstance(adapter instanceof HeaderViewListAdapter
                    ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter)) {
                return (ListView) root;
            }
        }
        // The ViewGroup test sits in the loop condition, so a leaf view ends the loop at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ListView list = listOf(((ViewGroup) root).getChildAt(i), adapterType);
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** My transfers on the tab (0 可转让, 1 转让中, 2 已完成, 3 已承接): their list, after its answer. */
    private static ListView myTransfers(Activity transfers, int tab) throws InterruptedException {
        // The search runs only inside the shown page, so a list with the same adapter type on
        // another tab is not picked.
        View page = AppDriver.showPage((ViewPager) transfers.findViewById(R.id.pager), tab);
        AppDriver.waitForAnswers();
        return listOf(page, DebtTransferAdapter.class);
    }

    private DebtDetailActivity openDebt(String id) throws InterruptedException {
        return AppDriver.open(DebtDetailActivity.class, new Intent().putExtra("debt_id", id).putExtra("is_ch", ""));
    }

    /** Taps the debt's tab and returns the screen that it opens. */
    private static String tab(Activity debt, int id) throws Exception {
        // The tab is clicked directly, and followNext opens the screen that the tab started.
        debt.findViewById(id).performClick();
        return AppDriver.screen(AppDriver.followNext(debt));
    }

    @Test
    public void aDebtFromTheMarketIsBoughtAndTheSharesAndMoneyMove() throws Exception {
        logIn("zhangsan");
        MainActivity main = AppDriver.open(MainActivity.class, new Intent());
        // Page 1 of the main pager is the 投资 tab, and page 1 of its inner pager holds the market;
        // the list is then found anywhere in the window.
        View invest = AppDriver.showPage((ViewPager) main.findViewById(R.id.content_viewpager), 1);
        AppDriver.showPage(AppDriver.find(invest, ViewPager.class), 1);
        ListView market = listOf(main.getWindow().getDecorView(), DebtListAdapter.class);
        assertTrue(AppDriver.screen(main).contains("  车贷宝202期\n  10.8\n  %\n"));
        market.performItemClick(null, market.getCount() - 2, 0); // the footer row after the debts
        assertNull(shadowOf(main).getNextStartedActivity());
        // Position 1 opens the debt detail, while the footer row started nothing.
        market.performItemClick(null, 1, 0);
        Activity debt = AppDriver.followNext(main);
        assertTrue(AppDriver.screen(debt).contains("剩余份额：\n  2000.00\n"));

        AppDriver.type(debt, R.id.bid_cash, "500");
        settle();
        // 500 shares cost 490.00, and the discount is 500 − 490 = 10.00.
        assertTrue(AppDriver.screen(debt).contains("购买价格：\n  490.00\n  元\n  折让收益：\n  10.00\n  元\n"));
        AppDriver.click(debt, R.id.buy);
        inDialog(R.id.sure, R.id.pwd_trade, "pay123");
        assertTrue(AppDriver.screen(debt).contains("-- dialog\n  承接成功\n"));

        // Afterwards the seller's tender 302 holds 2500.00, a new tender 303 gives user 1001 the
        // 500.00 on borrow 202, and the debt shows 500.00 taken up.
        assertEquals("19510.00", server.userNamed("zhangsan").getString("use_money"));
        assertEquals("587.55", server.userNamed("lisi").getString("use_money"));
        assertEquals("2500.00", server.record("tenders", "302").getString("account"));
        JSONObject bought = server.record("tenders", "303");
        assertEquals("1001 202 500.00", bought.getString("user_id") + " " + bought.getString("borrow_id") + " "
                + bought.getString("account"));
        assertEquals("500.00", server.record("debts", "1").getString("capital_yes"));

        assertTrue(tab(debt, R.id.record_tab).contains("购买记录\n  zhangsan\n  500.00元\n"));
    }

    @Test
    public void theDebtsDescriptionAndPicturesTabsShowItsPledge() throws Exception {
        logIn("zhangsan");
        DebtDetailActivity debt = openDebt("1");
        assertTrue(tab(debt, R.id.descripe_tab).contains("抵押物\n  大众帕萨特2.0T\n  类型：\n  轿车\n"));
        assertTrue(tab(debt, R.id.img_tab).contains("相关图片\n  1/1\n"));
    }

    @Test
    public void buyingChecksTheSharesTheTradePasswordAndTheBalance() throws Exception {
        logIn("zhangsan");
        DebtDetailActivity debt = openDebt("1");
        AppDriver.type(debt, R.id.bid_cash, "2500");
        settle();
        // 2500 exceeds the 2000 shares left, so only a toast shows and nothing is bought.
        assertEquals("输入份额大于剩余份额2000.0份", ShadowToast.getTextOfLatestToast());

        AppDriver.type(debt, R.id.bid_cash, "500");
        settle();
        AppDriver.click(debt, R.id.buy);
        inDialog(R.id.sure, R.id.pwd_trade, "pay124");
        assertTrue(AppDriver.screen(debt).contains("-- dialog\n  交易密码错误\n"));
        // A wrong trade password leaves the debt untouched on the server; inDialog with no fields
        // then only closes the tip.
        assertEquals("0.00", server.record("debts", "1").getString("capital_yes"));
        inDialog(R.id.tip_op);

        // The balance that the "我的" tab kept is below the price: refused (18), the recharge is offered.
        PrefsManager.getInstance().putString("user_58_amount", "100.00");
        // The debt screen is opened again after the stored balance was lowered.
        debt = openDebt("1");
        AppDriver.type(debt, R.id.bid_cash, "500");
        settle();
        AppDriver.click(debt, R.id.buy);
        assertTrue(AppDriver.screen(debt).contains("-- dialog\n  账户余额不足购买,请充值！\n"));
        inDialog(R.id.tip_op);
        assertEquals(RechargeActivity.class.getName(),
                shadowOf(debt).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aHoldingIsPutUpForTransferAndABuyerNeedsItsBuyPassword() throws Exception {
        logIn("zhangsan");
        Activity transfers = AppDriver.open(DebtTransferActivity.class, new Intent());
        ListView holdings = myTransfers(transfers, 0);
        assertTrue(AppDriver.screen(transfers).contains("车贷宝202期\n  5000.00元\n  2025-10-02\n"));
        holdings.getChildAt(1).findViewById(R.id.state_layout).performClick();
        Intent sell = shadowOf(transfers).getNextStartedActivity();
        // The sell intent carries the holding's tender id, is_pwd "1" and its full 5000.00
        // capital; the test uses it to open the details screen.
        assertEquals("301 1 5000.00", sell.getStringExtra("t_bidId") + " " + sell.getStringExtra("is_pwd") + " "
                + sell.getStringExtra("t_capital"));

        Activity details = AppDriver.open(TransferDetailsActivity.class, sell);
        AppDriver.type(details, R.id.transfer_cash, "1000");
        AppDriver.type(details, R.id.t_discount, "99");
        settle();
        // 1000 at 99 gives a price of 990.00 and a loss of 10.00; the expected fee of 4.95 is 0.5
        // % of 990.
        assertTrue(AppDriver.screen(details).contains("转让价格：\n  990.00\n  折让损失：\n  10.00\n  手续费：\n  4.95\n"));
        // The switch turns on a buy password, so the confirm dialog takes the trade password plus
        // the buy password twice.
        details.findViewById(R.id.debt_switch).performClick();
        AppDriver.click(details, R.id.invest_yes);
        inDialog(R.id.sure, R.id.pwd_trade, "pay123", R.id.date_pwd, "buy1", R.id.date_again, "buy1");
        assertTrue(AppDriver.screen(details).contains("-- dialog\n  转让申请成功\n"));
        myTransfers(transfers, 1);
        // The new transfer appears under 转让中 with 1000.00 offered and 0.00 sold.
        assertTrue(AppDriver.screen(transfers).contains("车贷宝202期\n  1000.00元\n  0.00元\n"));

        logIn("lisi");
        DebtDetailActivity debt = openDebt("2");
        AppDriver.type(debt, R.id.bid_cash, "50");
        settle();
        AppDriver.click(debt, R.id.buy);
        inDialog(R.id.sure, R.id.pwd_trade, "pay123");
        // Without a buy password the client stops with a toast; a wrong one is sent and refused by
        // the server; the right one completes the purchase.
        assertEquals("请输入承接密码", ShadowToast.getTextOfLatestToast());
        inDialog(R.id.sure, R.id.date_pwd, "buy2");
        assertTrue(AppDriver.screen(debt).contains("-- dialog\n  承接密码错误\n"));
        inDialog(R.id.tip_op);
        AppDriver.click(debt, R.id.buy);
        inDialog(R.id.sure, R.id.pwd_trade, "pay123", R.id.date_pwd, "buy1");
        assertTrue(AppDriver.screen(debt).contains("-- dialog\n  承接成功\n"));
        // The seller's tender 301 keeps 5000 − 50 = 4950.00.
        assertEquals("4950.00", server.record("tenders", "301").getString("account"));
    }

    @Test
    public void sellingChecksTheTermsAndThePasswords() throws Exception {
        logIn("zhangsan");
        Activity details = AppDriver.open(TransferDetailsActivity.class, new Intent().putExtra("t_bidId", "301")
                .putExtra("is_pwd", "1").putExtra("t_capital", "5000.00").putExtra("t_borrow_name", "车贷宝202期"));
        AppDriver.type(details, R.id.transfer_cash, "6000");
        AppDriver.type(details, R.id.t_discount, "90");
        settle();
        // The fields are corrected in place, and the second settle lets the corrected text run
        // through its own debounce.
        settle();
        // The typed discount 90 becomes 97, and the amount 6000 is cut to the 5000.00 capital.
        assertEquals("97", ((EditText) details.findViewById(R.id.t_discount)).getText().toString());
        assertEquals("5000.00", ((EditText) details.findViewById(R.id.transfer_cash)).getText().toString());
        AppDriver.type(details, R.id.transfer_cash, ".");
        settle();
        // An amount of only "." is refused with a dialog, not with a correction.
        assertTrue(AppDriver.screen(details).contains("-- dialog\n  请输入转让金额!\n"));
        inDialog(R.id.tip_op);
        AppDriver.type(details, R.id.transfer_cash, "30");
        settle();
        // An amount of 30 is raised to 50.
        assertEquals("50", ((EditText) details.findViewById(R.id.transfer_cash)).getText().toString());

        AppDriver.click(details, R.id.invest_yes);
        inDialog(R.id.sure, R.id.pwd_trade, "pay124");
        assertTrue(AppDriver.screen(details).contains("-- dialog\n  交易密码错误\n"));
        inDialog(R.id.tip_op);
        details.findViewById(R.id.debt_switch).performClick();
        AppDriver.click(details, R.id.invest_yes);
        inDialog(R.id.sure, R.id.pwd_trade, "pay123", R.id.date_pwd, "buy1", R.id.date_again, "buy2");
        assertTrue(AppDriver.screen(details).contains("设置承接密码不一致"));
        // After the refusals, no debt 2 exists on the server.
        assertNull(server.record("debts", "2"));
    }

    @Test
    public void aTransferIsCancelledAndItsRowOpensItsBid() throws Exception {
        logIn("lisi");
        Activity transfers = AppDriver.open(DebtTransferActivity.class, new Intent());
        ListView selling = myTransfers(transfers, 1);
        selling.getChildAt(1).findViewById(R.id.state_layout).performClick();
        // The confirm shows how much has already sold, here 0.00, before the rest is cancelled.
        assertTrue(AppDriver.screen(transfers).contains("您的债权已转让0.00元，确定撤销您的剩余债转？"));
        inDialog(R.id.comfirm);
        assertTrue(AppDriver.screen(transfers).contains("-- dialog\n  撤销成功\n"));
        // After the cancel the debt's status is "2", and the row moves to the 已完成 tab marked 已撤销.
        assertEquals("2", server.record("debts", "1").getString("status"));
        inDialog(R.id.tip_op);
        ListView done = myTransfers(transfers, 2);
        assertTrue(AppDriver.screen(transfers).contains("车贷宝202期\n  2000.00元\n  0.00元\n"));
        assertTrue(AppDriver.screen(transfers).contains("已撤销"));

        done.performItemClick(null, 1, 0);
        Intent bid = shadowOf(transfers).getNextStartedActivity();
        // A finished row opens the bid detail of its borrow, id 202.
        assertEquals(BidDetailActivity.class.getName() + " 202", bid.getComponent().getClassName() + " "
                + bid.getStringExtra("bid_id"));
    }
}
