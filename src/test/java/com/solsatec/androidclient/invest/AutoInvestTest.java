/*
 * Checks the auto-invest settings screen against the server: its default range and queue figures,
 * turning the feature on and off, the rank history, and the order in which a bad setting is
 * refused. Saving shows a tip and finishes the screen after a short delay. Reopening the screen
 * then reads the user's new place in the queue from the server.
 */
package com.solsatec.androidclient.invest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.activity.AutoInvestActivity;
import com.solsatec.androidclient.server.AppDriver;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AutoInvestTest extends LoggedIn {
    @Test
    public void savingTheSettingSwitchesAutoBidOnAndPutsTheUserInTheQueue() throws Exception {
        AutoInvestActivity auto = AppDriver.open(AutoInvestActivity.class, new Intent());
        assertEquals("100", text(auto, R.id.minjine));
        assertEquals("5000", text(auto, R.id.maxjine));
        // Before joining, the rank reads "--" and one user is queued.
        assertEquals("--", text(auto, R.id.paiming));
        assertEquals("1", text(auto, R.id.paiduirenshu));
        // The settings stay hidden until the switch is turned on.
        assertEquals(View.GONE, auto.findViewById(R.id.settinglayout).getVisibility());
        AppDriver.click(auto, R.id.auto_switch);
        assertEquals(View.VISIBLE, auto.findViewById(R.id.settinglayout).getVisibility());
        AppDriver.click(auto, R.id.save);
        assertEquals("自动投标已开启", tip());
        // The screen finishes on a delay, and 200 ms of looper time is enough for it here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(auto.isFinishing());

        auto = AppDriver.open(AutoInvestActivity.class, new Intent());
        // The user now ranks 2 in a queue of 2, behind the one user queued before.
        assertEquals("2", text(auto, R.id.paiming));
        assertEquals("2", text(auto, R.id.paiduirenshu));
        assertEquals(View.VISIBLE, auto.findViewById(R.id.settinglayout).getVisibility());
    }

    @Test
    public void theRankHistoryListsTheRankOfEachMonth() throws Exception {
        AutoInvestActivity auto = AppDriver.open(AutoInvestActivity.class, new Intent());
        // Tapped while the feature is off, it shows a toast saying auto bidding must be on, yet
        // the history screen still opens.
        AppDriver.click(auto, R.id.look_rank);
        assertEquals("请点击保存设置,开启自动投标后\n才可查看当前自动排名", ShadowToast.getTextOfLatestToast());
        String ranks = AppDriver.screen(AppDriver.followNext(auto));
        // Each month shows its name, an approximate amount and a rank, one per line.
        assertTrue(ranks, ranks.contains("  10月\n  约356000.00\n  12\n  11月\n  约298000.00\n  8\n"));
    }

    @Test
    public void aSettingWithoutRangeTermOrRepaymentIsRefusedAndSwitchingOffIsConfirmed() throws Exception {
        AutoInvestActivity auto = AppDriver.open(AutoInvestActivity.class, new Intent());
        AppDriver.click(auto, R.id.auto_switch);
        // An empty minimum is refused first.
        AppDriver.type(auto, R.id.minjine, "");
        AppDriver.click(auto, R.id.save);
        assertEquals("请输入最小的投资范围", tip());
        // 6000 is above the 5000 maximum, so the range check refuses it.
        AppDriver.type(auto, R.id.minjine, "6000");
        AppDriver.click(auto, R.id.save);
        assertEquals("投资范围有误：最小值须大于0且不大于最大值", tip());
        AppDriver.type(auto, R.id.minjine, "100");
        // Both terms start selected, and tapping them toggles them off, leaving no term.
        AppDriver.click(auto, R.id.one_month);
        AppDriver.click(auto, R.id.san_month);
        AppDriver.click(auto, R.id.save);
        assertEquals("未选择期限,请选择期限后再保存设置", ShadowToast.getTextOfLatestToast());
        // Reselecting one term passes that check, and tapping the selected repayment option clears
        // it, so the next refusal concerns repayment.
        AppDriver.click(auto, R.id.san_month);
        AppDriver.click(auto, R.id.user_hb_first1);
        AppDriver.click(auto, R.id.save);
        assertEquals("请选择还款方式", ShadowToast.getTextOfLatestToast());

        // Turning the switch off asks for confirmation; comfirm sends the change and hides the
        // settings.
        AppDriver.click(auto, R.id.auto_switch);
        ShadowDialog.getLatestDialog().findViewById(R.id.comfirm).performClick();
        AppDriver.waitForAnswers();
        assertEquals("自动投标已关闭", tip());
        assertEquals(View.GONE, auto.findViewById(R.id.settinglayout).getVisibility());
    }
}
