/*
 * Shows ten locally built TestData entries in a ListView under a SubTitleBar, with each row
 * rendered by one DesignerItem passed to a ListViewAdapter. The left title button closes the
 * screen.
 */
package com.my.daguanjia;

import android.os.Bundle;
import android.widget.ListView;

import com.my.daguanjia.adapter.ListViewAdapter;
import com.my.daguanjia.entity.ListViewItemData;
import com.my.daguanjia.entity.TestData;
import com.my.daguanjia.views.SubTitleBar;
import com.my.daguanjia.views.items.DesignerItem;
import com.my.daguanjia.views.items.ListViewItem;

import java.util.ArrayList;
import java.util.List;

public class DesignerActivity extends BackActivity {
	private ListView listView;
	private List<ListViewItemData> list;
	private ListViewAdapter adapter;
	private ListViewItem item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.designer);
		new SubTitleBar().setTitleBarSytle(this, "设计师团队",
				R.drawable.ic_back_btn, R.drawable.ic_like_btn, true, false,
				new SubTitleBar.ClickListener() {

					@Override
					public void clickRightButton() {

					}

					@Override
					public void clickLeftButton() {
						DesignerActivity.this.finish();
						DesignerActivity.this.overridePendingTransition(
								R.anim.slide_right_in, R.anim.slide_right_out);
					}
				}, null);
		initView();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.designer_lv);
		list = new ArrayList<ListViewItemData>();
		// The list always has exactly ten TestData placeholders and makes no network request.
		for (int i = 0; i < 10; i++) {
			list.add(new TestData());
		}
		// A single DesignerItem is given to the adapter. setData supplies the list before the
		// adapter is attached, so the first layout already has all ten rows.
		item = new DesignerItem(this);
		adapter = new ListViewAdapter(item);
		adapter.setData(list);
		listView.setAdapter(adapter);
	}
}
