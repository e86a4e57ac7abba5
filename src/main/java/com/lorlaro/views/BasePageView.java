/*
 * Page container that links its focus-scaling children back to itself and reports focus moves as
 * page changes. After each layout it finds every BaseScaleView by content description and hands it
 * this page. A child that gains focus records itself as the last focused view and calls
 * notifyPageChange, which passes the stored page number to the listener.
 */
package com.lorlaro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * BasePageViews
 * 
 */
public class BasePageView extends RelativeLayout {

	public interface OnNotifyPageChangeListener {
		public void onPageChange(int page);
	}

	private int mPage;

	private boolean mInitial = false;
	private Context mContext;

	// 用于记录获得的最后一个焦点ScaleView
	private BaseScaleView mLastFocusScaleView = null;
	private OnNotifyPageChangeListener mOnPageChangeListener;

	public BasePageView(Context context) {
		super(context);
		mContext = context;

	}

	public BasePageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

	}

	public BasePageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

	}

	/**
	 * The page number is only stored here; it is the value notifyPageChange reports, and nothing
	 * in this class derives it.
	 */
	public final void setPage(int page) {
		mPage = page;
	}

	public final int getPage() {
		return mPage;
	}

	/**
	 * 查找页面下所有的焦点特效组件
	 */
	private void findScaleView() {
		ArrayList<View> list = new ArrayList<View>();
		// Matches views whose content description contains this text, ignoring case; BaseScaleView
		// sets that description in onFinishInflate, so only inflated instances are found.
		this.findViewsWithText(list, "BaseScaleView", FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		int size = list.size();
		for(int i=0;i<size;i++) {
			((BaseScaleView)list.get(i)).setBasePageView(this);
		}
		
	}
	
	/**
	 * 记录此页面中最后获得焦点的ScalView组件
	 * @param focusScaleView
	 */
	public void setLastFocusScaleView(BaseScaleView focusScaleView) {
		mLastFocusScaleView = focusScaleView;
	}
	
	/**
	 * 获取此页面中最后获得焦点的ScalView组件
	 * @return
	 */
	public BaseScaleView getLastFocusScaleView() {
		return mLastFocusScaleView;
	}

	public void onResume() {

	}

	public void onPause() {

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!mInitial) {
			mInitial = true;
		}
		// Runs on every layout pass, so scale views added after the first pass are linked as soon
		// as the next layout happens.
		findScaleView();
	}

	/**
	 * 页面发生变化的通知
	 */
	public void notifyPageChange() {
		// Without a listener, focus changes still record the last focused view but report nothing.
		if(mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageChange(mPage);
		}
	}
	
	public void setOnPageChangeListener(OnNotifyPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}
}
