/*
 * Base list adapter that keeps its data in an ArrayList; getCount and getItem read from it, and
 * setItems replaces the contents and refreshes the list.
 */
package com.solsatec.androidclient.base;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected ArrayList<T> items = new ArrayList<T>();
	protected Activity activity;

	public BaseListAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// Returns 0 when items is null.
		return items == null ? 0 : items.size();
	}

	@Override
	public T getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id.
		return position;
	}

	/**
	 * 将一组新的Items设置进来，直接全部替换
	 * 
	 * @param items
	 *            需要替换的items
	 */
	public void setItems(List<T> items) {
		// Copying before clear() means passing this adapter's own list still works, because the
		// copy is made before the list is emptied.
		ArrayList<T> itemList = new ArrayList<T>(items.size());
		for (T item : items) {
			itemList.add(item);
		}
		this.items.clear();
		this.items.addAll(itemList);
		notifyDataSetChanged();
	}
}
