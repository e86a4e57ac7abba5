/*
 * Handles the sent-status broadcast for a billing SMS and closes the DialogActivity that started
 * it. Other actions are ignored. Otherwise the Billing progress dialog is hidden first. On
 * RESULT_OK the listener gets a PricingPoint copied from the activity's billItem. Any other result
 * code, and any exception while handling, reports "支付失败" instead. Every path shows the result and
 * then finishes the activity.
 */
package cn.evnefen.dmbillsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

/**
 * 描述：短信发送反馈
 *
 */
class SmsSentReceiver extends BroadcastReceiver {

	/**
	 * The activity whose billItem is reported and which is shown the result and finished.
	 */
	final DialogActivity activity;

	SmsSentReceiver(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Returns before the progress dialog is touched, so unrelated broadcasts leave the UI as
		// it is.
		if (!intent.getAction().equals("cn.evnefen.DMBillSDK.DMBillSDKSMSUtil.SENT_SMS_ACTION")) {
			return;
		}
		Billing.getInstance().dismissProgressDialog();
		// A text message has been sent
		try {
			// The result code is the send status the SMS system sets on the broadcast.
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				if (Billing.getInstance().getmListener() != null) {
					// Builds a separate PricingPoint from the bill item's fields for the listener.
					PricingPoint pricingPoint = new PricingPoint();
					pricingPoint.setBillingId(activity.billItem.getBillingId());
					pricingPoint.setPrice(activity.billItem.getPrice());
					pricingPoint.setPropName(activity.billItem.getPropName());
					Billing.getInstance().getmListener()
							.onComplete(pricingPoint);
				}
				activity.showResult(true);
				activity.finish();

				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				if (Billing.getInstance().getmListener() != null) {
					Billing.getInstance().getmListener().onError("支付失败");
				}
				activity.showResult(false);
				activity.finish();
				break;
			case SmsManager.RESULT_ERROR_NULL_PDU:
				if (Billing.getInstance().getmListener() != null) {
					Billing.getInstance().getmListener().onError("支付失败");
				}
				activity.showResult(false);
				activity.finish();
				break;
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				if (Billing.getInstance().getmListener() != null) {
					Billing.getInstance().getmListener().onError("支付失败");
				}
				activity.showResult(false);
				activity.finish();
				break;
			default:
				if (Billing.getInstance().getmListener() != null) {
					Billing.getInstance().getmListener().onError("支付失败");
				}
				activity.showResult(false);
				activity.finish();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (Billing.getInstance().getmListener() != null) {
				Billing.getInstance().getmListener().onError("支付失败");
			}
			activity.showResult(false);
			activity.finish();
		}
	}
}
