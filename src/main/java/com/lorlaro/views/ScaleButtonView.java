/*
 * An ImageButton that, when animation is enabled, scales up on gaining focus and back on losing
 * it, and plays the hosting activity's sound on each click. It registers itself with super as the
 * real click and focus listener, while the overridden setters only store delegates that its own
 * handlers call. The scale animations are built once on first layout from the measured size and
 * the pivot fractions, and executeTo() plays them. A key listener and the focus listener share two
 * flags that track whether focus moved between key events.
 */
package com.lorlaro.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;

import com.android.internal.R;
import com.lorlaro.phone.activity.FullScreenActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
*此资料架构分为
*第一部分:业务逻辑
*第二部分:动画效果
*第三部分:焦点事件处理
*/
public class ScaleButtonView extends ImageButton implements View.OnClickListener {
	/*************************************************************************
	 * 抽取轴心点
	 */
	public static class Pivot {
		/**
		 * Fractions of the view's width or height, used as RELATIVE_TO_SELF pivots for the scale
		 * animations.
		 */
		public static final float LEFT = 0.0f;
		public static final float CENTER = 0.5f;
		public static final float RIGHT = 1.0f;
		public static final float TOP = 0.0f;
		public static final float BOTTOM = 1.0f;
	}

	/*************************************************************************
	 * 第一部分:业务逻辑
	 */
	private boolean mEnableAnimal = false;
	private boolean mIsBringToFront = false;
	/**
	 * focusFlag is set by every focus change and cleared after every key event, so on a key
	 * release it shows whether focus moved since the previous key event; downFlag marks a key
	 * press not yet released.
	 */
	private boolean focusFlag = false;
	private boolean downFlag = false;

