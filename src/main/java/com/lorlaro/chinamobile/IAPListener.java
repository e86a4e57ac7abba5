package com.lorlaro.chinamobile;

import android.content.Context;
import android.os.Message;

import java.util.HashMap;

import cn.evnefen.dmbillsdk.BillingListener;
import cn.evnefen.dmbillsdk.PricingPoint;
import mm.purchasesdk.OnPurchaseListener;

/**
 * Results of both billing SDKs (MM and DM), passed to the IAPHandler as messages: the MM codes
 * 1000x with the result code in arg1, the DM codes 2000x.
 */
public class IAPListener implements OnPurchaseListener, BillingListener {

	private Context mContext;
	private IAPHandler mHandler;

	public IAPListener(Context context, IAPHandler handler) {
		mContext = context;
		mHandler = handler;
	}

	/** MM 初始化完成 */
	@Override
	public void onInitFinish(int code) {
		// For MM results the SDK code goes in arg1 and obj carries the artifact map, which may be
		// null.
		send(IAPHandler.INIT_FINISH, code, null);
	}

	/** MM 计费完成, arg1 = 结果码 (102/104/1001 为成功) */
	@Override
	public void onBillingFinish(int code, HashMap<String, String> artifact) {
		send(IAPHandler.BILL_FINISH, code, artifact);
	}

	/** DM 初始化完成 */
	@Override
	public void onCompleteInit() {
		// DM callbacks carry no code, so arg1 is always 0 for them.
		send(IAPHandler.INIT_FINISH_DM, 0, null);
	}

	/** DM 计费完成 */
	@Override
	public void onComplete(PricingPoint point) {
		send(IAPHandler.BILL_FINISH_DM, 0, point);
	}

	/** DM 取消计费 */
	@Override
	public void onCancel() {
		send(IAPHandler.CANCEL_FINISH_DM, 0, null);
	}

	/** DM 支付失败 */
	@Override
	public void onError(String error) {
		send(IAPHandler.ERROR_FINISH_DM, 0, error);
	}

	/**
	 * Results are dropped when there is no handler. sendMessage queues on the handler's looper, so
	 * results reach that thread whatever thread the SDK calls back on.
	 */
	private void send(int what, int arg1, Object obj) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(what, arg1, 0, obj);
			mHandler.sendMessage(msg);
		}
	}
}
