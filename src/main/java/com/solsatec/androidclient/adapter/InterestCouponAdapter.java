/*
 * Binds interest-coupon rows through ViewHolderUtil's tag cache. The rate is shown as "+", the
 * rate and "%", the end time as a Chinese-formatted validity date, and the use status as an unused
 * or used label.
 */
package com.solsatec.androidclient.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseListAdapter;
import com.solsatec.androidclient.model.InterestCouponItem;
import com.solsatec.androidclient.util.Utils;

public class InterestCouponAdapter extends BaseListAdapter<InterestCouponItem>{

	public InterestCouponAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_jxq_list, null);
		}
		InterestCouponItem jxqItem = getItem(position);
		TextView jxq_interest = ViewHolderUtil.findCachedView(convertView, R.id.interest);
		TextView jxq_explain = ViewHolderUtil.findCachedView(convertView, R.id.explain);
		TextView jxq_time = ViewHolderUtil.findCachedView(convertView, R.id.time);
		TextView jxq_use = ViewHolderUtil.findCachedView(convertView, R.id.use);
		
		jxq_interest.setText("+"+jxqItem.getInterest()+"%");
		jxq_explain.setText(jxqItem.getExplain());
		jxq_time.setText("有效期至:"+Utils.formatChineseDate(jxqItem.getEndTime()));
		// useStatus goes through Integer.parseInt, so a null or non-numeric value throws
		// NumberFormatException out of getView; values other than 0 or 1 leave the label as it
		// was.
		if(Integer.parseInt(jxqItem.getUseStatus()) == 0){
			jxq_use.setText("未使用");
			
		}else if (Integer.parseInt(jxqItem.getUseStatus()) ==1 ) {
			jxq_use.setText("已使用");
		}
		
		return convertView;
	}

}
