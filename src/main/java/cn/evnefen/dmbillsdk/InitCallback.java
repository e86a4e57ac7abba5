/*
 * Handler callback that takes a parsed BillingConfig from a message with what equal to 1 and
 * stores it on Billing. It then reports an invalid config, an app id mismatch, or completed
 * initialization to the listener.
 */
package cn.evnefen.dmbillsdk;

import android.os.Handler;
import android.os.Message;

class InitCallback implements Handler.Callback{
	
	final Billing billing;

	InitCallback(Billing billing) {
		super();
		this.billing = billing;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what == 1){
			billing.config = (BillingConfig)msg.obj;
			// An invalid config stays stored on billing, whereas a mismatched one is cleared.
			if(!billing.config.isValid()){
				if(billing.listener!=null){
					billing.listener.onError("配置文件无效!");
				}
			}else if(!billing.config.matchesAppId(billing.appId)){
				billing.config = null;
				if(billing.listener!=null){
					billing.listener.onError("配置文件跟AppId不匹配!");
				}
			}else if(billing.listener!=null){
				billing.listener.onCompleteInit();
			}
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

}
