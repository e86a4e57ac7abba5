/*
 * Slides this layout's content vertically by mMenuScollerHeight and animates a shade and a submenu
 * overlay on top of it. open() and close() set mStatus at once, start a Scroller toward a scroll y
 * of -mMenuScollerHeight or 0 and animate the shade. computeScroll() then steps the scroll each
 * frame and, once the Scroller stops, reports a changed status to the listener. handleEvent()
 * feeds a caller's touches through a GestureDetector so drags move the content. The child views
 * are found in onFinishInflate(), which must run before open(), close() or the submenu methods.
 */
package com.lorlaro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.lorlaro.phone.R;

public class MainView extends RelativeLayout {
	private final static String TAG = "MainView";
	
	public enum Status {
		OPEN, CLOSE
	}
	
	/**
	 * Target state, changed as soon as open() or close() is called while the scroll may still be
	 * moving.
	 */
	private Status mStatus=Status.CLOSE;
	
	private Scroller mScroller;
	private GestureDetector mGestureDetector;
	
	private int mMenuScollerHeight = 152;
	
	public interface OnMenuStatusChangeListener{
		public void OnStatusChange(Status status);
	}
	
private OnMenuStatusChangeListener mOnMenuChangeListener;
	
	public void setOnMenuChangeListener(OnMenuStatusChangeListener li){
		mOnMenuChangeListener = li;
	}
	
	/**
	 * Last status handed to the listener; computeScroll() compares it with mStatus to report each
	 * change once.
	 */
	Status mPreStatus = mStatus;
	private Animation mOpenAnim,mCloseAnim;
	
	public interface OnSubMenuListener{
		void OnClose();
	}
	private OnSubMenuListener mOnSubMenuListener;
	public void setOnSubMenuListener(OnSubMenuListener onSubMenuListener){mOnSubMenuListener =onSubMenuListener;}
	
	
	public MainView(final Context context) {
		this(context, null);
	}

	public MainView(Context context, AttributeSet attrs) {
		super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector =new GestureDetector(context, new CustomGestureListener());
        mOpenAnim = AnimationUtils.loadAnimation(context, R.anim.alpha_anim_open);
        mCloseAnim = AnimationUtils.loadAnimation(context, R.anim.alpha_anim_close);
	}
	
    @Override
    protected void onFinishInflate() {
    	// Adding 0.5 before the int cast rounds to the nearest pixel, for example 152.7 becomes 153.
    	mMenuScollerHeight=(int) (getResources().getDimension(R.dimen.menu_scoller_bg_height) +0.5);
    	
    	mShade=findViewById(R.id.shade);
    	
    	mSubmenu = findViewById(R.id.submenu);
    	// Any touch on the visible overlay asks the listener to close it, and returning true keeps
    	// touches from reaching views beneath it.
    	mSubmenu.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(mSubmenu.getVisibility() == View.VISIBLE && mOnSubMenuListener != null){
					mOnSubMenuListener.OnClose();
				}
				return true;
			}
		});
    	mSubmenuCon = findViewById(R.id.submenu_con);
    	
    	    	
    	if(mStatus==Status.OPEN){
    		smoothScrollTo(0, -mMenuScollerHeight);
    	}   	
    	
    	super.onFinishInflate();
    }
    
    RelativeLayout mSubmenu;
    RelativeLayout mShade;
    RelativeLayout mSubmenuCon;
    public View getSubMenuView(){
    	return mSubmenu;
    }
    
    public void setSubMenu(final View view){
    	// A null view, or a layout without submenu_con, leaves the container unchanged; otherwise
    	// it holds only the new view.
    	if( view != null && mSubmenuCon != null){
    		mSubmenuCon.removeAllViews();
    		mSubmenuCon.addView(view);
    	}
    }
    
    public void openSubMenu(){
    	mSubmenu.setVisibility(View.VISIBLE);
    	mSubmenu.startAnimation(mOpenAnim);
    }
    
    public void closeSubMenu(){
    	mSubmenu.startAnimation(mCloseAnim);
    	mSubmenu.setVisibility(View.INVISIBLE);
    }
	
	public void switcher() {
		if (mStatus==Status.OPEN) {
			close();
		} else {
			open();
		}
	}
	
	public void open() {
		
		mStatus=Status.OPEN;
		
		smoothScrollTo(0, -mMenuScollerHeight);
		mShade.setVisibility(View.VISIBLE);
		mShade.startAnimation(mOpenAnim);
	}

	public void close() {
		mStatus=Status.CLOSE;
		
		smoothScrollTo(0, 0);
		mShade.setVisibility(View.GONE);
		mShade.startAnimation(mCloseAnim);
	}
	
	public Status getStatus() {
		return mStatus;
	}
	
	/**
	 * The distance is measured from the Scroller's final position, not the current one, so a call
	 * made mid-animation still ends exactly at fy: final y -153 and target 0 give dy = 153.
	 */
	public void smoothScrollTo(int fx,int fy){
		int dx=fx-mScroller.getFinalX();
		int dy=fy-mScroller.getFinalY();
		smoothScrollBy(dx, dy);
	}
	
    public void smoothScrollBy(int dx, int dy) {
        mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), 
        		dx, dy);
        // The redraw makes the framework call computeScroll(), which applies the scroll frame by
        // frame.
        invalidate();
    }

    class CustomGestureListener implements GestureDetector.OnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// distanceY is the vertical distance since the last scroll event; a negative value is a
			// downward finger drag.
			int dis=(int)distanceY;
			Log.i(TAG, dis + ".");
			// Drags only move toward the other state: while closed only a downward drag scrolls,
			// so a distanceY of -10 moves the scroll y from 0 to -10, and while open only an
			// upward drag does.
			if (mStatus==Status.CLOSE) {
				if (dis<0)
					smoothScrollBy(0, dis);
			} else {
				if (dis>0)
					smoothScrollBy(0,dis);
			}
			return true;
		}
		
		@Override
		public void onShowPress(MotionEvent e) {
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
    }
	
	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}else if(mOnMenuChangeListener!=null && mPreStatus!=mStatus){
			mPreStatus=mStatus;
			mOnMenuChangeListener.OnStatusChange(mStatus);
		}
		super.computeScroll();
	}
	
    public boolean handleEvent(MotionEvent ev) {
    	switch(ev.getAction()) {
    	// The up event is reported as unhandled and never reaches the detector.
    	case MotionEvent.ACTION_UP:
    		return false;
    	}
    	return mGestureDetector.onTouchEvent(ev);
    }
}
