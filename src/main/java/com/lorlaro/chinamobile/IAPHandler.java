/*
 * A Handler subclass that holds integer message codes for in-app purchase events. The 1000x codes
 * cover init, billing, query and unsubscribe, and the 2000x codes cover DM init, billing, cancel
 * and failure.
 */
package com.lorlaro.chinamobile;

import android.content.Context;
import android.os.Handler;

public class IAPHandler extends Handler {
	
	/**初始化完成**/
	public static final int INIT_FINISH = 10000;
	/**计费完成**/
	public static final int BILL_FINISH = 10001;
	/**查询完成**/
	public static final int QUERY_FINISH	= 10002;
	/**退订完成**/
	public static final int UNSUB_FINISH	= 10003;
	
	
	/**DM初始化完成**/
	public static final int INIT_FINISH_DM = 20000;
	/**DM计费完成**/
	public static final int BILL_FINISH_DM = 20001;
	/**DM取消计费完成**/
	public static final int CANCEL_FINISH_DM = 20002;
	/**DM支付失败**/
	public static final int ERROR_FINISH_DM = 20003;
	
	private Context mContext;
	
	public IAPHandler(Context c){
		mContext = c;
	}

	
}
