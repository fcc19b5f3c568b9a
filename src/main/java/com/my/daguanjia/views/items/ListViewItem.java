/*
 * Contract for row builders: return the view for a position in the shared data list, and receive
 * the list's scroll-state changes.
 */
package com.my.daguanjia.views.items;

import android.view.View;
import android.widget.AbsListView;

import com.my.daguanjia.entity.ListViewItemData;

import java.util.List;

public interface ListViewItem {
	View getListViewItem(List<ListViewItemData> lvData, int pos);

	void onScrollStateChanged(AbsListView view, int scrollState,
			List<ListViewItemData> lvData);
}
