package com.lorlaro.phone.activity;

import android.view.View;

/**
 * Base for the full-screen activities (not dialogs); close(View) lets a layout button finish it.
 */
public class BaseActivity extends FullScreenActivity {

	/**
	 * A layout onClick refers to this method, so it must stay public with a single View parameter.
	 */
	public void close(View v) {
		finish();
	}
}
