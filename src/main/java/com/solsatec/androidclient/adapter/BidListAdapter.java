/*
 * Fills each bid-list row from a BidItem. Tag views (dealer, mortgage or pledge, interest or
 * directed, new or manual icon) are first hidden or reset, then shown only for matching string
 * codes, so a reused row never keeps the last item's tags. The rate, term and amount are set next.
 * The row then either counts down to the bid opening or shows a completion or progress ring chosen
 * by status. When a countdown ends, its listener swaps in the progress ring and broadcasts
 * "updateBid" 1.2 s later.
 */
package com.solsatec.androidclient.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseListAdapter;
import com.solsatec.androidclient.model.BidItem;
import com.solsatec.androidclient.util.Logger;
import com.solsatec.androidclient.util.Utils;
import com.solsatec.androidclient.view.CountdownView;
import com.solsatec.androidclient.view.DonutProgress;

public class BidListAdapter extends BaseListAdapter<BidItem> {

    public BidListAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The adapter is typed to BidItem, so getItem needs no cast here.
        BidItem item = getItem(position);

        if (convertView == null) {
            // A new view is inflated only when none is passed in. A reused view keeps every
            // visibility, text and listener from its last item, which is why each widget below is
            // set or hidden on every call.
            convertView = activity.getLayoutInflater().inflate(R.layout.item_of_bid_fragment, null);
        }


        TextView bidName = ViewHolderUtil.findCachedView(convertView, R.id.bid_name);
        TextView yearLv = ViewHolderUtil.findCachedView(convertView, R.id.year_lv);
        TextView lvAdd = ViewHolderUtil.findCachedView(convertView, R.id.lv_add);
        TextView investPeriod = ViewHolderUtil.findCachedView(convertView, R.id.invest_period);
        TextView investPeriodUnit = ViewHolderUtil.findCachedView(convertView, R.id.invest_period_unit);
        TextView investMoney = ViewHolderUtil.findCachedView(convertView, R.id.invest_money);
        DonutProgress completeView = ViewHolderUtil.findCachedView(convertView, R.id.complete_name);
        final DonutProgress investProgress = ViewHolderUtil.findCachedView(convertView, R.id.invest_progress);
        final View timeLayout = ViewHolderUtil.findCachedView(convertView, R.id.time_layout);
        CountdownView countdownView = ViewHolderUtil.findCachedView(convertView, R.id.time_update);
        TextView mortgageView = ViewHolderUtil.findCachedView(convertView, R.id.mortgage);
        TextView mortgage1View = ViewHolderUtil.findCachedView(convertView, R.id.mortgage1);
        TextView directionView = ViewHolderUtil.findCachedView(convertView, R.id.direction);
        ImageView autoManualView = ViewHolderUtil.findCachedView(convertView, R.id.auto_manual);
        ImageView vipManualView = ViewHolderUtil.findCachedView(convertView, R.id.vip_manual);
        String mortgage = item.getMortgage();

        //车商标签设置
        Logger.i("getIs_chesh", item.getIsDealer());
        // Only "1" shows the 车商 label; any other value hides it.
        if ("1"
                .equals(item.getIsDealer())) {
            mortgage1View.setVisibility(View.VISIBLE);
            mortgage1View.setTextColor(0xff0baffe);
            mortgage1View.setBackgroundResource(R.drawable.expressll_comorange_buld);
            mortgage1View.setText("车商");
        } else {
            mortgage1View.setVisibility(View.GONE);
        }
        //抵质押标签设置
        mortgageView.setVisibility(View.GONE);
        // A null or empty mortgage, or any code other than "0" or "1", leaves the tag hidden by
        // the line above.
        if (mortgage != null && !"".equals(mortgage)) {
            if ("0".equals(mortgage)) {
                mortgageView.setVisibility(View.VISIBLE);
                mortgageView.setTextColor(0xff0baffe);
                mortgageView.setBackgroundResource(R.drawable.expressll_comorange_buld);
                mortgageView.setText("抵押");

            } else if ("1".equals(mortgage)) {
                mortgageView.setVisibility(View.VISIBLE);
                mortgageView.setTextColor(0xffff6600);
                mortgageView.setBackgroundResource(R.drawable.expressll_comorange_red);
                mortgageView.setText("质押");
            }
        }
        //产品特点标签设置
        String isInterest = item.getIsInterest();
        String isDirection = item.getIsDirection();
        directionView.setVisibility(View.GONE);
        // Interest wins over directed: an item with both flags at "1" shows only 加息.
        if ("1".equals(isInterest)) {
            directionView.setVisibility(View.VISIBLE);
            directionView.setTextColor(0xfff73969);
            directionView.setBackgroundResource(R.drawable.expressll_comorange_redone);
            directionView.setText("加息");

        } else if ("1".equals(isDirection)) {
            directionView.setVisibility(View.VISIBLE);
            directionView.setTextColor(0xfff6be27);
            directionView.setBackgroundResource(R.drawable.expressll_comorange_orangred);
            directionView.setText("定向");
        }

