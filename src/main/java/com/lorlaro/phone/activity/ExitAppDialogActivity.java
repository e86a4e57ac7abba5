/*
 * Confirmation dialog that hands the user's choice back as the activity result: confirm finishes
 * with RESULT_OK, cancel with RESULT_CANCELED, and focus starts on the cancel button.
 */
package com.lorlaro.phone.activity;

import android.os.Bundle;
import android.view.View;

import com.lorlaro.phone.R;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lorlaro.views.ScaleButtonView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ExitAppDialogActivity extends BaseDialogActivity {
	@ViewInject(R.id.alert_commit_btn)private ScaleButtonView commitBtn;
	@ViewInject(R.id.alert_cancel_btn)private ScaleButtonView mCancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_app_dialog);
		mCancel.requestFocus();
	}
	
	@OnClick(R.id.alert_commit_btn)
	public void exit(View v) {
		// FullScreenActivity.onActivityResult exits the app only on RESULT_OK for
		// EXIT_APP_REQUEST_CODE.
		setResult(RESULT_OK);
		finish();
	}
	
	@OnClick(R.id.alert_cancel_btn)
	public void cancel(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}
	
}
