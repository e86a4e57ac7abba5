/*
 * Holds one activity entry as plain string and int fields, with get and set pairs and a text dump.
 * The xUtils annotations map it to the database table "activity", keyed by aid. Serializable lets
 * the whole object be passed or stored as a unit. ActivityPutBean wraps one instance and
 * YouhuiPackageBean wraps a list of them.
 */
package com.lorlaro.model.yhhj;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * The table name is the key used to find stored rows, so renaming it leaves rows saved under
 * "activity" out of reach.
 */
@Table(name = "activity")
public class ActivityDetail implements Serializable {

	/**
	 * Fixed version id: changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 活动名称
	 */
	private String aName;
	/**
	 * ios版详情页图片地址
	 */
	private String detailPicIos;
	/**
	 * 价格
	 */
	private String price;
	/**
	 * 列表页图片地址
	 */
	private String listPic;
	/**
	 * ios版价格
	 */
	private String priceIos;
	
	/**
	 * 活动名称
	 */
	private String cmdName;
	/**
	 * 活动ID
	 */
	@Id
	@NoAutoIncrement
	private int aid;
	
	/**
	 * 类型ID
	 */
	private String typeId;
	/**
	 * 详情页图片地址
	 */
	private String detialPic;
	/**
	 * 活动名称
	 */
	private String cname;
	/**
	 * 底部图片
	 */
	private String bottonPic;
	/**
	 * ios版列表页图片地址
	 */
	private String listPicIos;
	
	/**
	 * 是否购买
	 */
	private String isBuy;

	public void setAName(String aName){
		this.aName = aName;
	}

	public String getAName(){
		return this.aName;
	}

	public void setDetailPicIos(String detailPicIos){
		this.detailPicIos = detailPicIos;
	}

	public String getDetailPicIos(){
		return this.detailPicIos;
	}

	public void setPrice(String price){
		this.price = price;
	}

	public String getPrice(){
		return this.price;
	}

	public void setListPic(String listPic){
		this.listPic = listPic;
	}

	public String getListPic(){
		return this.listPic;
	}

	public void setPriceIos(String priceIos){
		this.priceIos = priceIos;
	}

	public String getPriceIos(){
		return this.priceIos;
	}

	public void setCmdName(String cmdName){
		this.cmdName = cmdName;
	}

	public String getCmdName(){
		return this.cmdName;
	}

	public void setAid(int aid){
		this.aid = aid;
	}

	public int getAid(){
		return this.aid;
	}

	public void setTypeId(String typeId){
		this.typeId = typeId;
	}

	public String getTypeId(){
		return this.typeId;
	}

	public void setDetialPic(String detialPic){
		this.detialPic = detialPic;
	}

	public String getDetialPic(){
		return this.detialPic;
	}

	public void setCname(String cname){
		this.cname = cname;
	}

	public String getCname(){
		return this.cname;
	}

	public void setBottonPic(String bottonPic){
		this.bottonPic = bottonPic;
	}

	public String getBottonPic(){
		return this.bottonPic;
	}

	public void setListPicIos(String listPicIos){
		this.listPicIos = listPicIos;
	}

	public String getListPicIos(){
		return this.listPicIos;
	}

	/**
	 * isBuy is kept as free text. Nothing here restricts its values, so callers decide what counts
	 * as bought.
	 */
	public String getIsBuy() {
		return isBuy;
	}

	public void setIsBuy(String isBuy) {
		this.isBuy = isBuy;
	}

	/**
	 * Prints serialVersionUID and every field, null fields as "null". Some values are wrapped in
	 * single quotes and others are not: price, typeId and listPicIos are bare, while the int aid
	 * is quoted.
	 */
	@Override
	public String toString() {
		return "ActivityDetail{" +
				"serialVersionUID=" + serialVersionUID +
				", aName='" + aName + '\'' +
				", detailPicIos='" + detailPicIos + '\'' +
				", price=" + price +
				", listPic='" + listPic + '\'' +
				", priceIos='" + priceIos + '\'' +
				", cmdName='" + cmdName + '\'' +
				", aid='" + aid + '\'' +
				", typeId=" + typeId +
				", detialPic='" + detialPic + '\'' +
				", cname='" + cname + '\'' +
				", bottonPic='" + bottonPic + '\'' +
				", listPicIos=" + listPicIos +
				", isBuy='" + isBuy + '\'' +
				'}';
	}
}
