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
     * DetailRecord fields map to repayment columns: mileage and color give the current and total
     * period, e.g. 3 and 12 show "第3期（共12期）".
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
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
        title.setText(item.getBrand());
        periodView.setText("第" + item.getMileage() + "期（共" + item.getColor() + "期）");
        principalView.setText(item.getModel());
        interestView.setText(item.getYear());
        managementFeeView.setText(item.getPrice());
        String vin = item.getVin();
        // A null or empty vin shows "--", so a recycled row never keeps the previous row's value.
        if (vin != null && !"".equals(vin)) {
            addInterestView.setText(vin);
        } else {
            addInterestView.setText("--");
        }
        return convertView;
    }

}
