/*
 * Reads the SIM subscriber id and returns it only when it has exactly 15 characters. Otherwise, or
 * on any exception, it reports an error to the Billing listener, dismisses the progress dialog and
 * returns null.
 */
package cn.evnefen.dmbillsdk;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneInfo {
	public static String readSubscriberId(Context context){
		TelephonyManager telephonyManager;
		String subscriberId = null;
		try {
			telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			subscriberId = telephonyManager.getSubscriberId();
			if (subscriberId == null || subscriberId.length() != 15) {
				if(Billing.getInstance().getmListener()!=null){
					Billing.getInstance().getmListener().onError("获取手机信息错误!");
				}
				// Callers rely on this method having already dismissed the dialog whenever it
				// returns null.
				Billing.getInstance().dismissProgressDialog();
				subscriberId = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(Billing.getInstance().getmListener()!=null){
				Billing.getInstance().getmListener().onError("获取手机信息错误!");
			}
			Billing.getInstance().dismissProgressDialog();
			subscriberId = null;
		}
		return subscriberId;
	}
}
