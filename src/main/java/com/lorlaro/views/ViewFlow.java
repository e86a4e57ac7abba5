/*
 * Lays each attached page out at its adapter position times the view width, so the scroll offset
 * alone decides which page shows. A drag scrolls directly, clamped between the first and last
 * page. On release, the offset and the fling velocity pick a target page, and slideTo animates
 * there. The animation runs as a Runnable that reposts itself every 16 ms while the Scroller is
 * running, and its last step reports the page when mSwitched is set. mCurrentIndex, mLoadedViews
 * and mScroller are shared by populate, onLayout, the touch handlers and that Runnable.
 */
package com.lorlaro.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

import com.lorlaro.phone.R;

/**
 * Horizontal pager of adapter views, one full-size page at a time (first-run guide). Pages
 * change by a swipe or fling, or by slideTo; the listener and the indicator hear of the new
 * page when the slide ends. Only the pages within "sidebuffer" of the current one are attached.
 */
public class ViewFlow extends ViewGroup {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private static final int SNAP_VELOCITY = 1000;
	private Adapter mAdapter;
	private SparseArray<View> mLoadedViews = new SparseArray<View>();
	private int mCurrentIndex = 0;
	/**
	 * The number of pages kept attached on each side of the current one. With the default of 2,
	 * current page 5 and ten pages, pages 3 to 7 are attached.
	 */
	private int mSideBuffer = 2;
	private int mDuration = 500;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private float mLastMotionX;
	/**
	 * Set once a move passes the touch slop. It keeps onLayout from snapping the scroll back to
	 * the page in the middle of a drag.
	 */
	private boolean mDragging = false;
	/** Set when a slide changes the page, so its end tells the listener. */
	private boolean mSwitched = false;
	private ViewSwitchListener mViewSwitchListener;
	private FlowIndicator mIndicator;

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		mSideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, mSideBuffer);
		a.recycle();
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		mCurrentIndex = 0;
		populate();
	}

	public void setOnViewSwitchListener(ViewSwitchListener l) {
		mViewSwitchListener = l;
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		mIndicator = indicator;
		mIndicator.setViewFlow(this);
	}

	/** Duration in milliseconds of the slide to a page. */
	public void setDuration(int duration) {
		mDuration = duration;
	}

	/** Slides to the page at index; the listener is told when the slide ends. */
	public void slideTo(int index) {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (count == 0) {
			return;
		}
		// Out-of-range indexes are clamped: -1 becomes 0, and 12 with ten pages becomes 9.
		index = Math.max(0, Math.min(index, count - 1));
		final int oldIndex = mCurrentIndex;
		mCurrentIndex = index;
		populate();
		// Only one chain of step callbacks runs at a time. Without this, two chains would both
		// advance the scroll and both report the switch.
		removeCallbacks(mScrollStep);
		// The scroll distance is measured from the current offset. With a width of 480, an offset
		// of 300 and index 1, the distance is 180.
		mScroller.startScroll(getScrollX(), 0, index * getWidth() - getScrollX(), 0, mDuration);
		// The OR keeps a switch that is still pending from an interrupted slide. A slide
		// redirected to the page it was already heading for still reports that page.
		mSwitched = mSwitched || oldIndex != index;
		post(mScrollStep);
	}

	// Steps the slide by posted messages rather than computeScroll, so it does not depend on
	// drawing.
	private final Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postDelayed(this, 16);
			} else if (mSwitched) {
				mSwitched = false;
				View view = mLoadedViews.get(mCurrentIndex);
				if (mViewSwitchListener != null) {
					mViewSwitchListener.onSwitched(view, mCurrentIndex);
				}
				if (mIndicator != null) {
					mIndicator.onSwitched(view, mCurrentIndex);
				}
			}
		}
	};

	/** Attaches the pages within the side buffer of the current one and drops the others. */
	private void populate() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		int first = Math.max(0, mCurrentIndex - mSideBuffer);
		// With no pages, last is -1. All loaded views are then removed and none are added.
		int last = Math.min(count - 1, mCurrentIndex + mSideBuffer);
		// Walks backwards because removeAt shifts the entries after the removed one.
		for (int i = mLoadedViews.size() - 1; i >= 0; i--) {
			int index = mLoadedViews.keyAt(i);
			if (index < first || index > last) {
				removeView(mLoadedViews.valueAt(i));
				mLoadedViews.removeAt(i);
			}
		}
		for (int i = first; i <= last; i++) {
			if (mLoadedViews.get(i) == null) {
				View child = mAdapter.getView(i, null, this);
				mLoadedViews.put(i, child);
				addView(child);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		for (int i = 0; i < mLoadedViews.size(); i++) {
			// A page's left edge is its adapter index times the width, so index 3 at width 480
			// starts at 1440.
			int left = mLoadedViews.keyAt(i) * w;
			mLoadedViews.valueAt(i).layout(left, 0, left + w, b - t);
		}
		// Snaps to the current page only when no slide or drag is running, so a relayout does not
		// cut a slide short.
		if (mScroller.isFinished() && !mDragging) {
			scrollTo(mCurrentIndex * w, 0);
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			mIndicator.onScrolled(h, v, oldh, oldv);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastMotionX = ev.getX();
			mDragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
			mDragging = true;
		}
		// Once a move passes the slop, returning true takes the gesture away from the pages. Taps
		// and small moves stay with the children.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A width of 0 would make the page division on release divide by zero.
		if (mAdapter == null || getWidth() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			mDragging = true;
			int max = (mAdapter.getCount() - 1) * getWidth();
			// Moving the finger left lowers x and raises the scroll offset. The result is clamped
			// to between 0 and the last page's offset.
			scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (mLastMotionX - x))), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			// Rounds the offset to the nearest page. With a width of 480, an offset of 700 gives
			// (700 + 240) / 480 = 1.
			int target = (getScrollX() + getWidth() / 2) / getWidth();
			// A positive velocity means the finger moved right, toward the previous page. At page
			// 2 with offset 1000 and a velocity of 1500, the target becomes 1 even though less
			// than half a page was dragged. slideTo clamps a result of -1 or of count to the
			// range.
			if (velocity > SNAP_VELOCITY && target >= mCurrentIndex) {
				target = mCurrentIndex - 1;
			} else if (velocity < -SNAP_VELOCITY && target <= mCurrentIndex) {
				target = mCurrentIndex + 1;
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			slideTo(target);
			break;
		}
		return true;
	}
}
