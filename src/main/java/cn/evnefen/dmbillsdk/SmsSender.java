/*
 * Sends a single text SMS with a sent-status PendingIntent. Its action matches the filter
 * DialogActivity registers, so the send result comes back as a broadcast.
 */
package cn.evnefen.dmbillsdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

public class SmsSender {
	private Context context;

	public SmsSender(Context context) {
		this.context = context;
	}

	public void sendSms(String destinationAddress, String text) {
		try {
			Intent sentIntent = new Intent("cn.evnefen.DMBillSDK.DMBillSDKSMSUtil.SENT_SMS_ACTION");
			// With request code 0 and no flags, repeated sends reuse the same PendingIntent.
			PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,sentIntent, 0);
			
			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendTextMessage(destinationAddress, null, text, sentPI, null);
			
		} catch (Exception e) {
			e.printStackTrace();
			if(Billing.getInstance().getmListener()!=null){
				Billing.getInstance().getmListener().onError("发送短信失败!");
			}
			Billing.getInstance().dismissProgressDialog();
		}
	}
}
