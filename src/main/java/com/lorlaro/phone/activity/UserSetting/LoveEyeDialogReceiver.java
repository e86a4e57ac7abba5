/*
 * Opens the quiz dialog whenever this receiver gets any broadcast.
 */
package com.lorlaro.phone.activity.UserSetting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LoveEyeDialogReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent dialogIntent = new Intent();
		dialogIntent.setClass(context, LoveEyeDialog.class);
		// NEW_TASK is needed because the start comes from a receiver's context, not from an
		// activity.
		dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(dialogIntent);
	}

}
