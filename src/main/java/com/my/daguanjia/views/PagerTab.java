/*
 * Fills the ac_tab layout with one tab per name, each an inflated item with a label and an
 * underline, and ties the tabs to a ViewPager both ways. A tab released under the finger moves the
 * pager and repaints the highlight; a page selected in the pager repaints it too. The highlight
 * colours are applied in three places with the same rule, so a change of colour must be made in
 * all three.
 */
package com.my.daguanjia.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.daguanjia.R;

public class PagerTab {
	
	private Activity activity;
	private LinearLayout tabLayout;
	
	private LinearLayout[] linearLayout;
	private TextView[] tabLineText;
	private TextView[] tabNameText;

	private LayoutInflater inflater;
	
	/**
	 * Updated only by a tab touch; onPageSelected's parameter shadows this field, so swipes leave
	 * it as it was.
	 */
	private int currentTab = 0;
	
	public PagerTab(Activity act) {
		this.activity = act;
		
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void addTabs(String[] tabs,ViewPager viewPager){
		// Runs before the listener below is installed, so that listener does not see this move.
		viewPager.setCurrentItem(0, true);
		// The listener reads tabNameText and tabLineText, which are filled further down in this
		// same call.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int currentTab) {
				for (int i = 0; i < tabs.length; i++) {
					
					if (i == currentTab) {
						tabNameText[i].setTextColor(Color.parseColor("#f99700"));
						tabLineText[i].setBackgroundColor(Color.parseColor("#f67d00"));
					} else {
						tabNameText[i]
								.setTextColor(Color.parseColor("#7d7d7d"));
						tabLineText[i]
								.setBackgroundColor(Color.parseColor("#cccccc"));
					}
				}
			}
		});
		
		linearLayout = new LinearLayout[tabs.length];
		tabNameText = new TextView[tabs.length];
		tabLineText = new TextView[tabs.length];
		tabLayout = (LinearLayout) activity.findViewById(R.id.ac_tab);
		
		for (int i = 0; i < tabs.length; i++) {
			linearLayout[i] = (LinearLayout) inflater.inflate(R.layout.pager_tab_item, null);
			// The tag carries the tab's index for the touch listener, which reads it back with
			// parseInt.
			linearLayout[i].setTag(i);
			linearLayout[i].setClickable(true);
			linearLayout[i].setOnTouchListener(new View.OnTouchListener(){
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP){
						currentTab = Integer.parseInt(v.getTag().toString());
						// The pager moves only if the index is below its adapter's page count (its child
						// views are only the pages kept around the current one). The highlight below
						// updates either way.
						if(viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > currentTab){
							viewPager.setCurrentItem(currentTab, true);
						}
						for (int i = 0; i < tabs.length; i++) {
							if (i == currentTab) {
								tabNameText[i].setTextColor(Color.parseColor("#f99700"));
								tabLineText[i].setBackgroundColor(Color.parseColor("#f67d00"));
							} else {
								tabNameText[i]
										.setTextColor(Color.parseColor("#7d7d7d"));
								tabLineText[i]
										.setBackgroundColor(Color.parseColor("#cccccc"));
							}
						}
					}else{
						return false;
					}
					// Returning false leaves the event to the view's own click handling.
					return false;
				}
			});
			
			tabNameText[i] = (TextView) linearLayout[i].findViewById(R.id.pager_tab_item_text);
			tabNameText[i].setText(tabs[i]);
			tabLineText[i] = (TextView) linearLayout[i].findViewById(R.id.pager_tab_item_line);
			// Weight 1 gives every tab an equal share of the row's width.
			linearLayout[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			
			if(i == currentTab){
				tabNameText[i].setTextColor(Color.parseColor("#f99700"));
				tabLineText[i].setBackgroundColor(Color.parseColor("#f67d00"));
			}else{
				tabNameText[i].setTextColor(Color.parseColor("#7d7d7d"));
				tabLineText[i].setBackgroundColor(Color.parseColor("#cccccc"));
			}
			
			tabLayout.addView(linearLayout[i]);
		}
		
	}
	
}
