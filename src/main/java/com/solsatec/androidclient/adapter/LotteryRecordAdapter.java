/*
 * Binds lottery-record rows through ViewHolderUtil's tag cache. The prize type chooses both the
 * icon and the label: "1" shows a cash icon and amount, "2" a red-packet icon and amount, and
 * every other value, null included, shows the new-year greeting with no amount.
 */
package com.solsatec.androidclient.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseListAdapter;
import com.solsatec.androidclient.model.LotteryRecord;
import com.solsatec.androidclient.util.Utils;

public class LotteryRecordAdapter extends BaseListAdapter<LotteryRecord>{

	public LotteryRecordAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LotteryRecord item = getItem(position);
		if(convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_lottery_record, null);
		}
		TextView time = ViewHolderUtil.findCachedView(convertView, R.id.lottery_time);
		TextView prizeText = ViewHolderUtil.findCachedView(convertView, R.id.lottery_way);
		ImageView prizeImage = ViewHolderUtil.findCachedView(convertView, R.id.type_lottery);
		String prizeType = item.getPrizeType();//中奖类型 1 现金 2 红包 其它新年快乐
		String prizeAmount = item.getAmount();//中奖金额
		if("1".equals(prizeType)) {
			Utils.setImageFromResource(activity, prizeImage, R.drawable.money_cash);
			// An empty or null amount prints "--" in place of the number; for example, amount "8"
			// gives "现金：8元" and a missing amount gives "现金：--元".
			prizeText.setText(TextUtils.isEmpty(prizeAmount)?"现金：--元":"现金：" + prizeAmount + "元");
		} else if("2".equals(prizeType)){
			Utils.setImageFromResource(activity, prizeImage, R.drawable.record_red_packet);
			prizeText.setText(TextUtils.isEmpty(prizeAmount)?"红包：--元":"红包：" + prizeAmount + "元");
		}else{
			Utils.setImageFromResource(activity, prizeImage, R.drawable.money_new_year);
			prizeText.setText("新年快乐!");
		}
		time.setText(Utils.formatDateTime(item.getTime()));
		return convertView;
	}
}
