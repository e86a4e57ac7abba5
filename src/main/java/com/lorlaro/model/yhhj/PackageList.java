/*
 * Header data for one package: ids, names, prices, a picture path, an order link and purchase
 * state. It is reached through Detail.getPackageList. Prices and ids are text. isBuyCount is the
 * only int field and defaults to 0 when never set. The class has no toString, so logging it shows
 * only its class name and hash.
 */
package com.lorlaro.model.yhhj;

public class PackageList {
	private String orderNumber;
	private String book_list_id;
	private String nowPrice;
	private String book_list_name;
	private String picPath;
	private String price;
	private String cname;
	private String cateId;
	/**
	 * The getter returns this array itself and the setter stores the caller's array, so element
	 * changes on either side affect this object. The array is null until set.
	 */
	private String[] issuedTypeArray;
	private String orderUrl;
	/**
	 * Purchase state is held twice: isBuy as text and isBuyCount as a number. Nothing here keeps
	 * the two in step.
	 */
	private String isBuy;
	private int isBuyCount;

	public String getIsBuy() {
		return isBuy;
	}

	public void setIsBuy(String isBuy) {
		this.isBuy = isBuy;
	}

	public String getOrderUrl() {
		return orderUrl;
	}

	public void setOrderUrl(String orderUrl) {
		this.orderUrl = orderUrl;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setBook_list_id(String book_list_id) {
		this.book_list_id = book_list_id;
	}

	public String getBook_list_id() {
		return book_list_id;
	}

	public void setNowPrice(String nowPrice) {
		this.nowPrice = nowPrice;
	}

	public String getNowPrice() {
		return nowPrice;
	}

	public void setBook_list_name(String book_list_name) {
		this.book_list_name = book_list_name;
	}

	public String getBook_list_name() {
		return this.book_list_name;
	}

	public void setCname(String cname) {
		this.cname = cname;

	}

	public String getCname() {
		return cname;
	}

	public void setCateId(String cateId) {
		this.cateId = cateId;

	}

	public String getCateId() {
		return cateId;
	}

	public String[] getIssuedTypeArray() {
		return issuedTypeArray;
	}

	public void setIssuedTypeArray(String[] issuedTypeArray) {
		this.issuedTypeArray = issuedTypeArray;
	}

	public int getIsBuyCount() {
		return isBuyCount;
	}

	public void setIsBuyCount(int isBuyCount) {
		this.isBuyCount = isBuyCount;
	}
}
