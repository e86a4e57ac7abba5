/*
 * Shows the outcome of an invitation send, passed in the SMSSTATE extra. A value of 0 shows a
 * fixed notice and marks the invitation as changed, and 1 shows the ERROCDE text. Any other value,
 * including the default -1 for a missing extra, leaves the layout's own text. After a success,
 * onDestroy broadcasts the "Invitation_Changed" action.
 */
package com.lorlaro.phone.activity.zhgy;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lorlaro.phone.R;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ZhgInviteNotActivity extends BaseDialogActivity {

	@ViewInject(R.id.zhginvitenoti_content_tv)
	TextView message_tv;
	boolean isInviteChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhginvitenoti);
		int smsState = getIntent().getIntExtra("SMSSTATE", -1);
		if (smsState == 0) {
			message_tv.setText(getResources().getString(R.string.zhgmission_invite_notify_tv));
			isInviteChanged = true;
		} else if (smsState == 1) {
			message_tv.setText(getIntent().getStringExtra("ERROCDE"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isInviteChanged) {
			Intent intent = new Intent();
			intent.setAction("Invitation_Changed");
			sendBroadcast(intent);
		}
	}

}
