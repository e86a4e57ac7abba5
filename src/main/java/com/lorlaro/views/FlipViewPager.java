/*
 * Keeps at most three pages alive through the PagerAdapter, the current one and one on each side,
 * and lays each at x = position × width, so a turn is just a horizontal scroll of this group.
 * Touch dragging scrolls directly. On release the nearest page, or the next one after a fast
 * fling, is passed to setCurrentItem, which animates with a Scroller stepped by a posted Runnable.
 * mCurItem, mItems and mDragging are shared by populate, onLayout and the touch code. Listeners
 * get selection, scroll offset and state changes.
 */
package com.lorlaro.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pager of the reading screen. The current page and its two neighbours are instantiated through
 * the PagerAdapter and laid out side by side at full size; a page turn slides to the next one.
 * Pages turn by swipe or fling, or by setCurrentItem (the timed auto turn).
 */
public class FlipViewPager extends ViewGroup {

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	/**
	 * Passed to onPageScrollStateChanged and stored in mScrollState.
	 */
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;
	/**
	 * Length of an animated turn in milliseconds, given to startScroll.
	 */
	private static final int FLIP_DURATION = 400;
	/**
	 * In pixels per second, since the velocity is computed with computeCurrentVelocity(1000).
	 */
	private static final int SNAP_VELOCITY = 1000;

	private PagerAdapter mAdapter;
	/** Instantiated items by position. */
	private SparseArray<Object> mItems = new SparseArray<Object>();
	/**
	 * Kept within 0..count-1 by setCurrentItem; populate builds its window around it.
	 */
	private int mCurItem = 0;
	private int mScrollState = SCROLL_STATE_IDLE;
	private OnPageChangeListener mOnPageChangeListener;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	/**
	 * Updated on each dragging move, so every event scrolls only by the distance moved since the
	 * previous one.
	 */
	private float mLastMotionX;
	/**
	 * Set by both touch methods; onLayout reads it so that it does not snap the scroll while a
	 * drag is under way.
	 */
	private boolean mDragging = false;

	public FlipViewPager(Context context) {
		this(context, null);
	}

	public FlipViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * The old pages are destroyed through the old adapter; the scroll offset is moved back to page
	 * 0 by the next onLayout that runs while no turn or drag is active.
	 */
	public void setAdapter(PagerAdapter adapter) {
		if (mAdapter != null) {
			for (int i = 0; i < mItems.size(); i++) {
				mAdapter.destroyItem(this, mItems.keyAt(i), mItems.valueAt(i));
			}
			mItems.clear();
			removeAllViews();
		}
		mAdapter = adapter;
		mCurItem = 0;
		populate();
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	/** True while a page turn is animating. */
	public boolean isScrolling() {
		return !mScroller.isFinished();
	}

	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}

	/**
	 * The adapter's count is read on every call, as the reading screen grows its page list after
	 * unzipping.
	 */
	public void setCurrentItem(int item, boolean smoothScroll) {
		if (mAdapter == null || mAdapter.getCount() <= 0) {
			return;
		}
		// Clamped to the present count: with 5 pages, 7 becomes 4 and -2 becomes 0.
		item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
		// Computed before mCurItem changes, so onPageSelected is fired only for a real change,
		// after the scroll has started or jumped.
		boolean selected = item != mCurItem;
		mCurItem = item;
		// Pages around the target are instantiated before scrolling so that they exist when they
		// come into view.
		populate();
		// Cancels any queued step, so an earlier turn cannot keep stepping alongside the new one.
		removeCallbacks(mScrollStep);
		// For example, width 1080, item 2 and scrollX 1080 give dx 1080: one page to the right.
		int dx = item * getWidth() - getScrollX();
		// When there is no smooth scroll or no distance to cover, the pager jumps immediately and
		// reports idle.
		if (smoothScroll && dx != 0) {
			mScroller.startScroll(getScrollX(), 0, dx, 0, FLIP_DURATION);
			setScrollState(SCROLL_STATE_SETTLING);
			post(mScrollStep);
		} else {
			mScroller.forceFinished(true);
			scrollTo(item * getWidth(), 0);
			setScrollState(SCROLL_STATE_IDLE);
		}
		if (selected && mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(item);
		}
	}

