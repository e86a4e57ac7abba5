package com.lorlaro.phone.activity.UserSetting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LoveEyeDialogReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent intent2 = new Intent();
		intent2.setClass(context, LoveEyeDialog.class);
		intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent2);
	}

}
