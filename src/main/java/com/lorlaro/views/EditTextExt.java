/*
 * EditText that shows a Done action on the soft keyboard and plays the activity's sound effect
 * when a touch ends. Every constructor applies the same setup. The context must be a
 * FullScreenActivity, because the touch listener casts it.
 */
package com.lorlaro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lorlaro.phone.activity.FullScreenActivity;

public class EditTextExt extends EditText {

	private Context mContext;

	public EditTextExt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		// The listener field is assigned before the constructor body runs, so it is never null
		// here.
		this.setOnTouchListener(onTouchListener);
		this.setGravity(Gravity.CENTER_VERTICAL);
		// The system click sound is off, so only the sound played by the listener is heard.
		this.setSoundEffectsEnabled(false);
		this.setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	public EditTextExt(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.setOnTouchListener(onTouchListener);
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setSoundEffectsEnabled(false);
		this.setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	public EditTextExt(Context context) {
		super(context);
		this.mContext = context;
		this.setOnTouchListener(onTouchListener);
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setSoundEffectsEnabled(false);
		this.setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	OnTouchListener onTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				((FullScreenActivity)mContext).playSoundEffect(1);
			}
			// Returning false leaves the touch to EditText, so focus, cursor placement and the
			// keyboard work as usual.
			return false;
		}
	};
}
