/*
 * Binds each auto-bid ranking item to a row view, inflating item_auto_rank only when the list
 * passes no view to reuse, then fills the month, money and rank text views found with
 * ViewHolderUtil.findCachedView. Any null or empty field shows "--" instead of a value.
 */
package com.solsatec.androidclient.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseListAdapter;
import com.solsatec.androidclient.model.AutoRankItem;

/**
 * 自动投标排名
 */
public class AutoRankAdapter extends BaseListAdapter {

    public AutoRankAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AutoRankItem item = (AutoRankItem) getItem(position);

        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_auto_rank, null);
        }

        TextView monthView = ViewHolderUtil.findCachedView(convertView, R.id.time_round);
        TextView moneyView = ViewHolderUtil.findCachedView(convertView, R.id.money_num);
        TextView rankView = ViewHolderUtil.findCachedView(convertView, R.id.rank_number);


        String month = item.getMonth();
        // A month of "3" is shown as "3月", and a money of "500" on the next line as "约500". The
        // rank gets no prefix or suffix.
        monthView.setText(TextUtils.isEmpty(month) ? "--" : month + "月");
        String money = item.getMoney();
        moneyView.setText(TextUtils.isEmpty(money) ? "--" : "约" + money);
        String rank = item.getRank();
        rankView.setText(TextUtils.isEmpty(rank) ? "--" : rank);
        return convertView;
    }

}