        //首次投标，手动，自动投标的设置
        String isNew = item.getIsNew();
        String isManual = item.getIsManual();
        autoManualView.setVisibility(View.GONE);
        // New wins over manual: with both at "1" only the new icon shows; with neither, the icon
        // stays hidden.
        if ("1".equals(isNew)) {
            autoManualView.setVisibility(View.VISIBLE);
            autoManualView.setImageDrawable(activity.getResources().getDrawable(R.drawable.item_bid_new));
        } else if ("1".equals(isManual)) {
            autoManualView.setVisibility(View.VISIBLE);
            autoManualView.setImageDrawable(activity.getResources().getDrawable(R.drawable.item_bid_manual));
        }
        //产品名称设置
        Utils.setTrimmedText(item.getName(), bidName, 13);
        //设置基本数据
        String rate = item.getRate();
        String yearLvText = item.getYearLv();
        String lvAddUnit = item.getLvAddText();
        String isLvAdd = item.getIsLvAdd();
        Logger.d("addddTTT", rate + "   " + yearLvText + "   " + lvAddUnit + "   " + isLvAdd);
        yearLv.setText(yearLvText);
        // With both flags set, the extra rate is joined to the lvAddText suffix and the VIP icon
        // is shown. For example, rate "1" with suffix "%" gives "+1%".
        if ("1".equals(isInterest) && "1".equals(isLvAdd)) {
            yearLv.setText(yearLvText);
            lvAdd.setText("+" + rate + lvAddUnit);
            vipManualView.setVisibility(View.VISIBLE);

        } else if ("1".equals(isInterest)) {
            yearLv.setText(yearLvText);
            lvAdd.setText("+" + rate + "%");
            vipManualView.setVisibility(View.GONE);
            Utils.setMargins(bidName, 8, 0, 0, 0);

        } else if ("1".equals(isLvAdd)) {
            yearLv.setText(yearLvText);
            lvAdd.setText(lvAddUnit);
            vipManualView.setVisibility(View.VISIBLE);


        } else {
            // With neither flag, the suffix is a plain "%" after the yearly rate.
            yearLv.setText(yearLvText);
            lvAdd.setText("%");
            vipManualView.setVisibility(View.GONE);
            Utils.setMargins(bidName, 8, 0, 0, 0);
        }
        Logger.i("is_olduser_addinte", item.getIsOldUser());
        //设置期限
        if ("1".equals(
                item.getIsDayTerm())) {
            investPeriod.setText(item.getDayPeriod());
            investPeriodUnit.setText("天");
        } else {
            investPeriod.setText(item.getMonthPeriod());
            investPeriodUnit.setText("个月");
        }
        //设置投资金额
        String investMoneyText = item.getInvestMoney();
        // A null amount shows "0". An empty string is shown as it is.
        investMoney.setText(investMoneyText == null ? "0" : investMoneyText);
        //设置倒计时
        if ("1".equals(item.isCountdown())) {
            // Remaining time plus one second, in ms, less the time since the list was loaded. For
            // example, end − current = 1,799,000 gives 1,800,000 ms (30.0 minutes) right at load.
            long longtime = item.getEndTime() - item.getCurrentTime() + 1000
                    - (SystemClock.elapsedRealtime() - item.getLoadedAt());
            // For example, 1,800,000 ms / 60000 gives 30.0 minutes, which falls in the countdown
            // range below.
            double minutes = longtime / 60000.0;
            final boolean isUpdate;
            // The countdown runs only for 0 < minutes ≤ 60. A time already past (≤ 0) or more than
            // an hour away shows the static 开抢 ring instead. For example, 3,600,001 ms is about
            // 60.00002 minutes, so it is static.
            if (minutes > 0 && minutes <= 60) {
                isUpdate = true;
            } else {
                isUpdate = false;
            }
            Logger.d("LLLYYY", minutes + "" + isUpdate);

            // The completion ring is never used for countdown items, whichever branch follows.
            completeView.setVisibility(View.GONE);
            if (!isUpdate) {
                // The end listener is cleared, so a listener set for an earlier item on this
                // reused view does not act on this row.
                countdownView.setOnCountdownEndListener((CountdownView.CountdownEndListener) null);
                investProgress.setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.GONE);

                // Static state: zero progress, the item's status text, and 开抢 below it, all in
                // dark gray.
                investProgress.setTextColor(0xff333333);
                investProgress.setProgress(0);
                investProgress.setText(item.getStatusText());
                investProgress.setInnerBottomTextColor(0xff333333);
                investProgress.setInnerBottomText("开抢");

            } else {
                investProgress.setVisibility(View.GONE);
                timeLayout.setVisibility(View.VISIBLE);
                Logger.d("LLLHHH", longtime + "");
                // longtime is passed in milliseconds, the same unit used to compute it.
                countdownView.setCountdown(longtime);
                // The status text is read now into a final local for the listener, which may run
                // long after this bind.
                final String endText = item.getStatusText();
                // This replaces any listener left on the view. investProgress and timeLayout are
                // final so the anonymous class can reach them.
                countdownView.setOnCountdownEndListener(new CountdownView.CountdownEndListener() {
                    @Override
                    public void onCountdownEnd(CountdownView countdownView) {
                        // When the countdown ends, the row is switched to the same static state as
                        // the non-countdown branch. A null status text is shown as "".
                        investProgress.setVisibility(View.VISIBLE);
                        timeLayout.setVisibility(View.GONE);

                        investProgress.setTextColor(0xff333333);
                        investProgress.setProgress(0);
                        investProgress.setText(endText == null ? "" : endText);
                        investProgress.setInnerBottomTextColor(0xff333333);
                        investProgress.setInnerBottomText("开抢");

                        // Handler() binds to the looper of the thread running onCountdownEnd.
                        // After 1200 ms it broadcasts action "updateBid" with extra updateBidData
                        // = 16 through the activity.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                Intent intent = new Intent();
                                intent.setAction("updateBid");
                                intent.putExtra("updateBidData", 16);
                                activity.sendBroadcast(intent);
                            }
                        }, 1200);
                    }
                });
            }
            //倒计时设置结束

        } else {
            // Non-countdown rows hide the countdown and show either the completion ring or the
            // progress ring. The end listener is cleared, so a countdown left running changes nothing.
            countdownView.setOnCountdownEndListener((CountdownView.CountdownEndListener) null);
            timeLayout.setVisibility(View.GONE);
            investProgress.setVisibility(View.GONE);
            completeView.setVisibility(View.VISIBLE);
            //标的状态
            String status = item.getStatus();
            // Status "3" or "4" shows 已满标 in orange, and "5" shows 已还完 in gray. Any other status
            // falls through to the progress ring.
            if ("3".equals(status) || "4".equals(status)) {
                completeView.setTextColor(0xffff6600);
                completeView.setUnfinishedStrokeColor(0xffff6600);
                completeView.setText("已满标");
            } else if ("5".equals(status)) {
                completeView.setTextColor(0xffc2c4c6);
                completeView.setUnfinishedStrokeColor(0xffc2c4c6);
                completeView.setText("已还完");
            } else {
                // The progress ring replaces the completion ring for items still open.
                investProgress.setVisibility(View.VISIBLE);
                completeView.setVisibility(View.GONE);
                String progressText = item.getProgress();
                if (progressText != null && !"".equals(progressText)) {
                    // The int cast drops the fraction, so "87.6" gives 87. A non-numeric string
                    // throws NumberFormatException. A null or empty string skips this block, and
                    // the ring keeps its earlier values.
                    int scale = (int) Float.parseFloat(progressText);
                    Logger.d("scale", "" + scale);
                    investProgress.setProgress(scale);
                    investProgress.setTextColor(0xff0baffe);
                    // The texts the countdown state may have set are cleared, so only the progress
                    // arc carries meaning.
                    investProgress.setText(null);
                    investProgress.setInnerBottomText("");
                }
            }

        }
        return convertView;
    }
}
