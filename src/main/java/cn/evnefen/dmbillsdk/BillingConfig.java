/*
 * Serializable holder for one billing configuration: app id, key, service id, product id, pay URL
 * and a map of pricing points by key. InitCallback stores a parsed instance on Billing and accepts
 * it only after isValid and matchesAppId both pass.
 */
package cn.evnefen.dmbillsdk;

import java.io.Serializable;
import java.util.HashMap;

public class BillingConfig implements Serializable{
	private String appId = null;
	private String apiKey = null;
	private String serviceId = null;
	private String productId = null;
	private String payUrl = null;
	private HashMap<String, PricingPoint> params;
	
	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public void setParams(HashMap<String, PricingPoint> params) {
		this.params = params;
	}

	public String getProductId() {
		return productId;
	}
	
	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getPayUrl() {
		return payUrl;
	}
	
	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}

	public HashMap<String, PricingPoint> getParams() {
		return params;
	}
	
	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public String getAppId() {
		return appId;
	}
	
	
	/**
	 * Returns false whenever this config has no app id, so a null stored id never matches, not
	 * even a null argument.
	 */
	public boolean matchesAppId(String appId){
		return this.appId!=null?this.appId.equals(appId):false;
	}
	
	/**
	 * The app id must be exactly four characters long. Service id, product id and pay URL must be
	 * non-empty, and there must be at least one pricing point. For example, a five-character app
	 * id fails even if every other field is set.
	 */
	public boolean isValid(){
		if(appId!=null&&appId.length()==4
				&&serviceId!=null&&!serviceId.equals("")
				&&productId!=null&&!productId.equals("")
				&&payUrl!=null&&!payUrl.equals("")
				&&params!=null&&params.size()!=0){
			return true;
		}
		return false;
	}
}
