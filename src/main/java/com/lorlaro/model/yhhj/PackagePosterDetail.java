/*
 * Small payload holding a picture path, a category id and a purchase flag, all as text, read
 * through PackagePosterBean.getDetail.
 */
package com.lorlaro.model.yhhj;

public class PackagePosterDetail {
	private String picPath;
	private String cateId;
	private String isBuy;
	public void setPicPath(String picPath){
		this.picPath = picPath;
	}
	public String getPicPath(){
		return this.picPath;
	}
	public void setCateId(String cateId){
		this.cateId = cateId;
	}
	public String getCateId(){
		return this.cateId;
	}
	public String getIsBuy() {
		return isBuy;
	}
	public void setIsBuy(String isBuy) {
		this.isBuy = isBuy;
	}
}
