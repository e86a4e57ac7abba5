/*
 * Button that plays the FullScreenActivity sound effect as the finger lifts, set up the same way
 * in every constructor. With any other kind of context, the cast in the listener throws.
 */
package com.lorlaro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.lorlaro.phone.activity.FullScreenActivity;

public class KidButton extends Button {

	private Context mContext;

	public KidButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		this.setOnTouchListener(onTouchListener);
		// The system click sound is off, so the custom sound is not doubled.
		this.setSoundEffectsEnabled(false);
	}

	public KidButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.setOnTouchListener(onTouchListener);
		this.setSoundEffectsEnabled(false);
	}

	public KidButton(Context context) {
		super(context);
		this.mContext = context;
		this.setOnTouchListener(onTouchListener);
		this.setSoundEffectsEnabled(false);
	}

	OnTouchListener onTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The sound plays on ACTION_UP, once for each completed touch, including touches that
			// move off the button and produce no click.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				((FullScreenActivity)mContext).playSoundEffect(1);
			}
			// Returning false lets Button handle the touch, so its click listener still fires.
			return false;
		}
	};
}
