/*
 * Runnable that initializes the billing config. If Billing has no config yet, it reads the
 * "config" asset, decrypts it and parses it, sending the result to billing.handler instead of
 * returning it. If a config is already present, it only rechecks the app id and reports either
 * completion or a mismatch to the listener.
 */
package cn.evnefen.dmbillsdk;

import java.io.ByteArrayInputStream;
import java.io.IOException;

class ConfigLoader implements Runnable {
      
	
	final Billing billing;
	
    ConfigLoader(Billing billing) {
		super();
		this.billing = billing;
	}

	@Override
	public void run() {
		// No config yet, so load it from assets. An IOException or any other exception is logged,
		// reported to the listener as a parse error, and ends the run.
		if(billing.config==null){
			try{
				String content = FileUtil.readAsset(billing.context, "config", false);
				content = ConfigDecryptor.decrypt(content, "87654321");
				ByteArrayInputStream bais = new ByteArrayInputStream(content.getBytes());
				if(bais==null){ 
					if(billing.listener!=null){ 
					     billing.listener.onError("配置文件不存在!");
					}
					return;
				}
				// The parsed config reaches Billing only through this handler's message, not
				// through the return value.
				BillConfigParser.parse(bais, billing.handler);
				bais.close();
				bais = null;
			}catch(IOException e){
				e.printStackTrace();
				if(billing.listener!=null){ 
				     billing.listener.onError("解析配置文件出错!");
				}
				return;
			} catch (Exception e) {
				e.printStackTrace();
				if(billing.listener!=null){ 
				     billing.listener.onError("解析配置文件出错!");
				}
				return;
			}
		}else{
			// A mismatched config is cleared, so a later run reloads it from assets instead of
			// reusing it.
			if(!billing.config.matchesAppId(billing.appId)){
				billing.config = null;
				if(billing.listener!=null){
				     billing.listener.onError("配置文件跟AppId不匹配!");
				}
			}else if(billing.listener!=null){
				billing.listener.onCompleteInit();
				return;
			}
		}
	}
};
