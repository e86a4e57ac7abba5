/*
 * Holds picture, price, category and purchase fields as strings, each with a get and set pair.
 * Both price and nowPrice are text, so any comparison needs parsing by the caller.
 */
package com.lorlaro.model.yhhj;

public class YouhuiPackageDetail {
	
	private String picPath;
	private String price;
	private String nowPrice;
	private String cname;
	private String cateId;
	
	private String isBuy;
	
	public String getIsBuy() {
		return isBuy;
	}
	public void setIsBuy(String isBuy) {
		this.isBuy = isBuy;
	}
	public void setPicPath(String picPath){
		this.picPath = picPath;
	}
	public String getPicPath(){
		return this.picPath;
	}
	public void setPrice(String price){
		this.price = price;
	}
	public String getPrice(){
		return this.price;
	}
	public void setNowPrice(String nowPrice){
		this.nowPrice = nowPrice;
	}
	public String getNowPrice(){
		return this.nowPrice;
	}
	public void setCname(String cname){
		this.cname = cname;
	}
	public String getCname(){
		return this.cname;
	}
	public void setCateId(String cateId){
		this.cateId = cateId;
	}
	public String getCateId(){
		return this.cateId;
	}
	/**
	 * Prints five fields under the label YouhuiDetail. isBuy is not included in the text.
	 */
	@Override
	public String toString() {
		return "YouhuiDetail [picPath=" + picPath + ", price=" + price
				+ ", nowPrice=" + nowPrice + ", cname=" + cname + ", cateId="
				+ cateId + "]";
	}
	
	
		
}
