/*
 * Shows a loading dialog only while PostAsyncTask.mRequestSize is above zero. It closes when
 * paused, after a 50-second timer, or at once on creation if no requests are counted. The live
 * instance sits in static SELF, which getInstance() returns.
 */
package com.lorlaro.phone.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lorlaro.http.PostAsyncTask;
import com.lorlaro.phone.R;
import com.lidroid.xutils.view.annotation.ViewInject;

public class LoadingDialogActivity extends BaseDialogActivity {
	
	public static LoadingDialogActivity SELF;
	
	@ViewInject(R.id.alert_dialog_content)
	private TextView mContent;
	/**
	 * Counts down 50000 ms in 1000 ms ticks; only onFinish acts, and it closes the dialog.
	 */
	CountDownTimer mTimer = new CountDownTimer(50000,1000){

		@Override
		public void onFinish() {
			finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
		
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("PostAsyncTask","onCreate");
		SELF = this;
		if (PostAsyncTask.mRequestSize <= 0) {
			Log.i("PostAsyncTask","close by mRequestSize = 0");
			finish();
		} else {
			setContentView(R.layout.loading_dialog_activity);
			Intent intent = getIntent();
			if (intent != null){
				setMessage(intent.getStringExtra("message"));
			}
			mTimer.start();
		}
	}
	
	@Override
	protected void onResume() {
		Log.i("PostAsyncTask", "onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Finishing on pause means the dialog never outlives losing the foreground.
		finish();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mTimer.cancel();
		// Cleared only if SELF still points here, so a newer dialog's reference survives an older
		// one's teardown.
		if (SELF == this)
			SELF = null;
		super.onDestroy();
	}
	
	public static LoadingDialogActivity getInstance(){
		return SELF;
	}
	
	public void setMessage(String msg){
		// A null message hides the text but keeps its space, since INVISIBLE is used rather than
		// GONE.
		if (msg == null)
			mContent.setVisibility(View.INVISIBLE);
		else {
			mContent.setText(msg);
			mContent.setVisibility(View.VISIBLE);
		}
	}
}
