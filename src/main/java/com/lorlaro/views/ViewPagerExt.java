package com.lorlaro.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The main screen's pager. Pages change only through setCurrentItem (the side menu), because
 * MainView handles the swipe gestures; swiping and arrow-key paging are off.
 */
public class ViewPagerExt extends ViewPager {

	public ViewPagerExt(Context context) {
		super(context);
	}

	public ViewPagerExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false from both touch methods leaves the gestures to the child pages and
		// MainView.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean executeKeyEvent(KeyEvent event) {
		// Returning false turns off D-pad and arrow-key paging.
		return false;
	}

	/**
	 * A menu choice jumps straight to its page, without scrolling through the pages between.
	 */
	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item, false);
	}
}