	public ScaleButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		// Clicks always reach onClick(this); the overridden setOnClickListener only replaces the
		// delegate.
		super.setOnClickListener(this);
		// Field initializers such as mOnClickListener = null run only after super(...) returns, so
		// the delegate built here from android:onClick is stored after them and kept.
		TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.View, defStyle, 0);
		int n = a.getIndexCount();
		for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            // index of the android:onClick attribute in the View styleable
            if (attr == R.styleable.View_onClick) {
                if (context.isRestricted()) {
                    throw new IllegalStateException("The android:onClick attribute cannot "
                            + "be used within a restricted context");
                }

                final String handlerName = a.getString(attr);
                if (handlerName != null) {
                    setOnClickListener(new OnClickListener() {
                        private Method mHandler;

                        public void onClick(View v) {
                            // The public handlerName(View) method is looked up on the context's
                            // class at the first click and cached; getMethod finds only public
                            // methods, inherited ones included.
                            if (mHandler == null) {
                                try {
                                    mHandler = getContext().getClass().getMethod(handlerName,
                                            View.class);
                                } catch (NoSuchMethodException e) {
                                    int id = getId();
                                    // The id's resource entry name is added to the message only
                                    // when the view has an id.
                                    String idText = id == NO_ID ? "" : " with id '"
                                            + getContext().getResources().getResourceEntryName(
                                                id) + "'";
                                    throw new IllegalStateException("Could not find a method " +
                                            handlerName + "(View) in the activity "
                                            + getContext().getClass() + " for onClick handler"
                                            + " on view " + ScaleButtonView.this.getClass() + idText, e);
                                }
                            }

                            // Errors thrown inside the handler arrive wrapped in
                            // InvocationTargetException and are rethrown as IllegalStateException.
                            try {
                                mHandler.invoke(getContext(), ScaleButtonView.this);
                            } catch (IllegalAccessException e) {
                                throw new IllegalStateException("Could not execute non "
                                        + "public method of the activity", e);
                            } catch (InvocationTargetException e) {
                                throw new IllegalStateException("Could not execute "
                                        + "method of the activity", e);
                            }
                        }
                    });
                }
            }
        }
		a.recycle();
	}

	public ScaleButtonView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScaleButtonView(Context context) {
		super(context);
		mContext = context;
		super.setOnClickListener(this);
	}

	private View.OnClickListener mOnClickListener = null;

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		mOnClickListener = listener;
	}

	public void setBringToFront(boolean front) {
		mIsBringToFront = front;
	}

	private boolean mAttach;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The drawing cache is switched on at the first attach only; later re-attaches skip it.
		if (!mAttach) {
			mAttach = !mAttach;
			this.setDrawingCacheEnabled(true);
		}
	}

	/**
	 * Stored fractions, not pixels; changes after the first layout leave the animations already
	 * built unchanged.
	 */
	private float mPivotY = Pivot.CENTER;

	@Override
	public float getPivotY() {
		return mPivotY;
	}

	@Override
	public void setPivotY(float y) {
		mPivotY = y;
	}

	private float mPivotX = Pivot.CENTER;

	@Override
	public float getPivotX() {
		return mPivotX;
	}

	@Override
	public void setPivotX(float x) {
		mPivotX = x;
	}

	public boolean getEnableAnimal() {
		return mEnableAnimal;
	}

	public void setEnableAnimal(boolean hasAnimal) {
		this.mEnableAnimal = hasAnimal;
	}

	/*************************************************************************
	 * 第二部分:动画效果
	 */
	private boolean mInitial;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs only when inflated from XML: focus changes go through mFocusChangeListener, and the
		// button is made non-focusable in both key and touch mode.
		super.setOnFocusChangeListener(mFocusChangeListener);
		this.setOnKeyListener(mOnKeyListener);
		this.setSoundEffectsEnabled(false);
		this.setFocusable(false);
		this.setFocusableInTouchMode(false);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Built once, after the first layout has set the measured size the factors depend on;
		// until then executeTo() finds null and does nothing.
		if (!mInitial) {
			mInitial = !mInitial;
			mEnlarger = getScaleAnim(true);
			mLessen = getScaleAnim(false);
		}
	}

	private Animation mEnlarger;
	private Animation mLessen;

	private Animation getScaleAnim(boolean enlarger) {
		float fromX = 1.0f;
		float toX = 1.0f;
		float fromY = 1.0f;
		float toY = 1.0f;
		int mDuration;
		int width = this.getMeasuredWidth();
		int height = this.getMeasuredHeight();
		float interval = 15;
		if (enlarger) {
			fromX = 1.0f;
			fromY = 1.0f;
			// The longer side grows by 15 px and the other by the same factor, keeping the aspect
			// ratio: 200 x 100 gives toX = 215/200 = 1.075 and toY = (100 + 100*15/200)/100 =
			// 1.075.
			if (width >= height) {
				toX = (width + interval) / width;
				toY = (height + (height) * interval / width) / height;
			} else {
				toX = (width + (width) * interval / height) / width;
				toY = (height + interval) / height;
			}
			mDuration = 175;
		} else {
			if (width >= height) {
				fromX = (width + interval) / width;
				fromY = (height + (height) * interval / width) / height;
			} else {
				fromX = (width + (width) * interval / height) / width;
				fromY = (height + interval) / height;
			}
			toX = 1.0f;
			toY = 1.0f;
			mDuration = 125;
		}

		Animation mAnimation = new ScaleAnimation(fromX, toX, fromY, toY,
				Animation.RELATIVE_TO_SELF, mPivotX,
				Animation.RELATIVE_TO_SELF, mPivotY);
		// Fill-after holds the end scale once the animation finishes, so the enlarged state lasts
		// until the shrink runs.
		mAnimation.setFillAfter(true);
		mAnimation.setDuration(mDuration);
		return mAnimation;
	}

	public void executeTo(boolean enlarger) {
		if (!mEnableAnimal) {
			return;
		}
		Animation mAnimation = null;
		if (enlarger) {
			mAnimation = mEnlarger;
		} else {
			mAnimation = mLessen;
		}
		if (mAnimation != null) {
			startAnimation(mAnimation);
		}
	}

	@Override
	public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
		mOnFocusChangeListener = l;
	}
	private OnFocusChangeListener mOnFocusChangeListener;

	private OnFocusChangeListener mFocusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// 如果有回调的话回调用户的相关方法
			if (mOnFocusChangeListener != null) {
				mOnFocusChangeListener.onFocusChange(v, hasFocus);
			}
			// 当前状态是否获得焦点
			focusFlag = true;
			if (downFlag) {
				downFlag = false;
			}
			// Only with setBringToFront(true) is the focused button raised above its siblings.
			if (hasFocus && mIsBringToFront) {
				bringToFront();
			}
			// Gaining focus plays the enlarge animation and losing it the shrink, both only when
			// animation is enabled.
			executeTo(hasFocus);
		}
	};

	private Context mContext;

	OnKeyListener mOnKeyListener = new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				downFlag = true;
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				// On a release with no focus change since the last key event, only downFlag is
				// cleared.
				if (!focusFlag) {
					if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
							|| (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)
							|| (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
						
					}
					downFlag = false;

				}

			}
			focusFlag = false;
			// Returning false leaves every key event to the default handling.
			return false;
		}
	};

	
	/**
	 * Plays the sound before forwarding, and passes this view, not v, to the delegate.
	 */
	@Override
	public void onClick(View v) {
		((FullScreenActivity) mContext).playSoundEffect(1);
		// Without a delegate only the sound plays.
		if(mOnClickListener!=null){
			mOnClickListener.onClick(this);
		}
	}

}
