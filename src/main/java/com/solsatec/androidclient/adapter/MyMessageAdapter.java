/*
 * Binds message rows: it inflates the layout only when no view is recycled, then sets the message
 * content into the messageText view.
 */
package com.solsatec.androidclient.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseListAdapter;
import com.solsatec.androidclient.model.MessageModel;

public class MyMessageAdapter extends BaseListAdapter<MessageModel>{

	public MyMessageAdapter(Activity act) {
		super(act);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_of_mymessage, null);
		}
		MessageModel messageModel = getItem(position);
		// This looks the view up with findViewById on every bind and does not use ViewHolderUtil's
		// cache.
		TextView messageText = (TextView)convertView.findViewById(R.id.messageText);
		messageText.setText(messageModel.getContent());
		return convertView;
	}

}
