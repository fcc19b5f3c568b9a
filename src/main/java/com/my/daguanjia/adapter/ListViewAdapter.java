/*
 * Feeds row data to a ListView, leaving each row's view to the ListViewItem given at construction,
 * which receives the whole list and the row's position.
 */
package com.my.daguanjia.adapter;

import java.util.ArrayList;
import java.util.List;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.my.daguanjia.entity.ListViewItemData;
import com.my.daguanjia.views.items.ListViewItem;

/**
 * A list's adapter that hands each row to its ListViewItem, which builds the row's view.
 */
public class ListViewAdapter extends BaseAdapter {
	private ListViewItem item;
	/**
	 * Starts empty, so getCount is 0 before setData.
	 */
	private List<ListViewItemData> data = new ArrayList<ListViewItemData>();

	public ListViewAdapter(ListViewItem item) {
		this.item = item;
	}

	/**
	 * Keeps the caller's list itself and does not notify the list, so the caller calls
	 * notifyDataSetChanged.
	 */
	public void setData(List<ListViewItemData> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView and parent are not passed on; the row view comes wholly from the item.
		return item.getListViewItem(data, position);
	}
}
