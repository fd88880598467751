/*
 * Drives the money screens under Robolectric against a StandInServer started before each test:
 * withdrawing from the account tab and the records it leaves, the withdrawal form's refusals, a
 * recharge that comes back unpaid, and binding a bank card from the settings. Helpers fill the
 * withdrawal form, confirm tip dialogs and pick a row from a list screen. Each test opens an
 * activity with AppDriver and follows the activity it starts. It then reads the server's user
 * record to check the balance or the card. Steps wait for server answers before asserting, since
 * the screens change only once those answers arrive.
 */
package com.solsatec.androidclient.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.activity.CardBindedActivity;
import com.solsatec.androidclient.activity.CardUnbindedActivity;
import com.solsatec.androidclient.activity.CashApplyActivity;
import com.solsatec.androidclient.activity.CashApplySucActivity;
import com.solsatec.androidclient.activity.MainActivity;
import com.solsatec.androidclient.activity.RealNameActivity;
import com.solsatec.androidclient.activity.RechargeActivity;
import com.solsatec.androidclient.activity.SettingAppActivity;
import com.solsatec.androidclient.activity.WithDrawMoneyActivity;
import com.solsatec.androidclient.server.AppDriver;
import com.solsatec.androidclient.server.StandInServer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The money jobs: withdraw and its records, recharge and its records, bind a bank card and view it. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {
    /**
     * Set before each test and read afterwards to check the balance and the card as the server
     * holds them.
     */
    private StandInServer server;

    @Before
    public void logIn() throws Exception {
        server = AppDriver.startServer();
        AppDriver.logIn("zhangsan", "abc123");
    }

    /** The text of the tip dialog that shows, after tapping it away. */
    private static String confirm() throws InterruptedException {
        // Only the most recent dialog is read, so callers confirm each tip in the order it
        // appears. The wait after the tap lets any request the tap starts be answered first.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.tip_msg)).getText().toString();
        dialog.findViewById(R.id.tip_op).performClick();
        AppDriver.waitForAnswers();
        return text;
    }

    /** Types the amount, leaves the field (which asks the fee) and types the trade password. */
    private static void fill(Activity cash, String amount, String password) throws InterruptedException {
        // Advances the main looper by 200 ms, so anything the form posted with a delay has run
        // before typing starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The amount field is focused and then the password field. Moving focus away from the
        // amount is what asks the fee, hence the wait after the second focus change.
        cash.findViewById(R.id.cash_apply).requestFocus();
        AppDriver.type(cash, R.id.cash_apply, amount);
        cash.findViewById(R.id.paypwd).requestFocus();
        AppDriver.waitForAnswers();
        AppDriver.type(cash, R.id.paypwd, password);
    }

    @Test
    public void withdrawFromTheAccountTabTakesAmountAndFeeAndIsListedInTheRecords() throws Exception {
        MainActivity main = AppDriver.open(MainActivity.class, new Intent());
        ViewPager pager = AppDriver.find(main.getWindow().getDecorView(), ViewPager.class);
        // Page 3 of the main pager is the account tab. The withdraw button's request is answered
        // before the started activity is followed.
        AppDriver.showPage(pager, 3).findViewById(R.id.tixian).performClick();
        AppDriver.waitForAnswers();
        Activity cash = AppDriver.followNext(main);
        // The full screen text is the failure message, so a mismatch shows what was rendered.
        assertTrue(AppDriver.screen(cash), AppDriver.screen(cash).contains(
                "张三\n  开户银行：\n  工商银行\n  银行卡号：\n  6222***********0123\n  免费提现额度：\n  ¥ 1000.00"));

        // 3000 is withdrawn with a free allowance of 1000. The fee shown is 10.00, and the balance
        // falls from 20000.00 to 20000 − 3000 − 10 = 16990.00.
        fill(cash, "3000", "pay123");
        assertTrue(AppDriver.screen(cash).contains("手续费：\n  10.00元"));
        AppDriver.click(cash, R.id.apply);
        Activity done = AppDriver.followNext(cash);
        assertEquals(CashApplySucActivity.class, done.getClass());
        assertTrue(AppDriver.screen(done).contains("6222***********0123\n  提现金额：\n  ¥3000"));
        assertEquals("16990.00", server.userNamed("zhangsan").getString("use_money"));
        AppDriver.click(done, R.id.ok);
        assertTrue(done.isFinishing());

        // Reopened directly, the form shows the free allowance used up at 0.00.
        Activity again = AppDriver.open(CashApplyActivity.class, new Intent());
        assertTrue(AppDriver.screen(again).contains("免费提现额度：\n  ¥ 0.00"));
        AppDriver.click(again, R.id.withdraw);
        assertTrue(AppDriver.screen(AppDriver.followNext(again)).contains("提现记录\n  ¥ 3000.00"));
    }

    @Test
    public void aReusedWithdrawalRecordRowShowsItsOwnStatus() throws Exception {
        // With type_record set to apply, the list holds the withdrawal records.
        Activity records = AppDriver.open(WithDrawMoneyActivity.class, new Intent().putExtra("type_record", "apply"));
        ListView list = AppDriver.find(records.getWindow().getDecorView(), ListView.class);
        // The ListView wraps its adapter for header or footer rows, so the inner adapter is
        // unwrapped to call getView on it directly.
        Adapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Newest first: status 4 (unknown), 3 (cancelled), 1 (paid out).
        View row = adapter.getView(2, null, list);
        // Passing the row back as convertView makes the adapter reuse it, as a scrolling list
        // would. Each call must reset the status text and the images view for its own record, or
        // values from the previous record would remain.
        adapter.getView(1, row, list);
        assertEquals("用户取消", ((TextView) row.findViewById(R.id.status_name)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.images).getVisibility());
        adapter.getView(0, row, list);
        // Coming back to the paid-out record after the others checks that its status view is made
        // visible again on a reused row.
        adapter.getView(2, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.status_name).getVisibility());
    }

    @Test
    public void aWithdrawalIsRefusedWithoutAmountWithTheWrongTradePasswordAndBeyondTheBalance() throws Exception {
        Activity cash = AppDriver.open(CashApplyActivity.class, new Intent());
        // Each refusal is confirmed before the form is refilled. The balance is then checked to be
        // unchanged at 20000.00.
        fill(cash, "", "pay123");
        AppDriver.click(cash, R.id.apply);
        assertTrue(confirm().contains("请输入您的提现金额"));
        fill(cash, "100", "pay124");
        AppDriver.click(cash, R.id.apply);
        assertTrue(confirm().contains("交易密码错误"));
        fill(cash, "19950", "pay123");
        AppDriver.click(cash, R.id.apply);
        assertTrue(confirm().contains("可用余额不足"));
        assertEquals("20000.00", server.userNamed("zhangsan").getString("use_money"));
    }

    @Test
    public void aRechargeThroughTheBaofooStandInStaysUnpaidAndTheRecordsOpenFromTheRechargeScreen() throws Exception {
        RechargeActivity recharge = AppDriver.open(RechargeActivity.class, new Intent());
        // Tapping the bank row opens a bank list. Row 5 is clicked, and returnResult hands the
        // choice back to the recharge screen.
        AppDriver.click(recharge, R.id.bank_name_layout);
        Activity banks = AppDriver.followNext(recharge);
        ListView list = AppDriver.find(banks.getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getChildAt(5), 5, 5);
        AppDriver.returnResult(recharge, banks);
        assertTrue(AppDriver.screen(recharge).contains("选择银行：\n  招商银行"));

        // The next activity starts only after the server answers. The loop polls up to 100 times
        // at 50 ms, about five seconds, idling the main looper each time so the answer can be
        // delivered.
        AppDriver.click(recharge, R.id.btn_submit_test);
        for (int i = 0; i < 100 && shadowOf(recharge).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The payment screen is returned without paying, so the recharge shows unpaid and the
        // balance stays at 20000.00.
        AppDriver.returnResult(recharge, AppDriver.followNext(recharge));
        assertTrue(AppDriver.screen(recharge).contains("-- dialog\n  支付未完成"));
        assertEquals("20000.00", server.userNamed("zhangsan").getString("use_money"));

        AppDriver.click(recharge, R.id.charge_record);
        // Records are listed newest first: a failed 2000.00 recharge above a succeeded 5000.00.
        assertTrue(AppDriver.screen(AppDriver.followNext(recharge)).contains(
                "充值记录\n  ¥ 2000.00\n  2025-11-01 00:00:00\n  充值失败\n  ¥ 5000.00\n  2025-10-01 00:00:00\n  充值成功"));
    }

    /** The settings screen as the account tab opens it for a user with that real-name status. */
    private static SettingAppActivity settings(String realName, String realStatus) throws Exception {
        // The name and status travel as the intent extras the account tab would put. An empty name
        // with status 0 is an unverified user.
        return AppDriver.open(SettingAppActivity.class,
                new Intent().putExtra("real_name", realName).putExtra("real_status", realStatus));
    }

    /** Fills the bind form with the id card number and phone and taps bind; the dialog's text. */
    private static String bind(Activity form, String idCard, String phone) throws Exception {
        // The branch and card number are fixed, and only the id card and phone vary. The card
        // number ending 5678 later shows masked as 6225********5678.
        AppDriver.type(form, R.id.sfz, idCard);
        AppDriver.type(form, R.id.branch_bank, "上海浦东支行");
        AppDriver.type(form, R.id.card_no, "6225880212345678");
        AppDriver.type(form, R.id.phone_no, phone);
        AppDriver.click(form, R.id.bind);
        return confirm();
    }

    /** Picks the bank on the row of the card type list that the form opens. */
    private static void pickBank(Activity form, int row) throws Exception {
        AppDriver.click(form, R.id.card_type);
        Activity types = AppDriver.followNext(form);
        ListView list = AppDriver.find(types.getWindow().getDecorView(), ListView.class);
        // Header rows count as ListView positions, so the header count is added to reach the data
        // row. getChildAt assumes that row is already laid out.
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(position), position, position);
        AppDriver.returnResult(form, types);
    }

    @Test
    public void aVerifiedUserWithoutCardBindsOneFromTheSettingsAndThenSeesIt() throws Exception {
        // Clearing the bank field leaves the user without a card, so the card entry first shows a
        // not-bound tip and then opens the bind form.
        server.setUserField("zhangsan", "bank", null);
        SettingAppActivity settings = settings("张三", "1");
        AppDriver.click(settings, R.id.my_bank_card);
        assertTrue(confirm().contains("未绑定银行卡"));
        Activity form = AppDriver.followNext(settings);
        assertEquals(CardUnbindedActivity.class, form.getClass());
        // Row 6 of the card types is the bank the server stores with id 466.
        pickBank(form, 6);
        assertTrue(AppDriver.screen(form).contains("开户银行：\n  招商银行"));
        assertTrue(bind(form, "110101199001011237", "13800138000").contains("绑定成功"));
        assertTrue(form.isFinishing());
        JSONObject bank = server.userNamed("zhangsan").getJSONObject("bank");
        assertEquals("466", bank.getString("bankid"));

        AppDriver.click(settings, R.id.my_bank_card);
        Activity card = AppDriver.followNext(settings);
        assertEquals(CardBindedActivity.class, card.getClass());
        // The card number shows only its first four and last four digits.
        assertTrue(AppDriver.screen(card), AppDriver.screen(card).contains(
                "招商银行\n  银行卡号：\n  6225********5678\n  持卡人：\n  --\n  开户地址：\n  --\n  开户支行：\n  上海浦东支行"));
    }

    @Test
    public void theBindFormRefusesBadInputAnotherIdCardAndASecondCard() throws Exception {
        Intent intent = new Intent().putExtra("real_name", "张三");
        Activity form = AppDriver.open(CardUnbindedActivity.class, intent);
        pickBank(form, 0);
        // A 14-digit id number and a 7-digit phone are refused. Valid input is then refused
        // because the user already has a card, and the form closes.
        assertTrue(bind(form, "11010119900101", "13800138000").contains("请输入正确的身份证号码"));
        assertTrue(bind(form, "110101199001011237", "1380013").contains("请输入正确的手机号"));
        assertTrue(bind(form, "110101199001011237", "13800138000").contains("已绑定银行卡"));
        assertTrue(form.isFinishing());

        // With the card cleared, an id number that differs from the one on file is refused. The
        // form stays open and no card is stored.
        server.setUserField("zhangsan", "bank", null);
        form = AppDriver.open(CardUnbindedActivity.class, intent);
        pickBank(form, 0);
        assertTrue(bind(form, "110101198502021234", "13800138000").contains("身份证号码与实名信息不符"));
        assertFalse(form.isFinishing());
        assertFalse(server.userNamed("zhangsan").has("bank"));
    }

    @Test
    public void aUserWithoutRealNameIsSentToVerifyFirst() throws Exception {
        // Logging in another user replaces the session from logIn. This user has no real name,
        // matching the empty name and status 0 passed to settings.
        AppDriver.logIn("lisi", "abc123");
        SettingAppActivity settings = settings("", "0");
        AppDriver.click(settings, R.id.my_bank_card);
        // Two tips come in turn, not bound and then verify first. Confirming the second starts the
        // real-name screen.
        assertTrue(confirm().contains("未绑定银行卡"));
        assertTrue(confirm().contains("请先实名认证"));
        assertEquals(RealNameActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
