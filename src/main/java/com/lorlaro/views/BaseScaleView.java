/*
 * Focusable tile made of a full-size content layout and a full-size ImageButton proxy; the proxy
 * is added after the content, so it is drawn on top. The proxy takes focus, clicks and touches and
 * forwards each to listeners stored on the tile, always with the tile as the source. On focus
 * changes the tile enlarges or shrinks the whole view, using scale animations that onLayout builds
 * from the measured size and the pivot, and it tells the owning BasePageView which tile was
 * focused last. Clicks play the activity's sound effect before reaching the click listener, so the
 * context must be a FullScreenActivity.
 */
package com.lorlaro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lorlaro.phone.R;
import com.lorlaro.phone.activity.FullScreenActivity;

/**
 * 焦点放大特效组件
 *
 */
public class BaseScaleView extends RelativeLayout implements View.OnFocusChangeListener, View.OnClickListener, View.OnTouchListener {

	private boolean mInitial;
	private boolean mAttach;
	private RelativeLayout mContent;
	private ImageButton mProxy;
	/**
	 * Built in onLayout and null until the first layout, so executeTo does nothing before then.
	 */
	private Animation mEnlarger;
	private Animation mLessen;
	private boolean mIsBringToFront = false;

	private Context mContext;
	/**
	 * 当前的页面
	 */
	private BasePageView mBasePageView = null;
	private OnClickListener mOnClickListener;
	private OnTouchListener mOnTouchListener;
	private OnFocusChangeListener mOnFocusChangeListener = null;

	private boolean focusFlag = false;
	private boolean downFlag = false;
	/**
	 * Off by default; focus changes animate only after setEnableAnimation(true).
	 */
	private boolean mEnableAnimation = false;
	
	/**
	 * 动画缩放的中心点Y
	 */
	private float mPivotY = Pivot.CENTER;
	/**
	 * 动画缩放的中心点X
	 */
	private float mPivotX = Pivot.CENTER;

	/**
	 * Fractions of the view's own size, used with RELATIVE_TO_SELF: 0 is the top or left edge, 1
	 * the bottom or right edge, and 0.5 the middle.
	 */
	public static class Pivot {
		public static final float TOP = 0.0f;
		public static final float BOTTOM = 1.0f;
		public static final float LEFT = 0.0f;
		public static final float RIGHT = 1.0f;
		public static final float CENTER = 0.5f;
	}

	public BaseScaleView(Context context) {
		super(context);
		init(context);
	}

	public BaseScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BaseScaleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * With the default proxy, which is not focusable, this request has no effect until the proxy
	 * is made focusable, for example through getProxy.
	 */
	public void setFocus() {
		mProxy.requestFocus();
	}
	
	public void setEnable(boolean enabled) {
		mProxy.setEnabled(enabled);
	}
	
	public void setClickable(boolean clickable) {
		mProxy.setClickable(clickable);
	}

	public boolean isEnableAnimation() {
		return mEnableAnimation;
	}

	public void setEnableAnimation(boolean mEnableAnimation) {
		this.mEnableAnimation = mEnableAnimation;
	}

	/**
	 * 初始化
	 * @param context 上下文
	 */
	private void init(Context context) {
		mContext = context;
		
		// The content is added first, so the proxy added next sits above it and receives the
		// input.
		if(mContent == null) {
			LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mContent = new RelativeLayout(context);
			mContent.setLayoutParams(contentParams);
			addView(mContent);
		}
		
		if (mProxy == null) {
			LayoutParams proxyParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mProxy = new ImageButton(context);
			mProxy.setLayoutParams(proxyParams);
			mProxy.setBackgroundResource(R.drawable.focus_selector);
			//默认为不可获得焦点状态
			mProxy.setFocusable(false);
			//设置进入触摸模式是否可获得焦点。此处为false:进入触摸模式会自动失去焦点
			mProxy.setFocusableInTouchMode(false);
			mProxy.setOnFocusChangeListener(this);
			mProxy.setOnClickListener(this);
			mProxy.setOnTouchListener(this);
			mProxy.setId(99999999);
			mProxy.setSoundEffectsEnabled(false);
			addView(mProxy);
		}
	}
	
