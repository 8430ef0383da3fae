/*
 * Keeps FinalRecorder's indicator lines in step with the pager. Page 0 shows line1 and clears the
 * list selection, and any other page shows line2. The position is saved in currentIndex, and
 * scroll callbacks are ignored.
 */
package com.pridelin.record;

import android.support.v4.view.ViewPager;
import android.view.View;

final class PageChangeListener implements ViewPager.OnPageChangeListener{
	final FinalRecorder finalRecorder;
	PageChangeListener(FinalRecorder recorder) {
		finalRecorder = recorder;
	}
	public final void onPageScrollStateChanged(int state) {}
	public final void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {}
	public final void onPageSelected(int position) {
		if (position == 0) {
			finalRecorder.line2.setVisibility(View.GONE);
			finalRecorder.line1.setVisibility(View.VISIBLE);
			finalRecorder.playController.clearSelection(); 
		} else {
			finalRecorder.line1.setVisibility(View.GONE);
			finalRecorder.line2.setVisibility(View.VISIBLE);
		}
		finalRecorder.currentIndex = position;
	}
}