	// Steps the turn by posted messages rather than computeScroll, so it does not depend on
	// drawing.
	private final Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			// Steps about every 16 ms; once the Scroller reports the turn finished, the state
			// becomes idle and no further step is posted.
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postDelayed(this, 16);
			} else {
				setScrollState(SCROLL_STATE_IDLE);
			}
		}
	};

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int w = getWidth();
		if (w > 0 && mOnPageChangeListener != null) {
			// With width 1000 and l 2500, this reports position 2, offset 0.5 and 500 pixels.
			mOnPageChangeListener.onPageScrolled(l / w, (l % w) / (float) w, l % w);
		}
	}

	private void setScrollState(int state) {
		// Only real state changes reach the listener; setting the same state again is silent.
		if (mScrollState != state) {
			mScrollState = state;
			if (mOnPageChangeListener != null) {
				mOnPageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}

	/** Keeps the current item and its neighbours instantiated, and destroys the others. */
	private void populate() {
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		// The window is mCurItem±1 clipped to the list: with 10 pages, item 0 keeps 0–1, item 5
		// keeps 4–6 and item 9 keeps 8–9; with 0 pages every item is destroyed.
		int first = Math.max(0, mCurItem - 1);
		int last = Math.min(count - 1, mCurItem + 1);
		// Walks backwards because removeAt shifts the later indices down.
		for (int i = mItems.size() - 1; i >= 0; i--) {
			int position = mItems.keyAt(i);
			if (position < first || position > last) {
				mAdapter.destroyItem(this, position, mItems.valueAt(i));
				mItems.removeAt(i);
			}
		}
		for (int position = first; position <= last; position++) {
			// Pages already alive are kept; only missing positions are instantiated.
			if (mItems.get(position) == null) {
				mItems.put(position, mAdapter.instantiateItem(this, position));
			}
		}
	}

	/** Position of the item shown by child, or -1 for a view left behind by destroyItem. */
	private int positionOf(View child) {
		// Scans at most the three live items; a child with no match returns -1.
		for (int i = 0; i < mItems.size(); i++) {
			if (mAdapter.isViewFromObject(child, mItems.valueAt(i))) {
				return mItems.keyAt(i);
			}
		}
		return -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child is forced to exactly the pager's own measured size.
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// A page is placed at its adapter position: with width 1080, page 3 spans x 3240 to
			// 4320.
			int position = mAdapter == null ? -1 : positionOf(child);
			if (position < 0) {
				// A child with no live item is given zero size, so it draws nothing.
				child.layout(0, 0, 0, 0);
			} else {
				child.layout(position * w, 0, position * w + w, b - t);
			}
		}
		// After a resize, the scroll returns to the current page; this is skipped during a turn or
		// a drag so that neither of them jumps.
		if (mScroller.isFinished() && !mDragging) {
			scrollTo(mCurItem * w, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Down records the start x and clears the drag; a move beyond the touch slop starts a
		// drag, and returning true from then on takes the gesture away from the children.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastMotionX = ev.getX();
			mDragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
			mDragging = true;
			setScrollState(SCROLL_STATE_DRAGGING);
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no pages or zero width, the gesture is declined, so no scrolling happens.
		if (mAdapter == null || mAdapter.getCount() == 0 || getWidth() == 0) {
			return false;
		}
		// Created on the first event and recycled on up or cancel, so each gesture gets a fresh
		// tracker.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		int w = getWidth();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag can also start here, when the events reach this view without having been
			// intercepted.
			if (!mDragging && Math.abs(x - mLastMotionX) > mTouchSlop) {
				mDragging = true;
				setScrollState(SCROLL_STATE_DRAGGING);
			}
			if (mDragging) {
				int max = (mAdapter.getCount() - 1) * w;
				// The scroll follows the finger, clamped to 0..(count-1)×width: with 3 pages of
				// 1000 px, that is at most 2000.
				scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (mLastMotionX - x))), 0);
				mLastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (mDragging) {
				mDragging = false;
				// Nearest page: with width 1000, scrollX 1400 gives 1 and scrollX 1600 gives 2.
				int target = (getScrollX() + w / 2) / w;
				// A fast fling overrides the nearest page: a positive velocity of 1500 with
				// current page 2 and target 2 turns back to page 1, while a negative one moves
				// forward.
				if (velocity > SNAP_VELOCITY && target >= mCurItem) {
					target = mCurItem - 1;
				} else if (velocity < -SNAP_VELOCITY && target <= mCurItem) {
					target = mCurItem + 1;
				}
				// setCurrentItem clamps the target, so a fling target of -1 or of the page count
				// becomes a valid page.
				setCurrentItem(target, true);
			}
			break;
		}
		// Once past the early return, every event is consumed, so the rest of the gesture keeps
		// arriving here.
		return true;
	}
}
