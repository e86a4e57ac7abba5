/*
 * Serializable value for one pricing point: billing id, item name and price, with the price kept
 * as a string. BillingConfig maps keys to these values.
 */
package cn.evnefen.dmbillsdk;

import java.io.Serializable;

public class PricingPoint implements Serializable {
	private String billingId = null;
	private String propName = null;
	private String price = null;
	
	public String getBillingId() {
		return billingId;
	}
	public String getPrice() {
		return price;
	}
	public String getPropName() {
		return propName;
	}
	
	public void setBillingId(String billingId) {
		this.billingId = billingId;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setPropName(String propName) {
		this.propName = propName;
	}
	

}
