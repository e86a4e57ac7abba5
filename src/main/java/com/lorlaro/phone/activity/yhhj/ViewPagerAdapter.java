/*
 * Serves a list of ready-made Views as pager pages, with each page object being the View itself.
 */
package com.lorlaro.phone.activity.yhhj;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A PagerAdapter over a fixed list of page views (task cards, discount package pages).
 */
public class ViewPagerAdapter extends PagerAdapter{
	
	List<View> views;
	/**
	 * Read once in the constructor: later changes to the list do not change getCount, and a null
	 * list gives 0.
	 */
	int mSize = 0;
	public ViewPagerAdapter(List<View> views){
		this.views = views;
		if(views != null){
			mSize = views.size();
		}
	}
	@Override
	public int getCount() {
		return mSize;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view from the container only; the View stays in the list and can be added
		// again later.
		container.removeView((View) object);
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The View is its own page object, which is why isViewFromObject compares by identity.
		container.addView(views.get(position));
		return views.get(position);
	}
}
