/*
 * Binds DetailRecord repayments to rows showing the name, the period out of the total, the
 * principal, the interest, the management fee and the added interest. The strings are shown as the
 * record supplies them, with no number formatting.
 */
package com.solsatec.androidclient.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseListAdapter;
import com.solsatec.androidclient.model.DetailRecord;

/**
 * 今日还款
 */
public class TodayRepayAdapter extends BaseListAdapter<DetailRecord> {

    public TodayRepayAdapter(Activity context) {
        super(context);
    }

    /**
     * DetailRecord fields map to repayment columns: period and totalPeriods give the current and total
     * period, e.g. 3 and 12 show "第3期（共12期）".
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout is inflated only when no recycled view is given. Otherwise every field
        // below is overwritten on the reused view.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_of_today_reapay, null);
        }
        TextView title = ViewHolderUtil.findCachedView(convertView, R.id.name);
        TextView periodView = ViewHolderUtil.findCachedView(convertView, R.id.periodTextView);
        TextView principalView = ViewHolderUtil.findCachedView(convertView, R.id.benjinText);
        TextView interestView = ViewHolderUtil.findCachedView(convertView, R.id.lixiText);
        TextView managementFeeView = ViewHolderUtil.findCachedView(convertView, R.id.manager_cost);
        TextView addInterestView = ViewHolderUtil.findCachedView(convertView, R.id.add_interest);
        DetailRecord item = getItem(position);
        title.setText(item.getName());
        periodView.setText("第" + item.getPeriod() + "期（共" + item.getTotalPeriods() + "期）");
        // Principal, interest and management fee are set from the record's strings without any
        // null check, unlike the added interest below.
        principalView.setText(item.getCapital());
        interestView.setText(item.getInterest());
        managementFeeView.setText(item.getInterestManage());
        String addInterest = item.getAddInterest();
        // A null or empty add-interest shows "--", so a recycled row never keeps the previous row's value.
        if (addInterest != null && !"".equals(addInterest)) {
            addInterestView.setText(addInterest);
        } else {
            addInterestView.setText("--");
        }
        return convertView;
    }

}