	/**
	 * 设置内容View的边距
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void setContentMargin(int left, int top, int right, int bottom) {
		// Relies on the RelativeLayout.LayoutParams set in init; the margins shrink only the
		// content, while the proxy still covers the full tile.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mContent.getLayoutParams();
		params.setMargins(left, top, right, bottom);
		mContent.setLayoutParams(params);
	}
	
	/**
	 * 把子组件移到最前
	 */
	public void bringContentToFront(){
		mContent.bringToFront();
	}
	
	/**
	 * 把代理组件移到最前
	 */
	public void bringFocusToFront(){
		mProxy.bringToFront();
	}

	/**
	 * 获取代理组件
	 * @return
	 */
	public ImageButton getProxy() {
		return mProxy;
	}
	
	/**
	 * A null proxy is ignored. Any other proxy is wired to this view, gets the same fixed id as
	 * the default one, and replaces the old proxy as the last child, so it sits above the content;
	 * its own focusability is left as given.
	 */
	public void setProxy(ImageButton proxy) {
		if(proxy != null) {
			proxy.setFocusableInTouchMode(false);
			proxy.setOnFocusChangeListener(this);
			proxy.setOnFocusChangeListener(this);
			proxy.setOnClickListener(this);
			proxy.setOnTouchListener(this);
			proxy.setId(99999999);
			proxy.setSoundEffectsEnabled(false);
			this.removeView(mProxy);
			this.addView(proxy);
			mProxy = proxy;
		}
	}

	/**
	 * 把视图添加到组件的子视图中
	 * @param contentView 视图
	 */
	public void setContentView(View contentView) {
		// Previous content is always removed first, so passing null simply empties the content
		// area.
		mContent.removeAllViews();
		if(contentView != null) {
			mContent.addView(contentView);
		}
		
	}
	
	/**
	 * 更改内容视图的可视状态
	 * @param visiable 可视状态
	 */
	public void setContentVisiblity(int visiable) {
		mContent.setVisibility(visiable);
	}

	/**
	 * 获取焦点的Y轴的动画中心点坐标
	 */
	public float getPivotY() {
		return mPivotY;
	}

	/**
	 * 设置焦点的Y轴的动画中心点
	 */
	public void setPivotY(float pivotY) {
		// A new pivot takes effect only when onLayout next rebuilds the animations.
		mPivotY = pivotY;
	}

	/**
	 * 获取焦点的X轴的动画中心点坐标
	 */
	public float getPivotX() {
		return mPivotX;
	}

	/**
	 * 设置焦点的X轴的动画中心点
	 */
	public void setPivotX(float pivotX) {
		mPivotX = pivotX;
	}

	public void setFocusImage(int resId) {
		mProxy.setBackgroundResource(resId);
	}

	/**
	 * 设置获得焦点时是否移到最前
	 * @param isBringToFront 是否移到最前
	 */
	public void setBringToFront(boolean isBringToFront) {
		this.mIsBringToFront = isBringToFront;
	}

	public void setNextFocusDownId(int id) {
		mProxy.setNextFocusDownId(id);
	}

	public void setNextFocusUpId(int id) {
		mProxy.setNextFocusUpId(id);
	}

	public void setNextFocusLeftId(int id) {
		mProxy.setNextFocusLeftId(id);
	}

	public void setNextFocusRightId(int id) {
		mProxy.setNextFocusRightId(id);
	}

