/*
 * Tracks a downward drag in onTouchEvent while the header row is on screen, turns half its length
 * into the header's top padding, and moves a four-value state that only showState writes and
 * shows. Every touch event is still passed to ListView afterwards, so the list scrolls as usual
 * during a pull. onScrollStateChanged collapses a pull left open once no finger is being tracked
 * and no refresh is running.
 */
package com.my.daguanjia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新列表: a ListView whose row 0 is a refresh header. Pulling the list down from its top
 * opens the header; letting go far enough fires the OnRefreshListener, and onRefreshComplete()
 * closes the header again.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private LinearLayout headerView;
	private TextView headerText;
	private ProgressBar headerProgress;
	private int state = DONE;
	/**
	 * Finger Y where the current pull began; -1 while no pull is tracked.
	 */
	private float startY = -1;
	private int refreshDistance;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in pixels. At density 2 this is 120, so with the halved pull the finger must
		// travel 240 px to reach RELEASE_TO_REFRESH; the spinner is half of it and the open
		// header's bottom padding a quarter.
		refreshDistance = (int) (60 * getResources().getDisplayMetrics().density);
		headerView = new LinearLayout(context);
		headerView.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context);
		headerText = new TextView(context);
		headerView.addView(headerProgress, new LinearLayout.LayoutParams(refreshDistance / 2, refreshDistance / 2));
		headerView.addView(headerText);
		// The header is not selectable, and as position 0 it makes getFirstVisiblePosition() == 0
		// mean the header row is at least partly on screen.
		addHeaderView(headerView, null, false);
		setOnScrollListener(this);
		showState(DONE, 0);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/** closes the header after a refresh */
	public void onRefreshComplete() {
		showState(DONE, 0);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// a pull that was left half open closes once the list is at rest
		if (scrollState == SCROLL_STATE_IDLE && state != REFRESHING && startY < 0) {
			showState(DONE, 0);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that scrolls the list back to its top starts the pull from wherever the
			// finger is at that moment.
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = ev.getY();
			}
			if (startY >= 0 && state != REFRESHING) {
				// Half the finger travel, truncated. From Y 100 to 380 gives 140, which is at or
				// past 120 and so RELEASE_TO_REFRESH; moving back to or above the start collapses
				// the header.
				int pull = (int) ((ev.getY() - startY) / 2);
				if (pull > 0) {
					showState(pull >= refreshDistance ? RELEASE_TO_REFRESH : PULL_TO_REFRESH, pull);
				} else {
					showState(DONE, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture is handled like a lift, so it can also start a refresh; a
			// REFRESHING header is left as it is.
			startY = -1;
			if (state == RELEASE_TO_REFRESH) {
				showState(REFRESHING, 0);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				showState(DONE, 0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void showState(int newState, int pull) {
		state = newState;
		headerProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		headerText.setVisibility(state == DONE ? View.GONE : View.VISIBLE);
		headerText.setText(state == REFRESHING ? "正在刷新..." : state == RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新");
		headerView.setPadding(0, pull, 0, state == DONE ? 0 : refreshDistance / 4);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
