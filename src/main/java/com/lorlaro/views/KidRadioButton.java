/*
 * Replaces the RadioButton's platform click sound with the hosting activity's own effect: each
 * constructor stores the context, attaches the shared touch listener and turns platform sound
 * effects off, and on each finger release the listener calls
 * FullScreenActivity.playSoundEffect(1), so the context must be a FullScreenActivity.
 */
package com.lorlaro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.lorlaro.phone.activity.FullScreenActivity;

public class KidRadioButton extends RadioButton {

	private Context mContext;
	
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_UP){
				((FullScreenActivity) mContext).playSoundEffect(1);
				
			}
			// Returning false leaves the touch unconsumed, so the button still handles the press
			// normally.
			return false;
		}
	};
	
	public KidRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setOnTouchListener(onTouchListener);
		setSoundEffectsEnabled(false);
	}

	public KidRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setOnTouchListener(onTouchListener);
		setSoundEffectsEnabled(false);
	}

	public KidRadioButton(Context context) {
		super(context);
		mContext = context;
		setOnTouchListener(onTouchListener);
		setSoundEffectsEnabled(false);
	}

	

}
