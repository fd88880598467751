/*
 * Binds red-packet rows through ViewHolderUtil's tag cache. Name, amount and minimum-use are shown
 * as the item's raw strings, and only the end time is formatted.
 */
package com.solsatec.androidclient.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseListAdapter;
import com.solsatec.androidclient.model.HongbaoItem;
import com.solsatec.androidclient.util.Utils;

public class RedPacketAdapter extends BaseListAdapter<HongbaoItem> {
	
	public RedPacketAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_hongbao_list_layout, null);
		}
		HongbaoItem hongbaoItem = getItem(position);
		TextView tv_name = ViewHolderUtil.findCachedView(convertView, R.id.hongbao_name);
		TextView tv_jine = ViewHolderUtil.findCachedView(convertView, R.id.hongbao_jine);
		TextView tv_zuidi_shiyong = ViewHolderUtil.findCachedView(convertView, R.id.zuidi_shiyong);
		TextView tv_end_time = ViewHolderUtil.findCachedView(convertView, R.id.end_time);
		
		tv_name.setText(hongbaoItem.getName());
		// Amount and minimum use get no suffix or empty-value handling, so they appear exactly as
		// the model returns them.
		tv_jine.setText(hongbaoItem.getAmount());
		tv_zuidi_shiyong.setText(hongbaoItem.getMinUse());
		tv_end_time.setText(Utils.formatDateTime(hongbaoItem.getEndTime()) );
		
		return convertView;
	}

}
