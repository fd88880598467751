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
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_of_today_reapay, null);
        }
        TextView title = ViewHolderUtil.findCachedView(convertView, R.id.name);
        TextView institution = ViewHolderUtil.findCachedView(convertView, R.id.periodTextView);
        TextView startTime = ViewHolderUtil.findCachedView(convertView, R.id.benjinText);
        TextView desc = ViewHolderUtil.findCachedView(convertView, R.id.lixiText);
        TextView user = ViewHolderUtil.findCachedView(convertView, R.id.manager_cost);
        TextView jiAccrue = ViewHolderUtil.findCachedView(convertView, R.id.add_interest);
        DetailRecord item = getItem(position);
        title.setText(item.getName());
        institution.setText("第" + item.getPeriod() + "期（共" + item.getTotalPeriods() + "期）");
        startTime.setText(item.getCapital());
        desc.setText(item.getInterest());
        user.setText(item.getInterestManage());
        String vin = item.getAddInterest();
        // A null or empty vin shows "--", so a recycled row never keeps the previous row's value.
        if (vin != null && !"".equals(vin)) {
            jiAccrue.setText(vin);
        } else {
            jiAccrue.setText("--");
        }
        return convertView;
    }

}
