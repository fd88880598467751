/*
 * Binds rows that show a name and an image, with child views taken from ViewHolderUtil's tag
 * cache. The item's image path is logged, then appended after a fixed host and a slash and passed
 * to ImageLoader.
 */
package com.solsatec.androidclient.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseListAdapter;
import com.solsatec.androidclient.model.MonitorItem;
import com.solsatec.androidclient.util.Logger;

public class MonitorAdapter extends BaseListAdapter<MonitorItem> {

	public MonitorAdapter(Activity act) {
		super(act);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MonitorItem item = getItem(position);
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.item_monit, null);
		}
		TextView nameView = ViewHolderUtil.findCachedView(convertView, R.id.tv_name);
		ImageView imageView = ViewHolderUtil
				.findCachedView(convertView, R.id.iv_zhibo);
		String name = item.getName();
		String imagePath = item.getImagePath();
		Logger.logWithKey("HOST_DOMAIN_NOSEPARATE", imagePath);
		// The path is joined with no null check, so a null path becomes the text "null" at the end
		// of the address.
		ImageLoader.getInstance().displayImage("https://old.app.example/" + imagePath, imageView);
		nameView.setText(name);
		return convertView;
	}

}
