package com.my.daguanjia.fragment;

import android.support.v4.app.Fragment;

/**
 * 懒加载: a page of a ViewPager that loads its data once it is shown. isVisible follows the
 * pager's user-visible hint, and lazyLoad() runs each time the page comes into view.
 */
public abstract class BaseOrderFragment extends Fragment {
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		if (isVisibleToUser) {
			lazyLoad();
		}
	}

	protected abstract void lazyLoad();
}
