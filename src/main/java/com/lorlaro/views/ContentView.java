/*
 * Content layout that closes its MainView when that view is open, on the first touch, and consumes
 * that touch so the children never see it. setMainView must be called first; without it, touches
 * pass through unchanged.
 */
package com.lorlaro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ContentView extends RelativeLayout {
	private MainView mMainView;
	private Context mContext;

	public ContentView(Context context) {
		super(context);
		mContext = context;

	}

	public ContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

	}

	public ContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

	}

	public void setMainView(MainView mainView) {
		mMainView = mainView;
	}

	public void onResume() {

	}

	public void onPause() {

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

	}

	/**
	 * 点击到内容区域时关闭左侧栏
	 * @return 是否拦截该touch事件
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMainView != null && mMainView.getStatus() == MainView.Status.OPEN) {
			//左侧边栏打开，关闭并拦截链式传递
			mMainView.close();
			// Returning true sends the rest of this gesture to this view instead of its children.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
