/*
 * Binds RedJxqModel coupons to rows of two kinds, "red_type" and "jxq_type", and each kind has its
 * own text format and check icons. An item whose selectable flag is 1 shows a check icon, and
 * tapping its row runs onCheckChanged. Checking one item unchecks every other item, broadcasts
 * "updateDatas" with a per-type request number, and reports the value, type and id to the
 * ResultListener. Unchecking reports a placeholder label instead. setListener must be called
 * before any row can be tapped.
 */
package com.solsatec.androidclient.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseListAdapter;
import com.solsatec.androidclient.listener.ResultListener;
import com.solsatec.androidclient.model.RedJxqModel;
import com.solsatec.androidclient.util.Utils;

/**
 * 加息券,优惠券
 */
public class RedJxqAdapter extends BaseListAdapter<RedJxqModel> {
    private ResultListener listener;

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public RedJxqAdapter(Activity context) {
        super(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RedJxqModel item = getItem(position);

        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_jxq_list, null);
        }

        TextView invest_text = ViewHolderUtil.findCachedView(convertView, R.id.time1);
        TextView interest_text = ViewHolderUtil.findCachedView(convertView, R.id.interest);
        TextView explain_text = ViewHolderUtil.findCachedView(convertView, R.id.explain);
        TextView overdue_text = ViewHolderUtil.findCachedView(convertView, R.id.time);
        TextView use = ViewHolderUtil.findCachedView(convertView, R.id.use);
        final ImageView selectImageView = ViewHolderUtil.findCachedView(convertView, R.id.select_icon);
        final LinearLayout jxqImage = ViewHolderUtil.findCachedView(convertView, R.id.jxq_icon);
        final View jxq_relayout = ViewHolderUtil.findCachedView(convertView, R.id.red_jxq_layout);
        // The two type checks are separate ifs. An item with any other type leaves the recycled
        // row exactly as it was.
        if ("red_type".equals(item.getType())) {
            try {
                // Any exception from setting the background is swallowed, and the row keeps its
                // previous background.
                jxqImage.setBackgroundResource(R.drawable.redjxq_packet);
            } catch (Exception e) {

            }
            use.setTextColor(0xFFFF6600);
            // Visibility is only set when the flag is 1. A row that isn't selectable keeps
            // whatever icon state the layout or recycled view already had.
            if (item.getSelectable() == 1) {
                selectImageView.setVisibility(View.VISIBLE);
                if (item.getCheckState() == 0) {
                    selectImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.check_bid_no));
                } else {
                    selectImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.check_bid_yes));
                }
                // A new listener is attached on every bind, so a recycled row's tap always acts on
                // the item it currently shows.
                jxq_relayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Drawable check_bid_yes = activity.getResources().getDrawable(R.drawable.check_bid_yes);
                        Drawable check_bid_no = activity.getResources().getDrawable(R.drawable.check_bid_no);
                        onCheckChanged(item, selectImageView, check_bid_yes, check_bid_no, "red_type");
                    }
                });
            }
            String explain = item.getExplain();
            // With no explanation the row shows the amount, for example a value of "10" shows
            // "10元红包". Otherwise the explanation replaces the amount.
            if (explain == null || explain.equals("")) {
                interest_text.setText(item.getValue() + "元红包");
            } else {
                interest_text.setText(explain);
            }
            // Builds the text from the minimum investment, for example 100 gives "投资≥100元可使用".
            explain_text.setText("投资≥" + item.getMinInvest() + "元可使用");
            overdue_text.setText("有效期至:" + Utils.formatChineseDate(item.getExpireTime()));
            invest_text.setText("≥" + item.getMinMonths() + "月标可用");
            use.setText("可使用");
        }
        if ("jxq_type".equals(item.getType())) {
            if (item.getSelectable() == 1) {
                selectImageView.setVisibility(View.VISIBLE);
                if (item.getCheckState() == 0) {
                    selectImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.check_no));
                } else {
                    selectImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.check_yes));
                }
                jxq_relayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Drawable check_yes = activity.getResources().getDrawable(R.drawable.check_yes);
                        Drawable check_no = activity.getResources().getDrawable(R.drawable.check_no);
                        onCheckChanged(item, selectImageView, check_yes, check_no, "jxq_type");
                    }
                });
            }

            // The value is shown as a rate, for example "1.5" gives "+1.5% 加息券".
            interest_text.setText("+" + item.getValue() + "% 加息券");
            String instructions = item.getExplain();
            Log.e("ssss",item.getId());
            Log.e("ssss",item.getValue());
            Log.e("ssss",instructions);
            if (instructions == null || "".equals(instructions)) {
                explain_text.setText("");
            } else {
                explain_text.setText(instructions);
            }
            overdue_text.setText("有效期至:" + Utils.formatChineseDate(item.getExpireTime()));
            Log.e("sss",item.getMinMonths()+"");
            // Combines the minimum investment and the minimum months, for example 1000 and 3 give
            // "投资≥1000,≥3月标可用".
            invest_text.setText("投资≥" + item.getMinInvest() + ",≥" + item.getMinMonths() + "月标可用");
            use.setText("可使用");
        }
        return convertView;
    }

    /**
     * The check state is 0 for unchecked and 1 for checked. Both branches call the listener, so
     * setListener must have been called first.
     */
    private void onCheckChanged(final RedJxqModel item, ImageView selectImageView, Drawable check_yes, Drawable check_no,String type) {
        if (item.getCheckState() == 0) {
            // Resets every item in the adapter, of either type, so at most one coupon in the list
            // is checked at a time.
            int size = items.size();
            for (int i = 0; i < size; i++) {
                items.get(i).setCheckState(0);
            }
            this.notifyDataSetChanged();
            Intent intent = new Intent();
            intent.setAction("updateDatas");
            if ("red_type".equals(item.getType())) {
                // The extra is 8 for red packets and 24 for interest coupons. Any other type sends
                // the broadcast without it.
                intent.putExtra("requestNum", 8);
            }
            if ("jxq_type".equals(item.getType())) {
                intent.putExtra("requestNum", 24);
            }
            activity.sendBroadcast(intent);
            // The icon is updated right away, and notifyDataSetChanged then redraws every row from
            // its check state.
            selectImageView.setImageDrawable(check_yes);
            item.setCheckState(1);
            this.notifyDataSetChanged();
            // Reports the chosen coupon's value, the type passed in by the click handler, and its
            // id.
            listener.onResult(item.getValue(), type, item.getId());
        } else {
            item.setCheckState(0);
            selectImageView.setImageDrawable(check_no);
            this.notifyDataSetChanged();
            // Unchecking reports the fixed label with type "rj_name" and a null id in place of a
            // coupon.
            listener.onResult("添加优惠券", "rj_name", null);
        }
    }

}
