/*
 * Fills debt-transfer rows using the bid list's item_of_bid_fragment layout. It renames that
 * layout's captions to remaining days and transfer principal. The tag logic follows the bid list,
 * except that directed wins over interest. There is no countdown: status "1" shows a progress
 * ring, "2" shows 已转让, and anything else shows 未确定.
 */
package com.solsatec.androidclient.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseListAdapter;
import com.solsatec.androidclient.model.DebtItem;
import com.solsatec.androidclient.util.Logger;
import com.solsatec.androidclient.util.Utils;
import com.solsatec.androidclient.view.DonutProgress;

public class DebtListAdapter extends BaseListAdapter<DebtItem> {

    public DebtListAdapter(Activity activity) {
        super(activity);
    }

    /**
     * 债权界面List适配器
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The adapter is typed to DebtItem, so no cast is needed.
        DebtItem item = getItem(position);

        if (convertView == null) {
            // This layout is shared with the bid list, so the captions set below are rewritten on
            // every bind rather than taken from the layout.
            convertView = activity.getLayoutInflater().inflate(R.layout.item_of_bid_fragment, null);
        }


        TextView bidName = ViewHolderUtil.findCachedView(convertView, R.id.bid_name);
        TextView yearLv = ViewHolderUtil.findCachedView(convertView, R.id.year_lv);
        TextView lvAdd = ViewHolderUtil.findCachedView(convertView, R.id.lv_add);
        TextView investMoney = ViewHolderUtil.findCachedView(convertView, R.id.invest_money);
        DonutProgress completeView = ViewHolderUtil.findCachedView(convertView, R.id.complete_name);
        TextView mortgage1View = ViewHolderUtil.findCachedView(convertView, R.id.mortgage1);
        DonutProgress investProgress = ViewHolderUtil.findCachedView(convertView, R.id.invest_progress);
        TextView investPeriod = ViewHolderUtil.findCachedView(convertView, R.id.invest_period);
        TextView periodUnit = ViewHolderUtil.findCachedView(convertView, R.id.invest_period_unit);
        TextView investName = ViewHolderUtil.findCachedView(convertView, R.id.invest_name);
        TextView moneyName = ViewHolderUtil.findCachedView(convertView, R.id.money_name);
        TextView cashTransfer = ViewHolderUtil.findCachedView(convertView, R.id.cash_transfer);

        TextView mortgageView = ViewHolderUtil.findCachedView(convertView, R.id.mortgage);
        TextView directionView = ViewHolderUtil.findCachedView(convertView, R.id.direction);
        ImageView autoManualView = ViewHolderUtil.findCachedView(convertView, R.id.auto_manual);
        //设置债权类型
        periodUnit.setText("天");
        investName.setText("剩余天数");
        moneyName.setText("元");
        cashTransfer.setText("转让本金");
        //设置车商类型
        String mortgage = item.getMortgage();
        // As in the bid list, only "1" shows 车商; any other value hides it.
        if ("1".equals(item.getIsDealer())) {
            mortgage1View.setVisibility(View.VISIBLE);
            mortgage1View.setTextColor(0xff0baffe);
            mortgage1View.setBackgroundResource(R.drawable.expressll_comorange_buld);
            mortgage1View.setText("车商");
        } else {
            mortgage1View.setVisibility(View.GONE);
        }
        //设置抵质押类型
        mortgageView.setVisibility(View.GONE);
        // Here "0" is shown as 抵押 and "1" as 质押. A null or any other code leaves the tag hidden.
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

        //产品特点标签设置
        String isDirection = item.getIsDirection();
        String isInterest = item.getIsInterest();
        directionView.setVisibility(View.GONE);
        // Directed wins over interest, the reverse of BidListAdapter: with both flags at "1" only
        // 定向 shows.
        if ("1".equals(isDirection)) {
            directionView.setVisibility(View.VISIBLE);
            directionView.setTextColor(0xfff6be27);
            directionView.setBackgroundResource(R.drawable.expressll_comorange_orangred);
            directionView.setText("定向");
        } else if ("1".equals(isInterest)) {
            directionView.setVisibility(View.VISIBLE);
            directionView.setTextColor(0xfff73969);
            directionView.setBackgroundResource(R.drawable.expressll_comorange_redone);
            directionView.setText("加息");
        }
        //首次投标、手动、自动的设置
        String isNew = item.getIsNew();
        String isManual = item.getIsManual();
        autoManualView.setVisibility(View.GONE);
        // New wins over manual. With neither flag set, the icon stays hidden.
        if ("1".equals(isNew)) {
            autoManualView.setVisibility(View.VISIBLE);
            autoManualView.setImageDrawable(activity.getResources().getDrawable(R.drawable.item_bid_new));
        } else if ("1".equals(isManual)) {
            autoManualView.setVisibility(View.VISIBLE);
            autoManualView.setImageDrawable(activity.getResources().getDrawable(R.drawable.item_bid_manual));
        }
        //设置产品名称
        Utils.setTrimmedText(item.getName(), bidName, 13);
        // The name always gets a left margin of 8 here, since no VIP icon is shown in debt rows.
        Utils.setMargins(bidName,8,0,0,0);

        //设置产品数据
        String rate = item.getRate().trim();
        String yearLvText = item.getYearLv().trim();
        // With the interest flag, a rate of " 2 " is trimmed and shown as "+2%". Otherwise the
        // suffix is a plain "%".
        if ("1".equals(isInterest)) {
            yearLv.setText(yearLvText);
            lvAdd.setText("+" + rate + "%");
        } else {
            yearLv.setText(yearLvText);
            lvAdd.setText("%");
        }
        Logger.d("DebtListOOO", yearLv.getText().toString() + lvAdd.getText().toString());
        //设置期限
        String remainDays = item.getRemainDays();
        // A null or empty remainDays shows "-".
        if (remainDays != null && !remainDays.equals("")) {
            investPeriod.setText(remainDays);
        } else {
            investPeriod.setText("-");
        }
        //设置转让状态
        if ("1".equals(item.getStatusCode())) {
            investProgress.setVisibility(View.VISIBLE);
            completeView.setVisibility(View.GONE);
            String progressText = item.getProgressNum();
            if (progressText != null && !"".equals(progressText)) {
                // The cast drops the fraction, so "45.9" gives 45. A null or empty value skips
                // this block, and the ring keeps its earlier values.
                int scale = (int) Float.parseFloat(progressText);
                investProgress.setProgress(scale);
                investProgress.setTextColor(0xff0baffe);
                investProgress.setText(null);
                investProgress.setInnerBottomText("");
            }


        } else if ("2".equals(item.getStatusCode())) {
            // Status "2" shows 已转让 in gray on the completion ring.
            investProgress.setVisibility(View.GONE);
            completeView.setVisibility(View.VISIBLE);
            completeView.setTextColor(0xff939393);
            completeView.setUnfinishedStrokeColor(0xffc2c4c6);
            completeView.setText("已转让");
        } else {
            // Any other status, including null, shows 未确定 in light gray.
            investProgress.setVisibility(View.GONE);
            completeView.setVisibility(View.VISIBLE);
            completeView.setTextColor(0xffd3d3d3);
            completeView.setUnfinishedStrokeColor(0xfff2f2f2);
            completeView.setText("未确定");
        }
        //设置转让金额
        String investMoneyText = item.getInvestMoney();
        // A null or empty amount shows "-", whereas the bid list shows "0".
        if (investMoneyText != null && !investMoneyText.equals("")) {
            investMoney.setText(investMoneyText);
        } else {
            investMoney.setText("-");
        }

        return convertView;
    }
}
