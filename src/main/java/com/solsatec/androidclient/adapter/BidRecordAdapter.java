/*
 * Binds bid-record rows: bidder name, amount in 元, formatted time and bid method. Three icons are
 * chosen from string codes: VIP level, coupon type and client platform. Each icon is made visible
 * first and hidden again when its code is unknown, so a reused row never shows a stale icon.
 */
package com.solsatec.androidclient.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseListAdapter;
import com.solsatec.androidclient.model.BidRecord;
import com.solsatec.androidclient.util.Utils;

public class BidRecordAdapter extends BaseListAdapter<BidRecord> {

    public BidRecordAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A layout is inflated only when no view is passed in for reuse.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_bid_record, null);
        }

        BidRecord item = getItem(position);

        TextView userBid = ViewHolderUtil.findCachedView(convertView, R.id.user_bid);
        TextView cashBid = ViewHolderUtil.findCachedView(convertView, R.id.cash_bid);
        TextView bidTime = ViewHolderUtil.findCachedView(convertView, R.id.bid_time);
        TextView bidWay = ViewHolderUtil.findCachedView(convertView, R.id.bid_way);
        ImageView vipView = ViewHolderUtil.findCachedView(convertView, R.id.record_vip);
        ImageView couponView = ViewHolderUtil.findCachedView(convertView, R.id.record_coupon);
        ImageView bidTypeView = ViewHolderUtil.findCachedView(convertView, R.id.type_bid);
        //设置VIP
        String level = item.getLevel();
        // Levels "0" to "5" each map to their own badge. A null or any other level hides the badge
        // with GONE, which also frees its space.
        vipView.setVisibility(View.VISIBLE);
        if ("0".equals(level)) {
            Utils.setImageFromResource(activity, vipView, R.drawable.user_putong);
        } else if ("1".equals(level)) {
            Utils.setImageFromResource(activity, vipView, R.drawable.user_qintong);
        } else if ("2".equals(level)) {
            Utils.setImageFromResource(activity, vipView, R.drawable.user_baiying);
        } else if ("3".equals(level)) {
            Utils.setImageFromResource(activity, vipView, R.drawable.user_huangjing);
        } else if ("4".equals(level)) {
            Utils.setImageFromResource(activity, vipView, R.drawable.user_baijing);
        } else if ("5".equals(level)) {
            Utils.setImageFromResource(activity, vipView, R.drawable.user_zuangshi);
        } else {
            vipView.setVisibility(View.GONE);
        }
        //设置红包类型
        String couponType = item.getCouponType();
        // Coupon "1" shows the red-packet icon and "2" the interest icon. Both "0" and unknown
        // codes hide it.
        couponView.setVisibility(View.VISIBLE);
        if ("0".equals(couponType)) {
            couponView.setVisibility(View.GONE);
        } else if ("1".equals(couponType)) {
            Utils.setImageFromResource(activity, couponView, R.drawable.record_red_packet);
        } else if ("2".equals(couponType)) {
            Utils.setImageFromResource(activity, couponView, R.drawable.record_add_interest);
        } else {
            couponView.setVisibility(View.GONE);
        }
        //设置投标类型
        String clientType = item.getClientType();
        // An unknown or null client type sets INVISIBLE rather than GONE, so the icon keeps its
        // space in the row.
        bidTypeView.setVisibility(View.VISIBLE);
        if ("pc".equals(clientType)) {
            Utils.setImageFromResource(activity, bidTypeView, R.drawable.record_pc);
        } else if ("and".equals(clientType)) {
            Utils.setImageFromResource(activity, bidTypeView, R.drawable.record_android);
        } else if ("ios".equals(clientType)) {
            Utils.setImageFromResource(activity, bidTypeView, R.drawable.record_ios);
        } else if ("wap".equals(clientType)) {
            Utils.setImageFromResource(activity, bidTypeView, R.drawable.record_wx);
        } else {
            bidTypeView.setVisibility(View.INVISIBLE);
        }
        //设置投标人
        userBid.setText(item.getUserName());
        //设置投标金额
        cashBid.setText(item.getAmount() + "元");
        //设置投标时间
        bidTime.setText(Utils.formatDateTime(item.getTime()));
        //设置投标方式
        String bidType = item.getBidType();
        // Bid type "1" is manual. Type "2" is automatic with the order number in brackets, so
        // ordernum 3 gives "自动投标(3)". Anything else shows "-".
        if ("1".equals(bidType)) {
            bidWay.setText("手动投标");
        } else if ("2".equals(bidType)) {
            bidWay.setText("自动投标" + "(" + item.getAutoBidOrdernum() + ")");
        } else {
            bidWay.setText("-");
        }


        return convertView;
    }
}
