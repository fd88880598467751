/*
 * Binds debt-transfer record rows: buyer name, amount and interest each with 元 appended, and the
 * formatted time. A platform icon is chosen from the client-type codes "pc", "and", "ios" and
 * "wap". Any other code leaves the icon INVISIBLE, keeping its space.
 */
package com.solsatec.androidclient.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseListAdapter;
import com.solsatec.androidclient.model.DebtRecord;
import com.solsatec.androidclient.util.Utils;

public class DebtRecordAdapter extends BaseListAdapter<DebtRecord> {

    public DebtRecordAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DebtRecord item = getItem(position);

        if (convertView == null) {
            // A layout is inflated only when no view is passed in for reuse.
            convertView = activity.getLayoutInflater().inflate(R.layout.item_debt_record, null);
        }

        TextView userDebt = ViewHolderUtil.findCachedView(convertView, R.id.user_debt);
        TextView cashDebt = ViewHolderUtil.findCachedView(convertView, R.id.cash_debt);
        TextView debtTime = ViewHolderUtil.findCachedView(convertView, R.id.debt_time);
        TextView debtWay = ViewHolderUtil.findCachedView(convertView, R.id.debt_way);
        ImageView typeView = ViewHolderUtil.findCachedView(convertView, R.id.type_debt);
        //设置投标人
        userDebt.setText(item.getUserName());
        //设置投标金额
        cashDebt.setText(item.getAmount() + "元");
        //设置投标时间
        debtTime.setText(Utils.formatDateTime(item.getTime()));
        //设置加息
        debtWay.setText(item.getInterest() + "元");
        //设置转让类型
        String clientType = item.getClientType();
        // The icon is made visible again first, because a reused row may still be INVISIBLE from
        // an unknown code.
        typeView.setVisibility(View.VISIBLE);
        if ("pc".equals(clientType)) {
            Utils.setImageFromResource(activity, typeView, R.drawable.record_pc);
        } else if ("and".equals(clientType)) {
            Utils.setImageFromResource(activity, typeView, R.drawable.record_android);
        } else if ("ios".equals(clientType)) {
            Utils.setImageFromResource(activity, typeView, R.drawable.record_ios);
        } else if ("wap".equals(clientType)) {
            Utils.setImageFromResource(activity, typeView, R.drawable.record_wx);
        } else {
            typeView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
