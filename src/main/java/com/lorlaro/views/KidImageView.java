/*
 * ImageView that plays the FullScreenActivity sound effect the moment a touch begins. Every
 * constructor installs the same listener and turns off the system click sound.
 */
package com.lorlaro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lorlaro.phone.activity.FullScreenActivity;

public class KidImageView extends ImageView {

	private Context mContext;

	public KidImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		this.setOnTouchListener(onTouchListener);
		this.setSoundEffectsEnabled(false);
	}

	public KidImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.setOnTouchListener(onTouchListener);
		this.setSoundEffectsEnabled(false);
	}

	public KidImageView(Context context) {
		super(context);
		this.mContext = context;
		this.setOnTouchListener(onTouchListener);
		this.setSoundEffectsEnabled(false);
	}

	/**
	 * A field initializer runs before each constructor body, so this listener is ready by the time
	 * setOnTouchListener is called.
	 */
	OnTouchListener onTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the first finger down triggers the sound; later pointers arrive with other
			// action codes.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((FullScreenActivity)mContext).playSoundEffect(1);
			}
			// Returning false keeps ImageView's own handling and any click listener.
			return false;
		}
	};
}
