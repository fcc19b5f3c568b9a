/*
 * Draws a tab row for a ViewPager inside a horizontal scroll view: setViewPager builds one
 * TextView per adapter page and registers a page-change listener, whose scroll callbacks store the
 * current page and offset that onDraw uses to slide an indicator line between tabs.
 * setTabBackground and setTabWidth must be called before setViewPager, since tabs read them only
 * when built. The pager needs its adapter first, and the page count is read once, so a change in
 * pages needs another setViewPager call.
 */
package com.my.daguanjia.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标签栏 for a ViewPager: one tab per page, titled by the pager adapter. A tap on a tab turns the
 * pager to it, and a line under the tabs follows the pager.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private LinearLayout tabsContainer;
	private ViewPager pager;
	private int currentPosition;
	/**
	 * How far, from 0 to 1, the pager has moved from currentPosition's page toward the next, as
	 * reported by onPageScrolled.
	 */
	private float currentPositionOffset;
	private int indicatorColor = Color.WHITE;
	private int indicatorHeight;
	private int tabBackground;
	/**
	 * Zero means each tab wraps its text.
	 */
	private int tabWidth;
	private Paint paint = new Paint();

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Lets the MATCH_PARENT tab row stretch to the strip's width when the tabs are narrower
		// than it.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; this turns it back on so the indicator is drawn.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 3 dp in pixels, e.g. 9 px at a density of 3.
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				getResources().getDisplayMetrics());
	}

	public void setIndicatorColorResource(int resId) {
		indicatorColor = getResources().getColor(resId);
		invalidate();
	}

	public void setTabBackground(int resId) {
		tabBackground = resId;
	}

	/** each tab gets the screen width divided by count */
	public void setTabWidth(int count) {
		// Integer division: 1080 px over 4 tabs gives 270 each, and a count of 0 throws
		// ArithmeticException.
		tabWidth = getResources().getDisplayMetrics().widthPixels / count;
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// This replaces any listener already set on the pager with setOnPageChangeListener, and a
		// later call of that method would remove this one and stop the indicator following.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				currentPosition = position;
				currentPositionOffset = positionOffset;
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				View tab = tabsContainer.getChildAt(position);
				if (tab != null) {
					// Brings the selected tab's left edge to the strip's left edge, as far as the
					// scroll range allows.
					smoothScrollTo(tab.getLeft(), 0);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// The pager must already have its adapter, or getCount throws here.
		for (int i = 0; i < adapter.getCount(); i++) {
			// Copied to a final local so each click listener captures its own index.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextColor(Color.WHITE);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			if (tabBackground != 0) {
				tab.setBackgroundResource(tabBackground);
			}
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(
					tabWidth > 0 ? tabWidth : LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// Puts the indicator under the pager's current page before any scroll event arrives.
		currentPosition = pager.getCurrentItem();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		// Between pages the line is interpolated: with tab 0 at 0..270, tab 1 at 270..540 and an
		// offset of 0.5, it spans 135..405; the last tab has no next, so the line stays under it.
		if (next != null && currentPositionOffset > 0f) {
			left += (next.getLeft() - left) * currentPositionOffset;
			right += (next.getRight() - right) * currentPositionOffset;
		}
		paint.setColor(indicatorColor);
		// The line runs along the bottom edge, indicatorHeight pixels tall.
		canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), paint);
	}
}
