/*
 * Makes a ViewPager wrap around, using an adapter whose first and last pages are clones of the
 * last and first real pages. After a page is selected, it waits SET_ITEM_DELAY ms and then jumps,
 * without animation, from a clone to the real page it copies. Page events go on to an optional
 * listener with positions shifted down by one. The constructor does not register the helper, so
 * the caller must add it as the pager's page-change listener.
 */
package com.veldania.helpers;

import android.support.v4.view.ViewPager;

public class CircularViewPagerHelper implements ViewPager.OnPageChangeListener {
	public static final int SET_ITEM_DELAY = 300;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;

	public CircularViewPagerHelper(ViewPager viewPager) {
		mViewPager = viewPager;
		mViewPager.setCurrentItem(1, false);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageSelected(int position) {
		this.handleSetCurrentItemWithDelay(position);
		this.invokeOnPageSelected(position);
	}

	private void handleSetCurrentItemWithDelay(final int position) {
		mViewPager.postDelayed(new Runnable() {

			@Override
			public void run() {
				handleSetCurrentItem(position);
			}
		}, SET_ITEM_DELAY);
	}

	/**
	 * Example with three real pages, so count 5: landing on 0 jumps to 3, and landing on 4 jumps
	 * to 1. The adapter must be set by the time this runs.
	 */
	private void handleSetCurrentItem(int position) {
		int lastPosition = mViewPager.getAdapter().getCount() - 1;
		if (position == 0) {
			// If first page, then set the current item to last -1 ; means -1
			// for first page and -1 for cloned page
			mViewPager.setCurrentItem(lastPosition - 1, false);
		} else if (position == lastPosition) {
			// If last page, then set the current item to first +1 ; means +1
			// for first page and +1 for cloned page
			mViewPager.setCurrentItem(1, false);
		}
	}

	private void invokeOnPageSelected(int position) {
		if (mListener != null) {
			// Position 1, the first real page, is reported as 0.
			mListener.onPageSelected(position - 1);
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		this.invokeOnPageScrollStateChanged(state);
	}

	private void invokeOnPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		this.invokeOnPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	private void invokeOnPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position - 1, positionOffset, positionOffsetPixels);
		}
	}

}
