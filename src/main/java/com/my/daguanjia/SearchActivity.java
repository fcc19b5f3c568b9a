/*
 * Shows the ac_search layout on top of BackActivity and does nothing else.
 */
package com.my.daguanjia;

import android.os.Bundle;

public class SearchActivity extends BackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_search);
	}

}