	/**
	 * Stores the listener instead of installing it on the tile; the proxy's events reach it
	 * through onClick, onTouch and onFocusChange, with this view as the source.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		mOnClickListener = listener;
	}

	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		mOnTouchListener = listener;
	}

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		mOnFocusChangeListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!mAttach) {
			mAttach = true;
			// Turned on once, at the first attach only.
			setDrawingCacheEnabled(true);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Marker that BasePageView searches for; a tile created in code without inflation never
		// gets it.
		setContentDescription("BaseScaleView");
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The animations are rebuilt whenever the bounds change, because the scale factors depend
		// on the measured size.
		if (!mInitial || changed) {
			mInitial = true;
			// 设置动画
			mEnlarger = getScaleAnim(true);
			mLessen = getScaleAnim(false);
		}
	}

	/**
	 * 获取放大或者缩小特效动画
	 * @param enlarger true 放大特效
	 * @return 放大缩小动画
	 */
	private Animation getScaleAnim(boolean enlarger) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		float fromX = 0f;
		float fromY = 0f;
		float toX = 0f;
		float toY = 0f;
		int duration = 175;
		float margin = 15.0f;
		if (enlarger) {
			fromX = 1.0f;
			fromY = 1.0f;
			// The 15 px margin goes on the longer side and the shorter side grows in proportion,
			// so both axes share one factor: 200x100 gives toX = 215/200 = 1.075 and toY = (100 +
			// 7.5)/100 = 1.075.
			if (width >= height) {
				toX = (width + margin) * 1.0f / width;
				toY = (height + height * margin / width) * 1.0f / height;
			} else {
				toX = (width + width * margin / height) * 1.0f / width;
				toY = (height + margin) * 1.0f / height;
			}
		} else {
			// Shrinking runs for 125 ms instead of 175 ms and goes from the enlarged factors back
			// to 1.
			duration -= 50;
			if (width >= height) {
				fromX = (width + margin) * 1.0f / width;
				fromY = (height + height * margin / width) * 1.0f / height;
			} else {
				fromX = (width + width * margin / height) * 1.0f / width;
				fromY = (height + margin) * 1.0f / height;
			}
			toX = 1.0f;
			toY = 1.0f;
		}
		Animation scaleAnim = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, mPivotX, Animation.RELATIVE_TO_SELF, mPivotY);

		// Fill-after keeps the enlarged size once the animation ends, until the shrink animation
		// runs.
		scaleAnim.setFillAfter(true);
		scaleAnim.setDuration(duration);
		return scaleAnim;
	}

	/**
	 * 执行放大或缩小动画
	 */
	public void executeTo(boolean enlarger) {
		if (isEnableAnimation()) {
			Animation ani = (enlarger ? mEnlarger : mLessen);
			if(ani != null)
				startAnimation(ani);
		}
	}

	/**
	 * @param basePageView the basePageView
	 */
	public void setBasePageView(BasePageView basePageView) {
		mBasePageView = basePageView;
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.view.View.OnFocusChangeListener#onFocusChange(android.view.View,
	 * boolean)
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		focusFlag = true;
		if (hasFocus) {
			// The last focused view is recorded before the page listener runs, so the listener can
			// read it through getLastFocusScaleView.
			if (mBasePageView != null){
				mBasePageView.setLastFocusScaleView(this);
				mBasePageView.notifyPageChange();
			}
			if (mIsBringToFront)
				bringToFront();
		}
		// Runs for both gaining and losing focus, so a tile that loses focus shrinks back.
		executeTo(hasFocus);
		if (mOnFocusChangeListener != null) {
			mOnFocusChangeListener.onFocusChange(this, hasFocus);
		}
	}


	/**
	 * Plays the sound effect through the context, which must be a FullScreenActivity, and then
	 * forwards the click with this tile as the source.
	 */
	@Override
	public void onClick(View v) {
		((FullScreenActivity)mContext).playSoundEffect(1);
		if (mOnClickListener != null) {
			mOnClickListener.onClick(this);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Without a listener it returns false, so the proxy handles the touch normally and clicks
		// and focus still work.
		return mOnTouchListener != null ? mOnTouchListener.onTouch(this, event) : false;
	}

}
