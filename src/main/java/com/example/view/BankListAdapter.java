/*
 * Supplies rows for a list widget from a list of BankInfo entries, showing each entry's bank name
 * in a row inflated from a layout. Rows are recycled: a new row gets a ViewHolder with its icon
 * and name views and stores it as its tag, and a reused row reads that holder back, so the view
 * lookups happen once per row.
 */
package com.example.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsatec.androidclient.R;

import java.util.List;

@SuppressLint("InflateParams")
public class BankListAdapter extends BaseAdapter {
	private Activity activity;
	private List<BankInfo> bankList;
	BitmapFactory.Options bitmapOptions;
	LayoutInflater inflater;
	/**
	 * Overwritten on every getView call, so it only refers to the row currently being bound.
	 */
	private ViewHolder holder;
	private AssetManager assets;
	private int selectedIndex = -1;

	private class ViewHolder {
		TextView nameView;
		ImageView iconView;
	}

	public BankListAdapter(Activity activity, List<BankInfo> bankList) {
		this.activity = activity;
		this.inflater = this.activity.getLayoutInflater();
		this.bankList = bankList;
		this.assets = this.activity.getAssets();
		this.bitmapOptions =new BitmapFactory.Options();
	}

	@Override
	public int getCount() {
		return this.bankList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.bankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so an entry's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			this.holder = new ViewHolder();
			convertView = this.inflater.inflate(
					R.layout.fragment_finance_bank_list_item, null);
			this.holder.iconView = (ImageView) convertView
					.findViewById(R.id.bank_icon);
			this.holder.nameView = (TextView) convertView
					.findViewById(R.id.bank_name);
			convertView.setTag(this.holder);// 自定义holder显示
		} else {
			this.holder = (ViewHolder) convertView.getTag();
		}
		// Only this guard runs before get(position), and a position at or beyond the list size
		// still throws.
		if (this.bankList.size() > 0) {
			// Concatenating with "" turns a null bank name into the literal text "null" instead of
			// failing.
			this.holder.nameView.setText("" + this.bankList.get(position).getBankName());
		}
		return convertView;
	}

}
