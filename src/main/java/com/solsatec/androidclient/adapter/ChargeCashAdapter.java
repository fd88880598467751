/*
 * Renders withdrawal ("apply") and recharge ("charge") records. Each row shows the amount with a ¥
 * prefix and the formatted time, then a status text and an optional success or fail icon chosen by
 * type and status. An unknown type, or a status outside its type's codes, hides both the text and
 * the icon.
 */
package com.solsatec.androidclient.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseListAdapter;
import com.solsatec.androidclient.model.ChargeCashItem;
import com.solsatec.androidclient.util.Utils;

/**
 * 提现、充值的适配器
 */
public class ChargeCashAdapter extends BaseListAdapter {

    public ChargeCashAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The adapter is raw, so the item is cast. An item of any other type throws
        // ClassCastException.
        ChargeCashItem item = (ChargeCashItem) getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_charge_cash, null);
        }

        TextView cashNum = ViewHolderUtil.findCachedView(convertView, R.id.cash_num);
        TextView addTime = ViewHolderUtil.findCachedView(convertView, R.id.add_time);
        TextView statusName = ViewHolderUtil.findCachedView(convertView, R.id.status_name);
        ImageView image = ViewHolderUtil.findCachedView(convertView, R.id.images);

        // An amount of "200" is shown as "¥ 200", with a space after the sign.
        cashNum.setText("¥ " + item.getAmount());
        addTime.setText(Utils.formatDateTime(item.getAddTime()));
        String type = item.getType();
        // Shown unless an unknown status or type hides it below.
        statusName.setVisibility(View.VISIBLE);
        // Withdrawals know statuses "0" to "3": pending, success, failure and cancelled by the
        // user.
        if ("apply".equals(type)) {
            String status = item.getStatus();
            if ("0".equals(status)) {
                // The pending state shows text only. The icon is hidden, since a reused row may
                // have shown one.
                image.setVisibility(View.GONE);
                statusName.setText("审核中...");
            } else if ("1".equals(status)) {
                statusName.setText("提现成功");
                image.setVisibility(View.VISIBLE);
                Utils.setImageFromResource(activity, image, R.drawable.image_success);
            } else if ("2".equals(status)) {
                statusName.setText("提现失败");
                image.setVisibility(View.VISIBLE);
                Utils.setImageFromResource(activity, image, R.drawable.image_fail);
            } else if ("3".equals(status)) {
                // Status "3" (cancelled) shows no icon.
                image.setVisibility(View.GONE);
                statusName.setText("用户取消");
            } else {
                image.setVisibility(View.GONE);
                statusName.setVisibility(View.GONE);
            }
        } else if ("charge".equals(type)) {
            // Recharges know only "0" to "2", so a status of "3" here falls into the hide-both
            // branch.
            String status = item.getStatus();
            if ("0".equals(status)) {
                image.setVisibility(View.GONE);
                statusName.setText("待审核");
            } else if ("1".equals(status)) {
                statusName.setText("充值成功");
                image.setVisibility(View.VISIBLE);
                Utils.setImageFromResource(activity, image, R.drawable.image_success);
            } else if ("2".equals(status)) {
                statusName.setText("充值失败");
                image.setVisibility(View.VISIBLE);
                Utils.setImageFromResource(activity, image, R.drawable.image_fail);
            } else {
                image.setVisibility(View.GONE);
                statusName.setVisibility(View.GONE);
            }
        } else {
            // Any type other than "apply" or "charge", including null, hides both views.
            image.setVisibility(View.GONE);
            statusName.setVisibility(View.GONE);
        }

        return convertView;
    }

}
