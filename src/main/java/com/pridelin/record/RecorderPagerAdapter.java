/*
 * Pages over prebuilt views. instantiateItem adds the view for a position and returns that view as
 * the page key, destroyItem removes it again, and isViewFromObject matches by identity.
 */
package com.pridelin.record;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

final class RecorderPagerAdapter extends PagerAdapter {
	private List pageViews;
	final FinalRecorder finalRecorder;

	public RecorderPagerAdapter(FinalRecorder recorder, List pageViews) {
		finalRecorder = recorder;
		this.pageViews = pageViews;
	}

	public final void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) pageViews.get(position));
	}

	/**
	 * Fixed at 2, so pageViews must hold at least two views.
	 */
	public final int getCount() {
		return 2;
	}

	public final Object instantiateItem(ViewGroup container, int position) {
		container.addView((View) pageViews.get(position), 0);
		return pageViews.get(position);
	}

	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
