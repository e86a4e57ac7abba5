/*
 * Confirmation dialog whose commit button returns RESULT_OK and closes it, while close() returns
 * RESULT_CANCELED after the base class handling.
 */
package com.lorlaro.phone.activity.read;

import android.os.Bundle;
import android.view.View;

import com.lorlaro.phone.R;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lorlaro.views.ScaleButtonView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ReadBindDiviceActivity extends BaseDialogActivity {
	@ViewInject(R.id.bind_device_commit)
	private ScaleButtonView bindDeviceCommit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_bind_divice_dialog);
		bindDeviceCommit.requestFocus();
	}

	@OnClick(R.id.bind_device_commit)
	public void exit(View view) {
		this.setResult(RESULT_OK);
		this.finish();
	}

	@Override
	public void close(View view) {
		super.close(view);
		this.setResult(RESULT_CANCELED);
		this.finish();
	}

}
